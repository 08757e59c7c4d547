/*
 * Looks up JNDI names through a new InitialContext for each call and closes that context in every
 * case; lookup lets NamingException through, while lookupUnchecked wraps it in EJBException.
 */
package alrarix.common.util;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDIUtil
{


	public JNDIUtil()
	{
	}

	public static Object lookup( String strName) throws NamingException
	{
		Object oObjRef = null;
		InitialContext context = null;
		try
		{
			context = new InitialContext();
			oObjRef =  context.lookup(strName);
		}
		finally
		{
			// Runs even when the lookup throws, so no context is left open.
			if( context != null)
				 context.close();
		}
		return oObjRef;

	}

	// Same as lookup, but naming failures are wrapped in EJBException
	public static Object lookupUnchecked( String strName)
	{
		Object oObjRef = null;
		InitialContext context = null;
		try
		{
			try
			{
				context = new InitialContext();
				oObjRef =  context.lookup(strName);
			}
			catch ( NamingException ne )
			{
				throw new EJBException(ne);
			}
		}
		finally
		{
			// When both the lookup and close fail, the exception from close replaces the one from
			// the lookup.
			try
			{
				if( context != null)
					 context.close();
			}
			catch (NamingException ne)
			{
				throw new EJBException(ne);
			}
		}
		return oObjRef;

	}


}
