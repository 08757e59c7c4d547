/*
 * Unchecked counterpart of CException carrying an integer status, 0 unless passed at construction,
 * with no setter to change it later.
 */
package alrarix.common.util;

public class CRuntimeException extends RuntimeException {
	private int m_status = 0;

	public CRuntimeException(String msg) {
		super(msg);
	}
	
	public CRuntimeException() {
		super();
	}
	
	public CRuntimeException(int status, String msg) {
		super(msg);
		m_status=status;
	}



	public int getStatus() {
		return m_status;
	}

}
