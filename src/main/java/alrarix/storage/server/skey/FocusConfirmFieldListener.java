/*
 * Moves keyboard focus to the frame's confirmation password field when its source fires; the
 * generator wires it to Enter in the first password field, so typing flows from password to
 * confirmation.
 */
package alrarix.storage.server.skey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FocusConfirmFieldListener implements ActionListener
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    FocusConfirmFieldListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        frame.confirmField.requestFocus();
    }
}
