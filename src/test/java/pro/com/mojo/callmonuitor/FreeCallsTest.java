/*
 * Drives the FreeOutCalls screen against a Device that holds contacts and outgoing calls. Each
 * pick presses an add button, checks the dialog title, clicks the entry whose label matches and
 * reads back the list rows. The first test checks that adding or removing a free number changes
 * the stored call minutes. The second fills the exclude table directly with a number that has no
 * name.
 */
package pro.com.mojo.callmonuitor;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallExcludeDao;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.FreeOutCalls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pro.com.mojo.callmonuitor.Device.DAY;
import static pro.com.mojo.callmonuitor.Device.app;
import static pro.com.mojo.callmonuitor.Device.idle;
import static pro.com.mojo.callmonuitor.Device.text;

/** Free outgoing calls, added from recent calls or contacts and removed again. */
@RunWith(RobolectricTestRunner.class)
public class FreeCallsTest {

    /**
     * Returns the list as text after the pick, so one assertion covers both the dialog step and
     * the rows it produced.
     */
    private static String pick(FreeOutCalls screen, int button, String title, String item) {
        screen.findViewById(button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        CharSequence[] items = shadowOf(dialog).getItems();
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(item));
        idle();
        return listed(screen);
    }

    private static String listed(FreeOutCalls screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.EX_recycle_view);
        // The RecyclerView creates row views only during layout, so it is measured and laid out
        // first; only rows that fit in the 1000 by 2000 area become children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reads as name, space, value and semicolon, for example "Bob 5550200;".
            rows.append(text(list.getChildAt(i), R.id.row_name)).append(' ').append(text(list.getChildAt(i), R.id.row_value)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void addFromRecentCallsAndContactsThenRemove() {
        new Device().contact("Alice", "555-0100").contact("Carol", "5550300")
                .call("5550100", "Alice", 2 * DAY, 120)
                .call("5550200", "Bob", DAY, 600);
        // A reset day five days back puts both calls inside the plan: 120 s is 2 minutes and 600 s
        // is 10, so 12 minutes are stored.
        Device.plan(Device.dayOf(System.currentTimeMillis() - 5 * DAY), 100, 50, 1000);
        assertEquals(12, Device.storedCallMinutes());
        FreeOutCalls screen = Robolectric.buildActivity(FreeOutCalls.class).setup().visible().get();
        idle();
        // No free numbers yet, so the list is empty.
        assertEquals("", listed(screen));

        // Freeing Bob's number takes his 10 minutes out of the store and leaves Alice's 2.
        assertEquals("Bob 5550200;", pick(screen, R.id.EX_add_fromRecentContactsBtn, "Recent calls", "Bob / 5550200"));
        assertEquals(2, Device.storedCallMinutes());
        // Alice's contact number 555-0100 is offered as 5550100, the same as her call, so her 2
        // minutes go too.
        assertEquals("Alice 5550100;Bob 5550200;", pick(screen, R.id.EX_add_fromContactsBtn, "Contacts", "Alice / 5550100"));
        assertEquals(0, Device.storedCallMinutes());

        // Listed already: the table refuses it and nothing changes.
        assertEquals("Alice 5550100;Bob 5550200;", pick(screen, R.id.EX_add_fromContactsBtn, "Contacts", "Alice / 5550100"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.EX_recycle_view);
        // Row 1 is Bob; removing him puts his 10 minutes back into the store.
        list.getChildAt(1).findViewById(R.id.row_remove).performClick();
        idle();
        assertEquals("Alice 5550100;", listed(screen));
        assertEquals(10, Device.storedCallMinutes());
    }

    @Test
    public void aNumberExcludedWithoutANameIsListedUnderItsNumber() {
        // Built only to register the providers; it adds no calls or contacts.
        new Device();
        CallExcludeDao excluded = new CallExcludeDao(app());
        excluded.open();
        NameValue number = new NameValue();
        number.setValue("5550300");
        excluded.insertNumber(number);
        excluded.close();
        FreeOutCalls screen = Robolectric.buildActivity(FreeOutCalls.class).setup().visible().get();
        idle();
        // Without a name, the row shows the number in both places.
        assertEquals("5550300 5550300;", listed(screen));
    }
}
