/*
 * Exception for license failures, built with or without a message passed to CRuntimeException.
 */
package alrarix.common.util;

public class LicenseException extends CRuntimeException
{

	public LicenseException()
	{
		super();
	}

	public LicenseException(String s)
	{
		super(s);
	}

}
