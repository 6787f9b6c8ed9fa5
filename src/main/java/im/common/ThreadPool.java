/*
 * Runs tasks on one shared cached pool, which makes threads as needed and reuses idle ones.
 */
package im.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool
{
	public static void run(Runnable task) { _pool.execute(task); }
	private ThreadPool() {}
	
	private static final ExecutorService _pool = Executors.newCachedThreadPool();
}
