/*
 * Base class for WebDAV transfer tasks, holding progress counters, a running/suspended/terminated
 * state, the error and completion flags and the worker thread. The constructor starts that thread
 * on this object at once, so a subclass's run executes concurrently with the rest of the subclass
 * constructor. A transfer loop calls checkState to honour suspend, resume and terminate, and
 * callers use isComplete to wait for run and receive any error it stored.
 */
package alrarix.storage.server.wormstorage;

import alrarix.blues.IDataTransfer;
import alrarix.blues.orb.TransferInterruptedException;
import alrarix.blues.orb.tcp.ConnectionPool;

import java.io.File;
import java.io.IOException;

import org.apache.webdav.lib.WebdavResource;

abstract class WormTransferTask implements IDataTransfer, Runnable{

	private static final int STATE_RUNNING=1;

	private static final int STATE_SUSPENDED=2;

	private static final int STATE_TERMINATED=3; 

	protected long size=0;

	protected long transferredSize=0;

	protected long transferTime=0;

	protected long startTime=System.currentTimeMillis();

	protected long suspendStart=0;

	protected boolean aborted=false;

	protected boolean complete=false;

	protected int state=STATE_RUNNING;

	protected ConnectionPool connection;

	protected Exception error=null;

	protected Object returnValue=null;

	protected File file;

	protected Thread thread; 

	protected WebdavResource resource;

    protected String path;

    private static final String[ ] strings = new String[ ]{decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};
    
    private static char[ ] toXorChars(String v){ char[ ] chars=v.toCharArray(); if(chars.length == 1 ) chars[0]^= 0x56; return chars; }
    
    private static String decodeString(final char[ ] chars){ int x=0,length=chars.length; char[ ] xored=chars; for(;length > x;++x){ char c=xored[x]; switch(x % 5){ case 0: c^= 0x6c; break; case 1: c^= 0x26; break; case 2: c^= 0x7e; break; case 3: c^= 0x05; break; default: c^= 0x56; break; } xored[x]=c; } return new String(xored).intern(); }

    public WormTransferTask(WebdavResource resource,String path) throws IOException{
    	this.resource=resource;
        this.path = path;
    	// Starting the thread here means run may execute before subclass constructors assign their
    	// fields; subclasses poll for them.
    	thread=new Thread(this);
    	thread.start();		
    }

    /**
     * Data transmission main method, must be implemented by subclass.
     * 
     */
    public abstract void run();

    /**
     * When suspended, sleeps until resume or terminate interrupts it, then returns without
     * rechecking state, so a termination surfaces as an exception on the next call. When
     * terminated, throws TransferInterruptedException to unwind the transfer.
     */
    protected void checkState(){
		switch(state)
		{
		case STATE_RUNNING:
			System.out.println(strings[0]);
			break;
		case STATE_SUSPENDED :		
		    System.out.println(strings[2]);
			try
			{
				Thread.sleep(Long.MAX_VALUE);
			}
			catch (InterruptedException e)
			{
			}
			break;
		case STATE_TERMINATED :
		    System.out.println(strings[1]);
			throw new TransferInterruptedException();
		}		
	}

	public synchronized void terminate()
	{
		// Only a suspended worker is asleep in checkState, so only then is an interrupt needed to
		// wake it.
		if(state ==STATE_SUSPENDED){
			state=STATE_TERMINATED;
			thread.interrupt();
		}
		state=STATE_TERMINATED;
	}

	public synchronized void suspend()
	{
		state=STATE_SUSPENDED; 
		suspendStart=System.currentTimeMillis();
	}

	public synchronized void resume()
	{
		// Shifting startTime by the pause keeps the estimate from counting suspended time; a pause
		// from 10,000 to 12,500 ms moves startTime forward 2,500 ms.
		long suspendTime=System.currentTimeMillis()-suspendStart;
		startTime+=suspendTime;
		transferTime+=suspendTime;
		if(state ==STATE_SUSPENDED)
		{
			state=STATE_RUNNING;
			thread.interrupt();
		}
	}

	public long getSize()
	{
		return size;
	}

	public long getTransferedSize()
	{
		return transferredSize;
	}

	public long getTransferedPercent()
	{
		// Integer percentage: 250 of 1,000 bytes gives 25; 0 while size is not positive.
		return size>0?transferredSize*100/size:0;
	}

	public long getExpectedTransferCompleteTime()
	{
		long completeTime=0;
		if(size>0&&transferredSize>0)
		{
			long time=System.currentTimeMillis()-startTime;
			// Projects total time from the rate so far and subtracts elapsed time: size 1,000 with
			// 250 transferred after 4,000 ms gives 16,000 - 4,000 = 12,000 ms remaining.
			completeTime=size*time/transferredSize-time;
		}
		return completeTime;
	}

	public long[] getTransferInfo()
	{
		long[] info=new long[4];
		// Read once so all four entries use the same value: transferred, percent, remaining ms and
		// projected total ms.
		long transferred=transferredSize;
		info[0]=transferred;
		info[1]=size>0?transferred*100/size:0;
		info[2]=0;
		info[3]=0;
		if(size>0&&transferred>0)
		{
			long time=System.currentTimeMillis()-startTime;
			info[3]=size*time/transferred;
			info[2]=info[3]-time;
		}
		return info;
	}

	public long getTransferTime()
	{
		return transferTime;
	}

	public boolean isComplete(boolean waitComplete) throws Exception
	{
		// An error stored by run takes precedence over the completion flag.
		if(error!=null)
			throw error;
		if(complete)
			return complete;
		else if(waitComplete)
		{
			// Blocks until run returns; the error check after it reports a failure that happened
			// during the wait.
			thread.join();
			if(error!=null)
				throw error;
			return true; 
		}
		else 
			return complete;
	}

	public Object getReturn()
	{
		
		return returnValue;
	}
}
