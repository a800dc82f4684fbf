/*
 * Shows a short message in a dialog that closes itself after a set number of seconds. One static
 * dialog is tracked. Each new message dismisses the current one, creates a new dialog, shows it
 * from an AsyncTask, waits in the background and then dismisses that same dialog.
 */
package com.garronia.tenement_sns_app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.garronia.tenement_sns_app.R;

public class LoadingDialog {
    private static AlertDialog dialog = null;

    /**
     * Dismisses only the most recent dialog, and only if it is showing.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void show(Context context, int msgID) {
        // Uses the default duration of two seconds.
        showFor(context, msgID, 2);
    }

    public static void showFor(Context context, int msgID, int seconds) {
        showMessage(context, context.getResources().getString(msgID), seconds);
    }

    public static void showMessage(Context context, String text, final int second) {
        final View view = View.inflate(context, R.layout.dialog_loading, null);
        TextView textView = view.findViewById(R.id.tv_status);
        textView.setText(text);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Replaces the static reference. Earlier tasks keep their own dialogs through their shown
        // field.
        dialog = new AlertDialog.Builder(context, R.style.dialog_style).create();
        new AsyncTask<Void, Void, Void>() {
            long startTime = -1L;
            // Its own dialog, so a newer message is not cut short.
            final AlertDialog shown = dialog;
            protected void onPostExecute(Void result) {
                if (shown.isShowing()) {
                    shown.dismiss();
                }
            }
            protected void onPreExecute() {
                dialog.show();
                dialog.setContentView(view);
                this.startTime = System.currentTimeMillis();
            }
            protected Void doInBackground(Void... params) {
                // Loops until second * 1000 ms have passed since onPreExecute. For example, 2
                // gives 2000 ms, after which onPostExecute dismisses the dialog.
                while (System.currentTimeMillis() - this.startTime < second * 1000) {
                }
                return null;
            }
        }.execute();
    }
}
