package com.belronia.justice;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that builds threads with names based on a human-readable component name.
 */
public class NamedThreadFactory implements ThreadFactory {
	private static final Logger log = LoggerFactory.getLogger(NamedThreadFactory.class);
	
	/**
	 * An {@link Thread.UncaughtExceptionHandler} that simply logs an error message and the uncaught
	 * exception.
	 */
	private static final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable ex) {
			String message = "Thread \"" + t + "\" exiting due to uncaught exception";
			log.error(message, ex);
		}
	};
	
	private final String componentName;
	private final AtomicInteger nextThreadNum = new AtomicInteger(1);
	
	/**
	 * Constructor
	 * @param componentName The human-readable name of the component that uses this
	 *                      thread factory.
	 */
	public NamedThreadFactory(String componentName) {
		this.componentName = componentName;
	}
	
	/**
	 * Creates a new {@link DisposableExecutorService} using a cached thread pool configuration.
	 * @param componentName The name to associate with any threads created by the returned
	 *                      executor service.
	 * @return The executor service.
	 */
	public static DisposableExecutorService newCachedThreadPool(String componentName) {
		// Each pool gets its own factory, so thread numbering restarts at 1 for every pool, even
		// when two pools share a component name.
		return new DisposableExecutorService(Executors.newCachedThreadPool(
				new NamedThreadFactory(componentName)));
	}
	
	/**
	 * Creates a new {@link DisposableExecutorService} using a fixed thread pool configuration.
	 * @param componentName The name to associate with any threads created by the returned
	 *                      executor service.
	 * @param nThreads The number of threads in the pool
	 * @return The executor service.
	 */
	public static DisposableExecutorService newFixedThreadPool(String componentName, int nThreads) {
		return new DisposableExecutorService(Executors.newFixedThreadPool(
				nThreads, new NamedThreadFactory(componentName)));
	}
	
	/**
	 * Creates a new {@link DisposableExecutorService} using a configuration that will execute tasks 
	 * from the queue using a single thread.
	 * @param componentName The name to associate with any threads created by the returned
	 *                      executor service.
	 * @return The executor service.
	 */
	public static DisposableExecutorService newSingleThreadExecutor(String componentName) {
		return new DisposableExecutorService(Executors.newSingleThreadExecutor(
				new NamedThreadFactory(componentName)));
	}
	
	/**
	 * Builds a new thread, sets its name to include the component name and an auto-incremented
	 * counter, and returns it.
	 */
	@Override
	public Thread newThread(Runnable r) {
		// Numbers start at 1 and are taken atomically, so a pool creating several threads at once
		// still gets distinct names such as "worker-1", "worker-2".
		int threadNum = nextThreadNum.getAndIncrement();
		String threadName = String.format("%s-%d", componentName, threadNum);
		Thread result = new Thread(r, threadName);
		// Without this handler an uncaught exception would go to the default handler, which prints
		// to stderr; here it reaches the slf4j log instead.
		result.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		return result;
	}


}
