package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds a question dialog with a Yes and a Cancel button that both report to one callback.
 */
public class ExitDialogBuilder {

    private final Context context;

    public ExitDialogBuilder(Context context) {
        this.context = context;
    }

    public Dialog build(String title, String message, String yes, String no, DialogInterface.OnClickListener callback) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, callback).setNegativeButton(no, callback).setCancelable(false).create();
    }
}
