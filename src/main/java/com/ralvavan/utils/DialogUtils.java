/*
 * Builds and shows a cancellable yes/no alert and sends each way of closing it to one
 * SimpleQuestionListener callback. The listener may be null; the dialog then still works but
 * reports nothing.
 */
package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Ready-made dialogs.
 */
public class DialogUtils {

    public interface SimpleQuestionListener {
        void dialogResponse(boolean positive, Object tag);

        void dialogCancelled(Object tag);
    }

    /**
     * Shows a yes/no question. The answer goes to the listener with a null tag; closing the dialog
     * without answering calls dialogCancelled.
     */
    public static void showSimpleQuestionDial(Context context, int iconRes, String title, String message,
                                              String yes, String no, final SimpleQuestionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconRes);
        builder.setTitle(title);
        builder.setMessage(message);
        // Cancelable lets the back key or an outside touch close the dialog, and that path goes to
        // the cancel listener rather than to either button.
        builder.setCancelable(true);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each callback checks the listener itself, since it runs long after this method
                // has returned.
                if (listener != null)
                    listener.dialogResponse(true, null);
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.dialogResponse(false, null);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.dialogCancelled(null);
            }
        });
        // show builds and displays the dialog and returns at once; the answer arrives later
        // through the listener.
        builder.show();
    }
}
