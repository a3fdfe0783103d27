/*
 * Wraps an ICNCRunnable as a NamedRunnable tagged with the SERVICE type id.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * <p>Named runnable of the SERVICE runnable type.</p>
 *
 */
class ServiceRunnable extends NamedRunnable {


    @SuppressWarnings("rawtypes")
    @Override
    public Object Runnable() {
        return getSelf();
    }


    public ServiceRunnable(String name, INamedRunnable.AssetDescriptor assetDescrip, ICNCRunnable toRun) {
        // The type id is always SERVICE (6); callers supply only name, descriptor and task.
        super(name, RunnableProvider.RUNNABLE_TYPE.SERVICE, assetDescrip, toRun);
    }

    /**
     * <p>Returns this runnable.</p>
     */
    public ServiceRunnable getSelf(){
        return this;
    }
}
