/*
 * Copies bytes from an input stream into an output stream or a new file in buffer-sized chunks,
 * recording progress that callers can poll as counts, percentages and time estimates. Each
 * constructor calls run() directly, so the copy finishes on the constructing thread before the
 * object is returned. Copy errors are stored for isComplete to rethrow rather than thrown.
 */
package alrarix.storage.server;

import alrarix.blues.IDataTransfer;
import alrarix.blues.orb.TransferInterruptedException;
import alrarix.storage.StorageConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataTransfer implements IDataTransfer, Runnable {

    private static final int STATE_RUNNING     = 1;
    private static final int STATE_SUSPENDED   = 2;
    private static final int STATE_TERMINATED  = 3;

    /**
     * Expected byte count; run() stops after this many bytes, and zero or less copies nothing.
     */
    protected long          size = 0;
    protected long          transferedSize = 0;
    protected long          transferTime = 0;
    protected long          startTime = System.currentTimeMillis();
    protected long          suspendTime = 0;
    protected boolean       active = false;
    protected boolean       complete = false;
    protected boolean       failed = false;
    protected int           state = STATE_RUNNING;
    protected Exception     error = null;
    protected Object        returnValue = null;
    protected Thread        worker = null;
    protected boolean	  	closeStreams = true;

    protected OutputStream  out;
    protected InputStream   in;

    protected File			file;

    public DataTransfer(File file, InputStream in, long size) throws IOException {
        this.in = in;
        this.file = file;
        // Opening the file here lets its IOException reach the caller instead of being recorded in
        // error.
        this.out = new FileOutputStream(file);
        this.size = size;
        run();
    }

    public DataTransfer(OutputStream out, InputStream in, long size, boolean closeStreams)
            throws IOException {
        this.closeStreams = closeStreams;
        this.out = out;
        this.in  = in;
        this.size = size;
        run();
    }

    public void run() {
        byte[]      buffer = new byte[ StorageConstants.BUFFER_SIZE];
        long		transfered = 0;
        try {
            startTime = System.currentTimeMillis();
            if (size > 0) {
                synchronized (in) {
                    synchronized (out) {
                        int bytes_read = -1;
                        while(true) {
                            checkState();
                            // Asks only for the bytes still owed: with a 4096-byte buffer and size
                            // 10000 the reads request 4096, 4096, then 1808. The int cast cannot
                            // overflow because the minimum never exceeds buffer.length.
                            bytes_read = in.read( buffer, 0, (int) Math.min(buffer.length, size - transferedSize));

                            if (bytes_read == -1)
                                break;

                            out.write( buffer, 0, bytes_read);
                            out.flush();

                            transferedSize += bytes_read;

                            // Stops at exactly size bytes without waiting for end of stream; a
                            // shorter stream ends at the -1 check instead.
                            if(size > 0 && size == transferedSize)
                                break;
                        }
                    }
                }
            }
            transferTime = System.currentTimeMillis() - startTime;
        } catch (TransferInterruptedException e) {
            failed = true;
            return;
        } catch (Exception e) {
            error = e;
            failed = true;
        } finally {
            if (closeStreams) {
                try {if (in != null) in.close();} catch (IOException e) {e.printStackTrace();}
                try {if (out != null) out.close();} catch (IOException e) {e.printStackTrace();}
            }

            // Only the file constructor sets file, so only a failed copy into a file removes it.
            if (failed && file != null)
                file.delete();
        }

        complete = true;
    }

    /**
     * A suspended copy sleeps until resume or terminate interrupts the worker; the new state is
     * acted on at the check before the next read.
     */
    protected void checkState() {
        switch (state) {
            case STATE_SUSPENDED:
                try {
                    Thread.sleep( Long.MAX_VALUE);
                } catch (InterruptedException e) {}
                break;
            case STATE_TERMINATED:
                throw new TransferInterruptedException();
            default:
                break;
        }
    }

    /**
     * Interrupting a suspended worker ends its sleep, so the next check throws and run() stops.
     */
    public synchronized void terminate() {
        if (state == STATE_SUSPENDED && worker != null) {
            state = STATE_TERMINATED;
            worker.interrupt();
        }
        state = STATE_TERMINATED;
    }

    public synchronized void suspend() {
        state = STATE_SUSPENDED;
        suspendTime = System.currentTimeMillis();
    }

    /**
     * Shifts startTime and transferTime by the pause length so estimates leave out the suspended
     * period.
     */
    public synchronized void resume() {
        long diff = System.currentTimeMillis() - suspendTime;
        startTime += diff;
        transferTime += diff;

        if (state == STATE_SUSPENDED && worker != null) {
            state = STATE_RUNNING;
            worker.interrupt();
        }
    }

    public long getSize() {
        return size;
    }

    public long getTransferedSize() {
        return transferedSize;
    }

    public long getTransferedPercent() {
        return size > 0 ? (transferedSize * (long)100) / size : 0;
    }

    /**
     * Linear extrapolation: after 2000 ms with 2500 of 10000 bytes, the total is 8000 ms, so 6000
     * ms remain. Returns 0 until a byte has been copied.
     */
    public long getExpectedTransferCompleteTime() {
        long expectedLeftTime = 0;
        if (size > 0 && transferedSize > 0) {
            long currentTime = System.currentTimeMillis() - startTime;
            long totalTransferTime = (currentTime*size) / transferedSize;
            expectedLeftTime = totalTransferTime - currentTime;
        }
        return expectedLeftTime;
    }

    public long[] getTransferInfo() {
        long[] info = new long[4];
        // One read of the counter keeps every array entry consistent with the same value.
        long transferedSize = this.transferedSize;
        info[0] = transferedSize;
        info[1] = size > 0 ? (transferedSize * (long)100) / size : 0;
        info[2] = 0;        // expected left time (ms)
        info[3] = 0;        // total transfer time (ms)
        if (size > 0 && transferedSize > 0) {
            long currentTime = System.currentTimeMillis() - startTime;
            info[3] = (currentTime*size) / transferedSize;		// total
            info[2] = info[3] - currentTime;								// left
        }
        return info;
    }

    public long getTransferTime() {
        return transferTime;
    }

    /**
     * With wait set, joins the worker if one is set and then returns true, even when a termination
     * left complete false.
     */
    public boolean isComplete(boolean wait) throws Exception {
        if (error != null) throw error;
        if (complete) return complete;

        if (wait) {
            if (worker != null)
                worker.join();

            if (error != null) throw error;

            return true;
        } else {
            return complete;
        }
    }

    public Object getReturn() {
        return returnValue;
    }

    public static void main(String[] args) {
    }
}
