/*
 * Runs one database step for FreeOutCalls off the main thread, then updates its screen. The code
 * and an optional picked item decide the work. With an item, LIST deletes the number from the
 * exclude store and marks its calls included, while CONTACTS or RECENT insert it and mark its
 * calls excluded. LIST, or any code with an item, then returns the free-number list. Without an
 * item, CONTACTS or RECENT load candidates, and onPostExecute opens a pick dialog whose listener
 * starts a new task carrying the picked item.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.TreeMap;

import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactPickListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallExcludeDao;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DialogFactory;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * The loads of FreeOutCalls. LIST shows the free numbers, each with a remove button; CONTACTS and
 * RECENT open a pick dialog of the contacts or of the numbers called. With a picked item, LIST
 * removes that number and the other codes add it; the list is shown again afterwards. A free
 * number's calls are marked excluded (25) and count again (13) once it is removed.
 */
class LoadCallsTask extends AsyncTask<Void, Void, ArrayList> implements ContactPickListener {
    static final int LIST = 3;
    static final int CONTACTS = 4;
    static final int RECENT = 5;

    final FreeOutCalls activity;
    private final int code;
    private final NameValue item;

    LoadCallsTask(FreeOutCalls activity, int code) {
        this(activity, code, null);
    }

    LoadCallsTask(FreeOutCalls activity, int code, NameValue item) {
        this.activity = activity;
        this.code = code;
        this.item = item;
    }

    /**
     * True for LIST, and for any code once an item was applied, so after adding from a dialog the
     * list reappears instead of a new dialog; CONTACTS with an item gives true, CONTACTS without
     * one false.
     */
    private boolean showsList() {
        return this.code == LIST || this.item != null;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        CallExcludeDao excludeDao = new CallExcludeDao(this.activity);
        CallOutgoingDatabase calls = new CallOutgoingDatabase(this.activity);
        try {
            excludeDao.open();
            calls.open();
            if (this.item != null && this.code == LIST) {
                excludeDao.deleteNumber(this.item.getValue());
                calls.markNumberAsIncluded(this.item.getValue());
            } else if (this.item != null && excludeDao.insertNumber(this.item)) {
                calls.markNumberAsExcluded(this.item.getValue());
            }
            if (showsList()) {
                TreeMap numbers = excludeDao.getExcludedNamesAndNumbers();
                // The activity keeps the number map together with the list rows built from it.
                this.activity.itemMap = numbers;
                return calls.toRecordList(numbers);
            }
            if (this.code == CONTACTS) {
                ArrayList contacts = calls.getAllContacts();
                ((MojoAppClass) this.activity.getApplicationContext()).setContacts(contacts);
                return contacts;
            }
            return calls.getRecentContacts();
        } catch (Exception e) {
            Logger.logError("LoadCallsTask", "-doInBackground " + e.getLocalizedMessage());
            // A null result goes on to onPostExecute; for the list path, ContactAdapter then shows
            // no rows.
            return null;
        } finally {
            // Both stores are closed here whether the steps above succeeded, returned early or
            // threw.
            excludeDao.close();
            calls.close();
        }
    }

    @Override
    protected void onPostExecute(ArrayList list) {
        if (showsList()) {
            this.activity.itemList = list;
            this.activity.adapter = new ContactAdapter(this.activity, list, true, this);
            this.activity.recyclerView.setAdapter(this.activity.adapter);
            return;
        }
        // Any dialog still open is closed before the activity's dialog field is replaced.
        this.activity.dismissDialog();
        this.activity.dialogFactory = new DialogFactory(this.activity);
        if (this.code == CONTACTS) {
            // The listener is the activity's ContactsListener or RecentContactsListener, which
            // carries CONTACTS or RECENT into the next task together with the picked entry.
            this.activity.dialog = this.activity.dialogFactory.buildListDialog("Contacts", list, this.activity.contactsListener);
        } else {
            this.activity.dialog = this.activity.dialogFactory.buildListDialog("Recent calls", list, this.activity.recentListener);
        }
        this.activity.dialog.show();
    }

    /** A remove button of the list was pressed. */
    @Override
    public void onContactPicked(NameValue picked) {
        // Passes LIST and the pressed row's entry to loadContact, which takes the remove path: the
        // number is deleted and the list shown again.
        this.activity.loadContact(LIST, picked);
    }
}
