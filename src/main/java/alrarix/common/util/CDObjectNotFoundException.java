/*
 * Unchecked exception that hands an optional status code and message to CRuntimeException
 * unchanged.
 */
package alrarix.common.util;

public class CDObjectNotFoundException extends CRuntimeException {
	public CDObjectNotFoundException() {
		super();
	}
	
	public CDObjectNotFoundException(int status, String msg) {
		super(status, msg);
	}
}
