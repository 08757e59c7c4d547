/*
 * Empty Thread subclass; starting it runs Thread's default run.
 */
package alrarix.storage.server;

public class StorageMigration extends Thread
{
}
