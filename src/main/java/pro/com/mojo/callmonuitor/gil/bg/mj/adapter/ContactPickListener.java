package pro.com.mojo.callmonuitor.gil.bg.mj.adapter;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;

/**
 * Told of the entry the user picked in a list dialog or chose to remove from a list.
 */
public interface ContactPickListener {

    void onContactPicked(NameValue item);
}
