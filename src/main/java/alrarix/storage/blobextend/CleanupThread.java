/*
 * Background thread that deletes a TempFileSet's module directory at the next ten-minute
 * wall-clock boundary; any failure is only printed.
 */
package alrarix.storage.blobextend;

import alrarix.common.util.IOUtils;

class CleanupThread extends Thread
{
    final TempFileSet owner;

        CleanupThread(TempFileSet pOwner)
        {
            super();
            owner = pOwner;
        }

    @Override
    public void run()
    {
        try
        {
            // Waits until the next multiple of 600000 ms since the epoch; at a remainder of 250000
            // ms it sleeps 350000 ms.
            sleep (600000L-System.currentTimeMillis () % 600000L);
            IOUtils.deleteDirectory(TempFileSet.getModuleDir(owner).getAbsolutePath());
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }
    }
}
