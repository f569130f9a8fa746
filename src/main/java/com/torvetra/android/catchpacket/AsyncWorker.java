package com.torvetra.android.catchpacket;

/**
 * 后台工作线程<br>
 * <br>
 * 子类在{@link #run()}中完成工作，{@link #start()}在一个新的后台线程中执行它。
 * {@link #cancel()}只做标记并打断线程中的等待（sleep/wait），循环型的工作应检查{@link #isAlive()}自行退出。
 * 遥控界面（tvme.module.romote）和ArrowView中的工作线程也使用此类。
 */
public abstract class AsyncWorker {

	private volatile boolean mCancelled;
	private Thread mThread;

	/** 在后台线程中执行的工作 */
	protected abstract void run();

	/** 开始执行，每个实例只应启动一次 */
	public synchronized void start() {
		// A second start() is ignored, even after cancel(), so a cancelled worker cannot run
		// again; create a new instance instead.
		if (mThread != null) {
			return;
		}
		mCancelled = false;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AsyncWorker.this.run();
			}
		}, getClass().getSimpleName());
		// 守护线程，不阻止进程退出
		mThread.setDaemon(true);
		mThread.start();
	}

	/** 取消：标记为已取消并打断线程 */
	public synchronized void cancel() {
		// The flag is set before the interrupt so the woken thread already sees isAlive() as
		// false.
		mCancelled = true;
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	/** 未被取消时为true */
	public boolean isAlive() {
		return !mCancelled;
	}
}
