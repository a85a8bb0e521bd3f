/*
 * Modal, always-on-top Swing dialog that asks for a password. The constructor builds a fixed
 * layout, wires OK, Cancel and the window close to record whether OK was pressed, and ends with
 * setVisible(true). Because the dialog is modal, that call blocks until a handler hides it, so
 * once the constructor returns the caller can read isOkPressed and getPassword. While the user
 * types, a shared key listener warns about Caps Lock and a non-English input language, and an eye
 * button shows the password while it is held down.
 */
package kz.dalneto.signer.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

class PasswordDialog extends JDialog {
    private JPasswordField pass;
    /**
     * Only OK sets this to true, so Cancel and closing the window both leave it false.
     */
    private boolean okPressed = false;

    /**
     * Create the dialog.
     */
    public PasswordDialog(String message) {
        setAlwaysOnTop(true);
        // Being modal is what makes the final setVisible(true) block the constructor until the
        // dialog is hidden.
        setModal(true);
        setTitle(ProgramSettings.getInstance().getDictionary("title.passwordWindow"));
        setBounds(100, 100, 450, 245);
        getContentPane().setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        getContentPane().add(panel, BorderLayout.CENTER);
        // With a null layout, every child below is placed by setBounds inside the 450x245 window.
        panel.setLayout(null);
        
        JButton ok = new JButton(ProgramSettings.getInstance().getDictionary("button.ok"));
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                setOkPressed(true);
                // Hiding the dialog lets the blocked setVisible(true) at the end of the
                // constructor return.
                PasswordDialog.this.setVisible(false);
            }
        });
        ok.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        ok.setFont(new Font("Tahoma", Font.PLAIN, 14));
        ok.setContentAreaFilled(false);
        ok.setOpaque(true);
        ok.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        ok.setBounds(100, 169, 155, 35);
        panel.add(ok);

        JButton cancel = new JButton(ProgramSettings.getInstance().getDictionary("button.cancel"));
        cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                setOkPressed(false);
                PasswordDialog.this.setVisible(false);
            }
        });
        // Closing with the window button counts as cancel; the DISPOSE_ON_CLOSE set below then
        // disposes the dialog as well.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                setOkPressed(false);
                PasswordDialog.this.setVisible(false);
            }
        });       
        
        cancel.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        cancel.setFont(new Font("Tahoma", Font.PLAIN, 14));
        cancel.setContentAreaFilled(false);
        cancel.setOpaque(true);
        cancel.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        cancel.setBounds(275, 169, 155, 35);
        panel.add(cancel);
        
        JPanel mesPanel = new JPanel();
        mesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        mesPanel.setBounds(15, 15, 415, 85);
        panel.add(mesPanel);
        mesPanel.setLayout(null);
        
        JLabel mesLabel = new JLabel();
        // The text is wrapped in HTML so the label can break long text over lines; a null or empty
        // message falls back to the dictionary prompt.
        if (message != null && !message.isEmpty()) {
            mesLabel.setText("<html><p>" + message + "</p></html>");
        } else {
            mesLabel.setText("<html><p>" + ProgramSettings.getInstance().getDictionary("label.enterPass") + "</p></html>");
        }
        mesLabel.setForeground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        mesLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        mesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mesLabel.setBounds(10, 0, 334, 85);
        mesPanel.add(mesLabel);
        
        pass = new JPasswordField();
        pass.enableInputMethods(true);
        pass.setFont(new Font("Tahoma", Font.BOLD, 14));
        pass.setBounds(100, 124, 285, 30);
        panel.add(pass);
             
        final JLabel warningText = new JLabel("");
        warningText.setFont(new Font("Tahoma", Font.PLAIN, 11));
        warningText.setForeground(Color.RED);
        warningText.setBounds(15, 103, 415, 14);
        panel.add(warningText);
        

        // The password field and all three buttons share this listener, so the warnings update
        // whichever of them has focus.
        final KeyListener capsLockListener = new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Exceptions are swallowed, for example when the platform cannot report the lock
                // key state or there is no input context, and the warning then stays as far as it
                // was set.
                try {
                    // The warning is rebuilt on each key press. With Caps Lock on and a
                    // non-English input locale it reads: the Caps Lock text, then "; ", then the
                    // language text.
                    warningText.setText("");
                    if (getToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
                        warningText.setText(ProgramSettings.getInstance().getDictionary("label.warningMessage.capsLock"));
                    }
                    // Only the language code is compared, so every English locale variant counts
                    // as English.
                    if (!getInputContext().getLocale().getLanguage().equals("en")) {
                        if (!warningText.getText().equals("")) {
                            warningText.setText(warningText.getText() + "; ");
                        }
                        warningText.setText(warningText.getText() + ProgramSettings.getInstance().getDictionary("label.warningMessage.language"));
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        };
        
        pass.addKeyListener(capsLockListener);
        JButton showPwdBtn = new JButton(new ImageIcon(PasswordDialog.class.getClassLoader().getResource("eye_16.png")));

        showPwdBtn.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Echo char 0 shows the typed text in plain form while the mouse button is held;
                // release puts '*' back and returns focus to the field.
                pass.setEchoChar((char)0);
            }

            public void mouseReleased(MouseEvent e) {
                pass.setEchoChar('*');
                pass.requestFocusInWindow();
            }
        });

        showPwdBtn.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        showPwdBtn.setFont(new Font("Tahoma", Font.PLAIN, 14));
        showPwdBtn.setContentAreaFilled(false);
        showPwdBtn.setOpaque(true);
        showPwdBtn.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        showPwdBtn.setBounds(385, 124, 45, 30);
        panel.add(showPwdBtn);
        showPwdBtn.addKeyListener(capsLockListener);
        ok.addKeyListener(capsLockListener);
        cancel.addKeyListener(capsLockListener);
        
        JPanel imgPanel = new ImagePanel();
        imgPanel.setBounds(15, 124, 75, 75);
        panel.add(imgPanel);
        // Centering uses getWidth and getHeight, which the earlier setBounds has already set.
        setFrameToScreenCenter();
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Pressing Enter triggers OK, so it sets okPressed to true just as a click does.
        getRootPane().setDefaultButton(ok);
        // Blocks here until OK, Cancel or the window close hides the dialog.
        setVisible(true);
    }


    /**
     * Uses the toolkit screen size. For example, on a 1920x1080 screen the 450x245 dialog goes to
     * (960-225, 540-122) = (735, 418).
     */
    private void setFrameToScreenCenter() {
        Dimension d = getToolkit().getScreenSize();
        this.setLocation((d.width / 2) - (this.getWidth() / 2), (d.height / 2) - (this.getHeight() / 2));
    }

    public boolean isOkPressed() {
        return this.okPressed;
    }

    public void setOkPressed(boolean okPressed) {
        this.okPressed = okPressed;
    }

    /**
     * Reads the field's current contents. Callers use it after the modal constructor has returned.
     */
    public char[] getPassword() {
        return pass.getPassword();
    }

    /**
     * Paints password_icon.png at its natural size from the top-left corner; the panel is 75x75,
     * so any part of a larger image beyond that is clipped.
     */
    class ImagePanel extends JPanel {

        private Image img = new ImageIcon(PasswordDialog.class.getClassLoader().getResource("password_icon.png")).getImage();

        public void paintComponent(Graphics g) {
            g.drawImage(img, 0, 0, null);
        }
    }


}
