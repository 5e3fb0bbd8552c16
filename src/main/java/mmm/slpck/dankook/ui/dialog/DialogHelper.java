/*
 * Every AlertDialog factory here ends in build, which ties the positive button, an optional
 * negative button and the cancel listener to one DialogCallback, so each way the dialog closes
 * reports an id. The three single-button factories build identical dialogs, as do
 * createCallbackDialog and the short createConfirmDialog. List and loading dialogs come from their
 * own constructors and do not pass through build.
 */
package mmm.slpck.dankook.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import mmm.slpck.dankook.R;

/**
 * Builds the app's dialogs. Button ids given to DialogCallback: 1 cancel (also the back key when
 * the dialog is cancelable), 3 confirm or OK.
 */
public class DialogHelper {

    /**
     * Returns a listener that reports the fixed buttonId with dialogType 0 and null data; with a
     * null callback a click only closes the dialog.
     */
    private static DialogInterface.OnClickListener report(final DialogCallback callback,
                                                          final int buttonId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onDialogResult(0, buttonId, null);
            }
        };
    }

    /**
     * The positive button always reports 3; a null cancelText leaves out the negative button,
     * which is how the single OK dialogs are made. cancelable decides whether the back key can
     * cancel.
     */
    private static AlertDialog build(Context context, String message, String cancelText,
                                     String confirmText, final DialogCallback callback,
                                     boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, report(callback, 3));
        if (cancelText != null) builder.setNegativeButton(cancelText, report(callback, 1));
        // Back reports 1 like the cancel button; this listener fires only on a cancel, not when a
        // button press dismisses the dialog, so a button click never reports twice.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onDialogResult(0, 1, null);
            }
        });
        // create() only builds the dialog; the caller still has to show it.
        return builder.create();
    }

    /** One OK button (3). */
    public static AlertDialog createDialog(Context context, String message, DialogCallback callback) {
        // Cancelable, so back reports 1 even though no cancel button is shown.
        return build(context, message, null, context.getString(R.string.confirm), callback, true);
    }

    /** One OK button (3). */
    public static AlertDialog createMessageDialog(Context context, String message, DialogCallback callback) {
        // Same dialog as createDialog.
        return build(context, message, null, context.getString(R.string.confirm), callback, true);
    }

    /** One OK button (3). */
    public static AlertDialog createAlertDialog(Context context, String message, DialogCallback callback) {
        // Same dialog as createDialog.
        return build(context, message, null, context.getString(R.string.confirm), callback, true);
    }

    /** Cancel (1) and confirm (3). */
    public static AlertDialog createCallbackDialog(Context context, String message, DialogCallback callback) {
        // Stock cancel and confirm labels, cancelable.
        return createButtonDialog(context, message, R.string.cancel, R.string.confirm, callback);
    }

    /** Cancel (1) and confirm (3). */
    public static AlertDialog createConfirmDialog(Context context, String message, DialogCallback callback) {
        // Same dialog as createCallbackDialog.
        return createButtonDialog(context, message, R.string.cancel, R.string.confirm, callback);
    }

    /** Cancel (1) and confirm (3) with the given labels; back does nothing unless cancelable. */
    public static AlertDialog createConfirmDialog(Context context, String message, int cancelResId,
                                                  int confirmResId, DialogCallback callback,
                                                  boolean cancelable) {
        // With cancelable false, back neither closes the dialog nor reports anything; the buttons
        // are the only way out.
        return build(context, message, context.getString(cancelResId),
                context.getString(confirmResId), callback, cancelable);
    }

    /** Cancel (1) and confirm (3) with the given labels. */
    public static AlertDialog createButtonDialog(Context context, String message, int cancelResId,
                                                 int confirmResId, DialogCallback callback) {
        // Always cancelable; use the createConfirmDialog overload with a flag to block back.
        return build(context, message, context.getString(cancelResId),
                context.getString(confirmResId), callback, true);
    }

    /** Rows report 2 with the row index. */
    public static ListDialog createListDialog(Context context, String title,
                                              List<ListDialog.ListDialogItem> items,
                                              DialogCallback callback) {
        // The ListDialog wires its own row and cancel listeners; build is not involved.
        return new ListDialog(context, title, items, callback);
    }

    public static LoadingDialog createLoadingDialog(Context context, boolean cancelable) {
        // No callback is taken, so closing the loading dialog, by back or by dismiss, reports
        // nothing.
        return new LoadingDialog(context, cancelable);
    }
}
