package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that also notifies listeners, each on its own executor, once done.
 */
public interface ListenableFuture<V> extends Future<V> {
    /**
     * Registers the given listener and executor to be invoked when this future is done.
     *
     * @param listener the Runnable to invoke when the future is done
     * @param executor the Executor to run the listener on
     */
    public void addListener(Runnable listener, Executor executor);
}
