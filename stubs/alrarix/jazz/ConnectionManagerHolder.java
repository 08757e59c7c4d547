/*
 * Stand-in for the application server's ConnectionManagerHolder (no artifact
 * is served): the transaction flags are plain fields, and no connection
 * manager is installed.
 */
package alrarix.jazz;

public class ConnectionManagerHolder
{
    private static ConnectionManager connectionManager;
    private static boolean inTransaction;
    private static boolean transactionActive;

    public static ConnectionManager getConnectionManager()
    {
        return connectionManager;
    }

    public static void setInTransaction(boolean b)
    {
        inTransaction = b;
    }

    public static void setTransactionActive(boolean b)
    {
        transactionActive = b;
    }

    public static boolean isTransactionActive()
    {
        return transactionActive;
    }
}
