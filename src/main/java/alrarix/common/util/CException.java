/*
 * Checked exception carrying an integer status beside its message; the status stays 0 unless given
 * at construction or changed by a subclass through setStatus.
 */
package alrarix.common.util;

public class CException extends Exception {
	private int m_status = 0;

	public CException(String msg) {
		super(msg);
	}

	public CException() {
		super();
	}

	public CException(int status, String msg) {
		super(msg);
		m_status = status;
	}

	public int getStatus() {
		return m_status;
	}

	protected void setStatus(int status) {
		m_status = status;
	}
}
