package alrarix.common.util;

/**
 * Base of the plain (non-EJB) service classes such as JDBCSupport.
 */
public class DummyEJBBase
{
}
