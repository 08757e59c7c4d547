/*
 * Disposes the key generator frame and exits the JVM with status 0 when any character is typed
 * while the component it is attached to has focus, whatever the character is.
 */
package alrarix.storage.server.skey;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ExitOnKeyTypedListener extends KeyAdapter
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    ExitOnKeyTypedListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    @Override
    public void keyTyped(KeyEvent e)
    {
        frame.dispose();
        System.exit(0);
    }
}
