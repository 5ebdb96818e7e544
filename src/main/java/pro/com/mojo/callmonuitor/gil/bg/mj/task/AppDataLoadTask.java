/*
 * Reads all contacts in the background and stores them in MojoAppClass. The contacts status is set
 * to CONTACTS_LOADING before the read and CONTACTS_LOADED after it, so other code can tell an
 * unfinished list from a finished one. On the main thread the listener is then told, if one was
 * given.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.task;

import android.content.Context;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * Loads the phone's contacts into MojoAppClass, with their status, and tells the listener when
 * one is given.
 */
public class AppDataLoadTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final UsageLoadListener listener;

    public AppDataLoadTask(Context context, UsageLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MojoAppClass app = (MojoAppClass) context.getApplicationContext();
        app.setContactsStatus(MojoAppClass.CONTACTS_LOADING);
        app.setContacts(new CallOutgoingDatabase(context).getAllContacts());
        app.setContactsStatus(MojoAppClass.CONTACTS_LOADED);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A null listener just skips the callback, so the task can also run as a plain preload.
        if (listener != null) {
            listener.onUsageLoaded();
        }
    }
}
