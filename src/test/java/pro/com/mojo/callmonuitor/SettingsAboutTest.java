/*
 * Covers the settings screen's toggles and the About and credits screens, through Robolectric
 * activities whose views are clicked like a user would. Toggle clicks are expected to write to
 * UserPrefs straight away, and a fresh SettingUI must read them back. The round-off test connects
 * the two screens: the settings toggle sets the app's reload flag, and the home screen, resumed
 * afterwards, recounts its minutes. findText searches the whole window, so a message can be found
 * wherever the screen shows it.
 */
package pro.com.mojo.callmonuitor;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.AboutUsUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.CreditsUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.MapuHomeUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.SettingUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.com.mojo.callmonuitor.Device.DAY;
import static pro.com.mojo.callmonuitor.Device.app;
import static pro.com.mojo.callmonuitor.Device.idle;
import static pro.com.mojo.callmonuitor.Device.text;

/** The settings toggles and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    /**
     * Reads a toggle's state from the view, which reflects what the screen loaded from the
     * preferences.
     */
    private static boolean checked(SettingUI screen, int id) {
        return ((ToggleButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void togglesAreStoredAndShownAgainOnReopen() {
        SettingUI screen = Robolectric.buildActivity(SettingUI.class).setup().get();
        // Notifications start switched on when nothing has been stored yet.
        assertTrue(checked(screen, R.id.s_notify_toggleBtn));
        screen.findViewById(R.id.s_notify_toggleBtn).performClick();
        screen.findViewById(R.id.s_msg_data_connection_toggleBtn).performClick();
        assertFalse(UserPrefs.isNotifyFg(app()));
        assertTrue(UserPrefs.isDataMsg(app()));

        // Tapping the round-off label shows an explanation; idle lets the dialog or view appear
        // before the search.
        screen.findViewById(R.id.s_min_roundoff_label).performClick();
        idle();
        assertTrue(findText(screen.getWindow().getDecorView(), app().getString(R.string.settings_roundoff_info)));

        SettingUI reopened = Robolectric.buildActivity(SettingUI.class).setup().get();
        assertFalse(checked(reopened, R.id.s_notify_toggleBtn));
        assertTrue(checked(reopened, R.id.s_msg_data_connection_toggleBtn));
        // Only the label was tapped, so the round-off toggle itself must still be off after
        // reopening.
        assertFalse(checked(reopened, R.id.s_min_roundoff_toggleBtn));
    }

    /**
     * Walks the view tree depth first and stops at the first TextView whose text equals the
     * string; contentEquals compares styled text by its characters.
     */
    private static boolean findText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (findText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void roundOffSumsTheSecondsOfTheHomeMinutes() {
        // Two 61 s calls: each rounds to 2 minutes for a total of 4, while their summed 122 s
        // rounds to 3.
        new Device().call("5550100", "Alice", DAY, 61).call("5550100", "Alice", 2 * DAY, 61);
        Device.plan(Device.dayOf(System.currentTimeMillis() - 5 * DAY), 100, 50, 1000);
        ActivityController<MapuHomeUI> home = Robolectric.buildActivity(MapuHomeUI.class).setup();
        idle();
        assertEquals("4min", text(home.get(), R.id.mapu_call_status_TxtVw));

        // Turning the round-off toggle on must both store the choice and flag the home screen for
        // a call reload.
        Robolectric.buildActivity(SettingUI.class).setup().get().findViewById(R.id.s_min_roundoff_toggleBtn).performClick();
        assertTrue(UserPrefs.isSecFg(app()));
        assertTrue(app().isCallReloadNeeded());
        // The resume picks up the flag, and home recomputes the minutes from the summed seconds.
        home.pause().resume();
        idle();
        assertEquals("3min", text(home.get(), R.id.mapu_call_status_TxtVw));
    }

    @Test
    public void aboutSharesTheStoreLinkAndOpensCredits() {
        SettingUI settings = Robolectric.buildActivity(SettingUI.class).setup().get();
        settings.findViewById(R.id.toolbar_fab1).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsUI.class.getName(), about.getComponent().getClassName());

        AboutUsUI screen = Robolectric.buildActivity(AboutUsUI.class, about).setup().get();
        // The version label is expected to read 1.3.
        assertEquals("1.3", text(screen, R.id.about_apk_value));
        screen.findViewById(R.id.about_share_label).performClick();
        // Share wraps its send intent in a chooser, so the link is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=pro.com.mojo.callmonuitor", share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.about_credits_label).performClick();
        Intent credits = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreditsUI.class.getName(), credits.getComponent().getClassName());
        // Credits must open and stay open when started with the About screen's intent.
        assertFalse(Robolectric.buildActivity(CreditsUI.class, credits).setup().get().isFinishing());
    }
}
