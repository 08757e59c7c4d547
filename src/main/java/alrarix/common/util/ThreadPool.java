package alrarix.common.util;

/**
 * A thread pool bound in JNDI, as SessionBeanBase looks it up.
 */
public interface ThreadPool
{
}
