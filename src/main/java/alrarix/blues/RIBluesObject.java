package alrarix.blues;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote object through which a client puts data to and gets data from the server.
 */
public interface RIBluesObject extends Remote {
	
	/**
	 *  Returns the id of the server.
     */ 
	public int getServerID() throws java.rmi.RemoteException;
		
    /**
     * Data transfer from client to server
	 * @param file file intended to be transferred.
	 * @param clientRequest a object from client. Will be passed to server program. 
	 * @return <code>IDataTransfer</code> to be used to track the progress.
     */ 
	public IDataTransfer put( File file, Object clientRequest ) throws java.rmi.RemoteException;

    /**
     * Data transfer from client to server.
	 * @param is <code>InputStream</code> class object to read from.
	 * @param streamSize a number of bytes to read. If unknown, <code>DataStreamContext.UNKNOWN_STREAM_SIZE</code>
	 * @param clientRequest a object from client. Will be passed to server program.  
	 * @return <code>IDataTransfer</code> to be used to track the progress.
     */ 
	public IDataTransfer put( InputStream is, long streamSize, boolean close, Object clientRequest ) 
														throws java.rmi.RemoteException;

    /**
     * Data transfer from server to client
	 * @param file file intended to be transferred.
	 * @param clientRequest a object from client. Will be passed to server program.
	 * @return <code>IDataTransfer</code> to be used to track the progress.
     */ 
	public IDataTransfer get( File file, Object clientRequest ) throws java.rmi.RemoteException;

    /**
     * Data transfer from server to client.
	 * @param clientRequest a object from client. Will be passed to server program.  
	 * @return <code>IDataTransfer</code> to be used to track the progress.
     */ 
	public IDataTransfer get( OutputStream os, boolean close, Object clientRequest ) 
														throws java.rmi.RemoteException;


}
