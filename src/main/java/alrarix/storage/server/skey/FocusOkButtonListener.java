/*
 * Moves keyboard focus to the frame's OK button when its source fires; the generator wires it to
 * Enter in the confirmation field, so the form ends on OK.
 */
package alrarix.storage.server.skey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FocusOkButtonListener implements ActionListener
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    FocusOkButtonListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        frame.okButton.requestFocus();
    }
}
