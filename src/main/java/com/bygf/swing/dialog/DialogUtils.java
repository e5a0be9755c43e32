package com.bygf.swing.dialog;

import java.awt.Dialog;

/**
 * Helpers for dialogs.
 */
public class DialogUtils {

    /**
     * Centres the dialog on the screen and shows it. A modal dialog returns once it is closed.
     */
    public static void CenterDialog(Dialog dialog) {
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
