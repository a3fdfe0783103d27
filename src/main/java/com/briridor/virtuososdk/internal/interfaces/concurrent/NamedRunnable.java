package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Base of the runnables that {@link RunnableProvider} hands out: a name, a
 * {@link RunnableProvider.RUNNABLE_TYPE} and the work to run.
 */
public abstract class NamedRunnable<T> implements INamedRunnable<T> {

	private final String name;
	/**
	 * One of the RunnableProvider.RUNNABLE_TYPE values, returned by Type().
	 */
	private final int type;
	/**
	 * May be null; toString() then gives the name alone.
	 */
	private final INamedRunnable.AssetDescriptor assetDescriptor;
	private final ICNCRunnable toRun;

	protected NamedRunnable(String name, int type, INamedRunnable.AssetDescriptor assetDescriptor, ICNCRunnable toRun) {
		this.name = name;
		this.type = type;
		this.assetDescriptor = assetDescriptor;
		this.toRun = toRun;
	}

	@Override
	public String Name() {
		return name;
	}

	public int Type() {
		return type;
	}

	public INamedRunnable.AssetDescriptor Asset() {
		return assetDescriptor;
	}

	@Override
	public void run() {
		// All the work is delegated, so toRun must be set or run() throws.
		toRun.run();
	}

	@Override
	public String toString() {
		// e.g. "sync for asset 7 (u1)", or just "sync" without an asset.
		return name + (assetDescriptor != null ? " for " + assetDescriptor : "");
	}
}
