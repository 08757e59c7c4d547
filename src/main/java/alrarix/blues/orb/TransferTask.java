/*
 * Holds the shared state and controls for a transfer that runs on its own worker thread, started
 * in the constructor. Subclass run loops call checkState between chunks. Other threads call
 * suspend, resume and terminate to change the state and interrupt the worker out of its sleep.
 * Progress getters derive percentages and time estimates from size, transferredSize and startTime,
 * and isComplete reports or waits for the end, rethrowing any recorded error.
 */
package alrarix.blues.orb;

import alrarix.blues.IDataTransfer;
import alrarix.blues.orb.tcp.ConnectionPool;

import java.io.File;

abstract class TransferTask implements IDataTransfer, Runnable {
/**
 * The thread starts before subclass constructors assign their fields, so run must not assume those
 * fields are set yet.
 */
public TransferTask(ConnectionPool connectionPool, Channel channel, File file) {
	listener = connectionPool;
	this.channel = channel;
	this.file = file;

	// Start working thread
	worker = new Thread(this);
	worker.start();
}

protected ConnectionPool listener;
protected Channel channel;
protected File file;
protected long size = 0;
protected long transferredSize = 0;
protected long transferTime = 0;
protected long startTime = System.currentTimeMillis();
protected long suspendTime = 0;
protected boolean aborted = false;
protected boolean complete = false;
protected Thread worker;
protected Exception error = null;
protected Object result = null;

private static final int STATE_RUNNING = 1;
private static final int STATE_SUSPENDED = 2;
private static final int STATE_TERMINATED = 3;
protected int state = STATE_RUNNING;

public abstract void run();

/**
 * A suspended worker sleeps for Long.MAX_VALUE until resume or terminate interrupts it, then
 * returns. A terminate issued during suspension therefore takes effect at the next checkState
 * call.
 */
protected void checkState() {
	switch (state) {
	case STATE_RUNNING:
		return;
	
	case STATE_SUSPENDED:
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
		}

		return;
		
	case STATE_TERMINATED:
		throw new TransferInterruptedException();
	}

	return;
}

public synchronized void terminate() {
	if (state == STATE_SUSPENDED) {
		state = STATE_TERMINATED;
		// release thread from sleep
		worker.interrupt();
	} else
		state = STATE_TERMINATED;

	return;
}

public synchronized void suspend() {
	state = STATE_SUSPENDED;
	suspendTime = System.currentTimeMillis();
	
	return;
}

/**
 * The paused interval is added to startTime so rate estimates leave it out. For example, a suspend
 * at 5,000 ms and a resume at 8,000 ms move startTime forward by 3,000.
 */
public synchronized void resume() {
	long time = System.currentTimeMillis() - suspendTime;
	startTime += time;
	transferTime += time;

	if (state == STATE_SUSPENDED) {
		state = STATE_RUNNING;
		// release thread from sleep
		worker.interrupt();
	}

	return;
}

public long getSize() {
	return size;
}

public long getTransferedSize() {
	return transferredSize;
}

/**
 * 返回百分比数，直接除会有舍弃的，故先乘以一个百分比。
 */
public long getTransferedPercent() {
	// Example: 250 of 1,000 bytes gives 25000 / 1000 = 25.
	return ((size > 0) ? ((transferredSize * 100) / size)
		: 0);
}

public long getExpectedTransferCompleteTime() {
	long exptCopyTime = 0;

	if (size > 0 && transferredSize > 0) {
		long interval = System.currentTimeMillis() - startTime;
		// Projects the total time from the rate so far. For example, 2,000 ms for 500 of 2,000
		// bytes projects 8,000 ms in total, so 6,000 ms remain. The result stays 0 until size and
		// progress are both positive.
		exptCopyTime = interval * size / transferredSize;
		exptCopyTime -= interval;
	}

	return exptCopyTime;
}

/**
 * 取得传输进度信息,以数组返回，各项含义如下：
 *
 * long[0] 已经传送的字节数 long[1] 已经传送的百分比
 * long[2] 预期剩余时间 以毫秒计算
 * long[3] 预期传送时间
 */
public long[] getTransferInfo() {
	long[] info = new long[4];
	long tBytes = transferredSize;

	info[0] = tBytes;

	info[1] = (size > 0) ? ((tBytes * 100) / size) : 0;
	info[2] = 0;
	info[3] = 0;

	if (size > 0 && tBytes > 0) {
		long interval = System.currentTimeMillis() - startTime;
		info[3] = interval * size / tBytes;
		info[2] = info[3] - interval;
	}

	return info;
}

public long getTransferTime() {
	return transferTime;
}

/**
 * An error recorded by the worker is thrown even if the task also completed. With wait true, join
 * blocks until run exits and then returns true, even if termination left complete false.
 */
public boolean isComplete(boolean wait)
	throws Exception {
	if (error != null) {
		throw error;
	}

	if (complete) {
		return complete;
	}

	if (wait) {
		worker.join();
		if (error != null) {
			throw error;
		}

		return true;
	}

	return complete;
}

public Object getReturn() {
	return result;
}

}
