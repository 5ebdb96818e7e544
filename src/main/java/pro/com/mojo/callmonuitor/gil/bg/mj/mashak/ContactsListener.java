package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

/**
 * Adds the number picked in the contacts dialog to the free numbers.
 */
class ContactsListener extends RecentContactsListener {

    ContactsListener(FreeOutCalls activity) {
        super(activity, LoadCallsTask.CONTACTS);
    }
}
