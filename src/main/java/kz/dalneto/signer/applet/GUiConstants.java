/*
 * Button colors: white text on a dark blue (0, 84, 147) background.
 */
package kz.dalneto.signer.applet;

import java.awt.Color;

public class GUiConstants {
    public static final Color BUTTON_FOREGROUND_COLOR = Color.WHITE;
    public static final Color BUTTON_BACKGROUND_COLOR = new Color(0, 84, 147);
}
