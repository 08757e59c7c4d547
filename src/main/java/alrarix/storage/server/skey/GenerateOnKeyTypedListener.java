/*
 * Runs the same key generation as the OK button's action whenever any character is typed while the
 * OK button has focus, by passing the frame given at construction to
 * SecretKeyGenerator.triggerGenerate.
 */
package alrarix.storage.server.skey;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class GenerateOnKeyTypedListener extends KeyAdapter
{
    //~ Instance fields -------------------------------------------------------------

    final SecretKeyGenerator frame;

    //~ Constructors ----------------------------------------------------------------

    GenerateOnKeyTypedListener(SecretKeyGenerator f)
    {
        frame = f;
    }

    //~ Methods ---------------------------------------------------------------------

    @Override
    public void keyTyped(KeyEvent e)
    {
        SecretKeyGenerator.triggerGenerate(frame);
    }
}
