/*
 * Builds non-daemon threads at the factory's priority, named pool-N-executorName-M, where N counts
 * factories from 1 and M counts this factory's threads from 1; the second thread of the first
 * factory named io is pool-1-io-2.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CnCThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String  namePrefix;
    private final int threadPriority;

    public CnCThreadFactory(String executorName, int priority) {
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the
        // constructing thread's group.
        group = (s != null)? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = "pool-" +  poolCounter.getAndIncrement() +
                "-" + executorName +
                "-";
        threadPriority = priority;
    }
    public CnCThreadFactory(String executorName) {
       this(executorName, Thread.NORM_PRIORITY);
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 means the platform default.
        Thread t = new Thread(group, r,
                namePrefix + threadCounter.getAndIncrement(),
                0);
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != threadPriority)
            t.setPriority(threadPriority);
        return t;
    }
}
