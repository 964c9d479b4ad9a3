/*
 * Shows a dialog, ignoring null and swallowing any exception that show throws, so callers never
 * see a failure.
 */
package com.valtarix.android.foundation.framework;

import android.app.Dialog;

public class OBShowDialogHelper {

    public static void show(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }
}
