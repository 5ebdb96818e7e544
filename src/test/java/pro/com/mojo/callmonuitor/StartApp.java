/*
 * Runs the app outside a device as the launcher would, printing each screen's visible texts and
 * saving a PNG of each screen under target. start opens MapuHomeUI and, if home started another
 * activity (the plan screen on the first run), opens that one with the same intent. Native
 * graphics mode and the fixed 360x640 dp xhdpi qualifier make the drawing produce real pixels at a
 * fixed size.
 */
package pro.com.mojo.callmonuitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.MapuHomeUI;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: MapuHomeUI through the real manifest, and the screen it
 * opens on the first run. Prints each screen's texts and writes it to target/NAME.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window; without it the decor view would be 0 by 0
        // and the bitmap could not be created.
        Activity home = Robolectric.buildActivity(MapuHomeUI.class).setup().visible().get();
        show(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            // Turns the started intent back into an activity class, so any screen home opens can
            // be shown.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(screen, next).setup().visible().get());
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out pixel size, 720 by 1280 at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Prints only texts a user would see: views that are hidden or empty are skipped, but
        // their children are still visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
