/*
 * Makes the window's close control end the whole program: on a closing request it disposes the key
 * generator frame it was built with, then exits the JVM with status 0.
 */
package alrarix.storage.server.skey;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnWindowClosingListener extends WindowAdapter
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    ExitOnWindowClosingListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    @Override
    public void windowClosing(WindowEvent e)
    {
        frame.dispose();
        System.exit(0);
    }
}
