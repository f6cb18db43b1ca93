package com.velronia.pool;

public class SharedWorkerPool extends ObjectPool {

	/**
	 * Minimum number of pooled workers. Defaults to 1.
	 */
	public static int minWorkers = 1;

	/**
	 * How long, in milliseconds, idle workers are kept. Defaults to 5000.
	 */
	public static int keepAliveMillis = 5 * 1000;

	/**
	 * Maximum number of pooled workers. Defaults to 1.
	 */
	public static int maxWorkers = 1;


	/**
	 * Keep one instance of shared background worker pool.
	 */
	private static SharedWorkerPool instance = null;

	/**
	 * Singleton factory method.
	 *
	 * @return the shared worker pool.
	 */
	public static SharedWorkerPool getInstance() {
		if (instance == null) {
			instance = new SharedWorkerPool();
		}
		return instance;
	}

	/**
	 * Singleton: disallow construction outside of factory method.
	 */
	private SharedWorkerPool() {
		super(SharedWorkerPool.minWorkers, SharedWorkerPool.keepAliveMillis,
				SharedWorkerPool.maxWorkers);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createObject() {
		PoolWorker worker = new PoolWorker();
		worker.start();
		return worker;
	}
}
