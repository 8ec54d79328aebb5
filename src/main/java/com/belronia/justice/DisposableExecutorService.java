/*
 * Adapts an existing ExecutorService to the Disposable contract. Each ExecutorService call goes
 * straight to the wrapped service, and its result or exception comes back unchanged. dispose
 * starts an orderly shutdown of that same service. Apart from the wrapped reference the class
 * holds no state, so isShutdown, isTerminated and awaitTermination all report on the one
 * underlying service, whether it was stopped through dispose or through shutdown.
 */
package com.belronia.justice;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An {@link ExecutorService} that hands every call on to the service it wraps, and shuts it
 * down when disposed.
 */
public class DisposableExecutorService implements ExecutorService, Disposable {
	/**
	 * The one service that receives every call. It is set once in the constructor and never
	 * replaced.
	 */
	private final ExecutorService impl;

	/**
	 * The wrapper neither creates nor configures the service, so the pool passed in keeps its own
	 * thread and queue settings.
	 */
	public DisposableExecutorService(ExecutorService impl) {
		this.impl = impl;
	}

	/**
	 * Calls shutdown rather than shutdownNow, so tasks already submitted still run. dispose
	 * returns without waiting for them; awaitTermination is needed for that. After dispose, the
	 * wrapped service rejects new submissions as any shut-down executor does.
	 */
	@Override
	public void dispose() {
		impl.shutdown();
	}

	@Override
	public void execute(Runnable command) {
		impl.execute(command);
	}

	@Override
	public void shutdown() {
		impl.shutdown();
	}

	/**
	 * Unlike dispose, this interrupts running tasks through the wrapped service and returns the
	 * tasks that never started.
	 */
	@Override
	public List<Runnable> shutdownNow() {
		return impl.shutdownNow();
	}

	@Override
	public boolean isShutdown() {
		return impl.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return impl.isTerminated();
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		return impl.awaitTermination(timeout, unit);
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return impl.submit(task);
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return impl.submit(task, result);
	}

	@Override
	public Future<?> submit(Runnable task) {
		return impl.submit(task);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
			throws InterruptedException {
		return impl.invokeAll(tasks);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
			TimeUnit unit) throws InterruptedException {
		return impl.invokeAll(tasks, timeout, unit);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
			throws InterruptedException, ExecutionException {
		return impl.invokeAny(tasks);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return impl.invokeAny(tasks, timeout, unit);
	}
}
