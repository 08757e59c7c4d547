/*
 * Stand-in for the application server's ZServer (no artifact is served):
 * there is no server instance here, and its logger is the project's own.
 */
package alrarix.jazz;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

public class ZServer
{
    public static ZServer getInstance()
    {
        return null;
    }

    public static Logger getLogger()
    {
        return LoggerFactory.getLogger(ZServer.class);
    }

    public void initCustomClassLoading()
    {
    }
}
