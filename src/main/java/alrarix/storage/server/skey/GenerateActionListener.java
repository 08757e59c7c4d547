/*
 * Forwards the OK button's action to SecretKeyGenerator.triggerGenerate, which runs the frame's
 * private generateKey, so pressing OK validates the inputs and seals the password into the chosen
 * file.
 */
package alrarix.storage.server.skey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GenerateActionListener implements ActionListener
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    GenerateActionListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        SecretKeyGenerator.triggerGenerate(frame);
    }
}
