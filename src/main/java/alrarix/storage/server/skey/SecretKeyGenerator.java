/*
 * Swing window that asks for a password twice and an output file name, then seals the password
 * into that file through SealedPasswordStore.savePassword once the entries pass its checks. The
 * listener classes in this package each hold this frame and route its events. Enter in the
 * password field focuses the confirmation field, and Enter there focuses OK. OK, by action or by a
 * typed key, calls triggerGenerate, while Cancel or closing the window disposes the frame and
 * exits. All visible text comes from the strings table, decoded at class load.
 */
package alrarix.storage.server.skey;

import alrarix.ui.XYConstraints;
import alrarix.ui.XYLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class SecretKeyGenerator extends JFrame
{
    //~ Static fields/initializers --------------------------------------------------

    private static final String[] strings = 
        {
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))
        };
        
    //~ Instance fields -------------------------------------------------------------

    JButton cancelButton = new JButton();

    /**
     * Package-visible so FocusConfirmFieldListener can move focus here when Enter is pressed in
     * passwordField.
     */
    JPasswordField confirmField = new JPasswordField();

    JLabel confirmLabel = new JLabel();

    JTextField fileField = new JTextField();

    JLabel fileLabel = new JLabel();

    XYLayout layout = new XYLayout();

    /**
     * Package-visible so FocusOkButtonListener can focus it after Enter in confirmField.
     */
    JButton okButton = new JButton();

    JPanel panel = new JPanel();

    XYLayout panelLayout = new XYLayout();

    JPasswordField passwordField = new JPasswordField();

    JLabel passwordLabel = new JLabel();

    //~ Constructors ----------------------------------------------------------------

    public SecretKeyGenerator()
    {
        // Any setup failure is only printed, so the frame is still built, and main will pack and
        // show it, possibly with missing components.
        try
        {
            initComponents();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //~ Methods ---------------------------------------------------------------------

    public static void main(String[] args)
    {
        try {
            UIManager.setLookAndFeel(strings[21]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SecretKeyGenerator frame1 = new SecretKeyGenerator();

        // pack frame
        frame1.pack();

        // center frame upon screen
        Dimension frameSize = frame1.getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centers the frame on the screen: for a 1920 by 1080 screen and a 380 by 260 frame, x is
        // (1920 - 380) / 2 = 770 and y is (1080 - 260) / 2 = 410.
        frame1.setLocation((int)(screenSize.getWidth() - frameSize.getWidth()) / 2,
                           (int)(screenSize.getHeight() - frameSize.getHeight()) / 2);
        frame1.show();
    }

    private void initComponents()
        throws Exception
    {
        // SET PROPERTIES FOR THE GUI COMPONENTS
        this.setTitle(strings[11]);

        // Font style 1 is Font.BOLD, so every label and button here uses the same bold 12-point
        // font named by strings[0].
        passwordLabel.setFont(new Font(strings[0], 1, 12));
        passwordLabel.setText(strings[6]);
        this.getContentPane().setLayout(layout);
        confirmLabel.setText(strings[2]);
        confirmLabel.setFont(new Font(strings[0], 1, 12));
        okButton.setFont(new Font(strings[0], 1, 12));
        okButton.setToolTipText(strings[5]);
        okButton.setText(strings[10]);
        okButton.setDefaultCapable(true);
        cancelButton.setDefaultCapable(false);

        // Makes OK the root pane's default button, so Enter can press it from components that
        // don't handle Enter themselves.
        getRootPane().setDefaultButton(okButton);
        okButton.requestFocus();

        // OK runs generation both when it is activated and on any character typed while it has
        // focus.
        okButton.addActionListener(new GenerateActionListener(this));
        okButton.addKeyListener(new GenerateOnKeyTypedListener(this));
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setLayout(panelLayout);
        // The panel placed at (10, 10) with size 350 by 211 leaves 372 - 360 = 12 pixels to its
        // right and 232 - 221 = 11 below it.
        layout.setWidth(372);
        layout.setHeight(232);

        cancelButton.addActionListener(new ExitActionListener(this));
        cancelButton.addKeyListener(new ExitOnKeyTypedListener(this));
        cancelButton.setText(strings[4]);
        cancelButton.setFont(new Font(strings[0], 1, 12));
        cancelButton.setToolTipText(strings[3]);
        // Enter moves focus from passwordField to confirmField and then from confirmField to OK,
        // so the form can be filled from the keyboard.
        passwordField.addActionListener(new FocusConfirmFieldListener(this));
        confirmField.addActionListener(new FocusOkButtonListener(this));
        fileLabel.setFont(new Font(strings[0], 1, 12));
        fileLabel.setText(strings[8]);
        fileField.setToolTipText(strings[1]);
        fileField.setText(strings[12]);
        // Puts the caret after the default file name from strings[12], so typing extends that name
        // instead of starting at its front.
        fileField.setCaretPosition(fileField.getText().length());

        passwordField.setToolTipText(strings[9]);

        confirmField.setToolTipText(strings[7]);

        // SET CONSTRAINTS ON COMPONENTS
        this.getContentPane().add(panel, new XYConstraints(10, 10, 350, 211));
        panel.add(fileField, new XYConstraints(167, 104, 138, 23));
        panel.add(passwordLabel, new XYConstraints(33, 30, -1, -1));
        panel.add(passwordField, new XYConstraints(167, 30, 138, -1));
        panel.add(confirmLabel, new XYConstraints(33, 66, -1, -1));
        panel.add(confirmField, new XYConstraints(167, 66, 138, -1));
        panel.add(fileLabel, new XYConstraints(33, 104, 106, -1));
        panel.add(cancelButton, new XYConstraints(177, 153, 85, -1));
        // OK is added last but placed left of Cancel: OK spans x 63 to 148 and Cancel starts at
        // 177.
        panel.add(okButton, new XYConstraints(63, 153, 85, -1));

        // PROVIDE LISTENER FOR 'X'/CLOSE WINDOW
        addWindowListener(new ExitOnWindowClosingListener(this));
    }

    /**
     * Only the password fields are emptied; the file name stays, so a retry need not retype it,
     * and focus returns to the first password field.
     */
    private void clearFields()
    {
        // CLEAR ALL FIELDS
        passwordField.setText("");
        confirmField.setText("");
        passwordField.requestFocus();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its error under the title
     * strings[13]. The order is: both passwords blank, passwords differ, fewer than 6 characters,
     * empty file name. For example, abc with an empty confirmation is not both blank, so it fails
     * as a mismatch.
     */
    private void generateKey()
    {
        // PASSWORD CHECKS
        // Get password strings
        String sPass = new String(passwordField.getPassword());
        String sConfirm = new String(confirmField.getPassword());

        // Check if password string is NULL/BLANK
        if (((sPass == null) || (sPass.length() == 0)) &&
            ((sConfirm == null) || (sConfirm.length() == 0)))
        {
            JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                  strings[14],
                                                  strings[13],
                JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            // Password not NULL/BLANK, passwords match?
            if (!sPass.equals(sConfirm))
            {
                // Passwords don't match
                JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                      strings[20],
                                                      strings[13],
                    JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                // Password lengths must be >= 6 chars
                if (sPass.length() < 6)
                {
                    // A matching pair of 5 characters stops here because 5 < 6; a pair of 6 or
                    // more goes on to the file name check.
                    JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                          strings[18],
                                                          strings[13],
                        JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    // SAVE PASSWORD TO FILE
                    // Check if file name is not blank
                    String sFileName = new String(fileField.getText());

                    // Only the exact empty string is rejected; a name made of spaces is passed on
                    // to savePassword.
                    if (sFileName.equals(""))
                    {
                        JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                              strings[16],
                                                              strings[13],
                            JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // Save user password to file
                        try
                        {
                            // Encrypt the password and save to file
                            SealedPasswordStore.savePassword(sPass, sFileName);
                            JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                                  strings[19],
                                                                  strings[17],
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                        catch (Exception e)
                        {
                            // Any failure from savePassword, whether a cipher or a file error,
                            // ends here with message strings[15]; savePassword removes a partly
                            // written file when writing fails after the file was opened.
                            JOptionPane.showInternalMessageDialog(panel.getParent(),
                                                                  strings[15],
                                                                  strings[13],
                                JOptionPane.ERROR_MESSAGE);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Runs after every branch, success included, so both passwords must be typed again after
        // any message.
        clearFields();
    }

    /**
     * Package-visible static entry point that lets the listener classes run the private
     * generateKey on the given frame.
     */
    static void triggerGenerate(SecretKeyGenerator frame)
    {
        frame.generateKey();
    }

    // Decoding of the obfuscated string table
    private static char[] decodeChars(String s) {
    	char[] arr = s.toCharArray();
    	if (arr.length == 1) 
    	    arr[0] ^= 0x10;
    	return arr;
        }

    /**
     * Works as in the other classes of this package but with its own keys: index mod 5 picks 78,
     * 56, 122, 113 or 16, and a one-character input nets 16 ^ 78 = 94 after both steps.
     */
    private static String decryptString(char[] cArr) {
    	int len = cArr.length;
    	for (int idx = 0; idx < len; idx++) {
    		char chrByte = cArr[idx];
    		switch (idx%5) {
    			case 1: cArr[idx] = (char)(chrByte ^ 56); break;
    			case 2: cArr[idx] = (char)(chrByte ^ 122); break;
    			case 3: cArr[idx] = (char)(chrByte ^ 113); break;
    			case 0: cArr[idx] = (char)(chrByte ^ 78); break;
    			default: cArr[idx] = (char)(chrByte ^ 16);
    		}
    	}
    	return (new String(cArr)).intern();
    }
}
