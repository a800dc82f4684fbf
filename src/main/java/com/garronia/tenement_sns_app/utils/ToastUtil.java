/*
 * Reuses one Toast, so repeated calls replace the text shown instead of queuing new toasts.
 */
package com.garronia.tenement_sns_app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    /**
     * The first call creates the toast, centred, with its context. Later calls only change the
     * text and show it again.
     */
    public static void show(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

}
