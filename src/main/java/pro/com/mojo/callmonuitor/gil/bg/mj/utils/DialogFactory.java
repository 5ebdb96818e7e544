package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactPickListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;

/**
 * Builds the dialogs that let the user pick one entry of a list.
 */
public class DialogFactory {

    private final Context context;

    public DialogFactory(Context context) {
        this.context = context;
    }

    /** A dialog listing each entry as "name / number"; picking one hands it to the listener. */
    public Dialog buildListDialog(String title, final ArrayList list, final ContactPickListener listener) {
        final ArrayList entries = list == null ? new ArrayList() : list;
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            NameValue entry = (NameValue) entries.get(i);
            labels[i] = entry.getName() + " / " + entry.getValue();
        }
        return new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onContactPicked((NameValue) entries.get(which));
            }
        }).create();
    }
}
