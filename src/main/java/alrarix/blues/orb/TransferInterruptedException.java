/*
 * Unchecked exception without a message, so throwing it needs no throws clause.
 */
package alrarix.blues.orb;

public class TransferInterruptedException extends RuntimeException {
	
	private static final long serialVersionUID = 1000L;

	public TransferInterruptedException()
	{
		super();
	}

}
