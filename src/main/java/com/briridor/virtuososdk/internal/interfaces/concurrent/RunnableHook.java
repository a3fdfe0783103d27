package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Interface that can be used to hook into PCNC initiated Runnable processes and pass along exceptions that occur,
 *
 *
 */
public interface RunnableHook {

    /**
     * Called immediately before the runnable is executed.
     * @param r the runnable that will be executed
     * @param t the thread that will execute r
     */
    public void onStartRun(Runnable r, Thread t);

    /**
     * Called immediately after the runnable is executed.
     * @param r the runnable that was executed
     * @param t the exception that was thrown during execution
     * @return true if this runnable should behave as if an exception was thrown
     */
    public boolean onEndRun(Runnable r, Throwable t);

    /**
     * Interface that can be implemented by a runnable that wants to be notified when it can be
     * registered with a PCNC initiated thread.
     */
    public interface Hookable {

        /**
         * Reports whether this runnable wants setRunnableHook to be called.
         */
        public boolean requiresHook();

        /**
         * Set the callback that the implementing class can register with.
         * @param hook the callback object
         */
        public void setRunnableHook(RunnableHook hook);
    }
}
