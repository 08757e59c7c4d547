package alrarix.blues;

/**
 * Customer program can access the progress of data transfer task by using <code>IDataTransfer</code> object.
 */
public interface IDataTransfer {

    /**
     * Suspend any on-going data transfer process.
     */
    public void suspend();
    
    /**
     * Terminate any on-going data transfer process.
     */
    public void terminate();
    
    /**
     * Resume previously suspended data transfer process.
     */
    public void resume();

    /**
     * Returns a number of total bytes to transfer.
     */
    public long getSize();

    /**
     * Returns a number of bytes that is transfered so far.
     */
    public long getTransferedSize();

    /**
     * Returns a data transfer progress in percent unit.
     */
    public long getTransferedPercent();
    
    /**
     * Returns the expected time until the data transfer completes.
     */
    public long getExpectedTransferCompleteTime();
    
    /**
     * Returns a total data transfer time.
     */
    public long getTransferTime();

    /**
     * Returns a long array of transfered bytes size and total bytes size.
     */
    public long[] getTransferInfo();

    /**
     * Returns a return object from server program when data transfer is completed.
     */
    public Object getReturn();

    /**
     * Returns true if data transfer is completed.
     */
    public boolean isComplete(boolean close) throws Exception;

}
