/*
 * Handles an entry picked in a FreeOutCalls pick dialog: it closes the dialog and calls
 * loadContact with the stored load code and that entry. The one-argument constructor uses RECENT,
 * and ContactsListener passes CONTACTS. Either code with an item makes LoadCallsTask add the
 * number and show the list.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactPickListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;

/**
 * Adds the number picked in the recent-calls dialog to the free numbers.
 */
class RecentContactsListener implements ContactPickListener {
    final FreeOutCalls activity;
    private final int loadCode;

    RecentContactsListener(FreeOutCalls activity) {
        this(activity, LoadCallsTask.RECENT);
    }

    RecentContactsListener(FreeOutCalls activity, int loadCode) {
        this.activity = activity;
        this.loadCode = loadCode;
    }

    @Override
    public void onContactPicked(NameValue item) {
        this.activity.dismissDialog();
        this.activity.loadContact(this.loadCode, item);
    }
}
