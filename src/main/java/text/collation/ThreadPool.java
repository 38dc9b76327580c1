package text.collation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The background threads of one book group: work handed to invokeLater runs on a daemon thread.
 */
public class ThreadPool {
	private final ExecutorService m_executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "group worker");
			// Daemon threads do not keep the JVM alive, so work still pending at exit may never
			// run.
			t.setDaemon(true);
			return t;
		}
	});

	public void invokeLater(Runnable r) {
		m_executor.execute(r);
	}

	/** Stops the threads; running work is interrupted. */
	public void killThreads() {
		// Queued work that has not started is dropped, and later invokeLater calls are rejected
		// with RejectedExecutionException.
		m_executor.shutdownNow();
	}
}
