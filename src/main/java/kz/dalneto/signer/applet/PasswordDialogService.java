/*
 * Shows the password dialog with a fixed prompt and returns the entered text. If the user cancels
 * or closes the dialog, it throws SignException with GET_PASSWORD_ERROR.
 */
package kz.dalneto.signer.applet;

import kz.dalneto.signer.SignException;
import kz.dalneto.signer.dictionary.Errors;

public class PasswordDialogService {

    private static final String INPUT_KEY_PASSWORD_TEXT = "Введите пароль ключа";



    private static String getPassword(String text) {
        // The constructor blocks on the modal dialog, so okPressed is final when it is checked.
        PasswordDialog passwordDialog = new PasswordDialog(text);
        if (passwordDialog.isOkPressed()) {
            return new String(passwordDialog.getPassword());
        } else {
            throw new SignException(Errors.GET_PASSWORD_ERROR);
        }
    }

    public static String getKeyPassword() {
        return getPassword(INPUT_KEY_PASSWORD_TEXT);
    }

}
