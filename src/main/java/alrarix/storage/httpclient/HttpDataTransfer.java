package alrarix.storage.httpclient;

import alrarix.blues.IDataTransfer;
import alrarix.blues.orb.TransferInterruptedException;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;

/**
 * Thread to handle file transfer over HTTP
 */
abstract class HttpDataTransfer implements IDataTransfer, Runnable {

	public Logger logger = LoggerFactory.getLogger(strings[0]);

	/** specifies not using thread of this class */
	public boolean s_bNotThreadMode = Boolean.getBoolean (strings[1]);

    private static final int RUNNING = 1;
    private static final int SUSPENDED = 2;
    private static final int TERMINATE = 3;

	protected long m_lSize = 0;
	protected long m_lTransferedSize = 0;
	protected long m_lTransferTime = 0;
    protected long m_lStartTime = System.currentTimeMillis();
    protected long m_lSuspendedTime = 0;

    protected boolean m_bStopFlag = false;
	protected boolean m_bCompleted = false;

    protected int m_nStatus = RUNNING;

	protected HttpClient m_httpClient;
	protected HttpMethod m_httpMethod;

    protected Exception m_Exception = null;
    protected Object m_Return = null;

	protected File m_File;

    protected Thread m_InternalThread;


    private static final String [] strings = { // encoded string
            decode (decode("")),
            decode (decode(""))
     };

	/**
	 * constructor
	 */
    public HttpDataTransfer(HttpClient pHttpClient, HttpMethod pHttpMethod,
            File pFile) {
		// start transfer with thread
		m_httpClient = pHttpClient;
		m_httpMethod = pHttpMethod;
		m_httpMethod.setFollowRedirects(true); // with this instruction, HttpClient will
										// follow automatically redirection
		m_File = pFile;
		
		if (s_bNotThreadMode) {
            m_InternalThread = Thread.currentThread();
            run();
		} else {
			m_InternalThread = new Thread(this);
			m_InternalThread.start();
		}
	}

    /**
     * set up necessary parameters, open connection, and fire transfer
     */
	public abstract void run();

    protected void checkStatus() {
        switch (m_nStatus) {
            case RUNNING: break;
            case SUSPENDED:
                try{ Thread.sleep (Long.MAX_VALUE); }
                catch (InterruptedException e) {}
                break;
            case TERMINATE: throw new TransferInterruptedException ();
        }
    }

    /**
     * terminate the transfer
     */
    public synchronized void terminate() {
        if (m_nStatus == SUSPENDED) {
            m_nStatus = TERMINATE;
            m_InternalThread.interrupt ();
        }
        m_nStatus = TERMINATE;
	}

    /**
     * pause the transfer
     */
    public synchronized void suspend() {
        m_nStatus = SUSPENDED;
        m_lSuspendedTime = System.currentTimeMillis ();
    }

    /**
     * continue transfer
     */
    public synchronized void resume() {
        long suspendedTime = System.currentTimeMillis () - m_lSuspendedTime;
        this.m_lStartTime += suspendedTime;
        this.m_lTransferTime += suspendedTime;
        if (m_nStatus == SUSPENDED) {
            m_nStatus = RUNNING;
            m_InternalThread.interrupt ();
        }
	}

    /**
     * get total size of data
     * 
     * @return : size of total data
     */
	public long getSize() {
        return this.m_lSize;
	}

    /**
     * get size of data being transfered
     * 
     * @return : transfered size
     */
	public long getTransferedSize() {
        return this.m_lTransferedSize;
	}

    /**
     * get transfer rate
     * 
     * @return : percent value of transfer rate
     */
	public long getTransferedPercent() {
		return m_lSize > 0 ? m_lTransferedSize * 100 / m_lSize : 0;
	}

    /**
     * get estimated transfer time
     * 
     * @return long expected transfer completion time
     */
    public long getExpectedTransferCompleteTime() {
        long expected = 0;
        if (m_lSize > 0 && m_lTransferedSize > 0) {
            long elapsed = System.currentTimeMillis () - m_lStartTime;
            expected = (elapsed * m_lSize / m_lTransferedSize) - elapsed;
        }
        return expected;
    }

    /**
     * get transfer information
     * @return transfered size, percent, expected remaining time and expected total time
     */
    public long[] getTransferInfo() {
        long [] transferinfo = new long[4];
        long transferedSize = m_lTransferedSize;
        transferinfo[0] = transferedSize;
        transferinfo[1] = m_lSize > 0 ? transferedSize * 100 / m_lSize : 0;
        transferinfo[2] = 0;
        transferinfo[3] = 0;
        if (m_lSize > 0 && transferedSize > 0) { // avoid divide by zero
            long elapsed = System.currentTimeMillis () - m_lStartTime;
            transferinfo[3] = elapsed * m_lSize / transferedSize;
            transferinfo[2] = transferinfo[3] - elapsed;
        }
        return transferinfo;
    }

    /**
     * get total transfer time
     *
     * @return total transfer time
     */
    public long getTransferTime() {
        return m_lTransferTime;
    }

    /**
     * check the completion and wait for completion if wait flag is true
     * 
     * @param pWait
     */
    public boolean isComplete(boolean pWait) throws Exception {
        if (m_Exception != null) {
            throw m_Exception;
        }
        if (m_bCompleted) {
            return m_bCompleted;
        }
        if (pWait) {
            m_InternalThread.join ();
            if (m_Exception != null) {
                throw m_Exception;
            }
            return true;
        }
        return m_bCompleted;
    }

    /**
     * get return object if there is any
     * 
     * @return Object return object. null if no return is expected
     */
    public Object getReturn() {
        return m_Return;
    }

    private static char[] decode (String pString) {
        char [] t_chars = pString.toCharArray (); 
        if (t_chars.length == 1) t_chars[0] ^= 0x22;
        return t_chars;
    }

    private static String decode (char [] pChars) {
        for (int i=0, t_keygen=0, t_length=pChars.length; i < t_length; i++) {
            switch (i % 5) {
                case 0: t_keygen = 0x23; break;
                case 1: t_keygen = 0x1f; break;
                case 2: t_keygen = 0x1f; break;
                case 3: t_keygen = 0x57; break;
                default: t_keygen = 0x22; break;
            }
            pChars[i] ^= t_keygen;
        }
        return new String (pChars).intern ();
    }

}
