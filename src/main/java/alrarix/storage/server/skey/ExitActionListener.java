/*
 * Closes the key generator window and ends the JVM with status 0 when the action it is registered
 * for fires, such as a click on Cancel, using the frame fixed at construction.
 */
package alrarix.storage.server.skey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    ExitActionListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        frame.dispose();
        System.exit(0);
    }
}
