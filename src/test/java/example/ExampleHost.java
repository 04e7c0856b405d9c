/*
 * A usage demo. It passes the app and task URLs, read from the app.url and task.url system
 * properties or their local defaults, to the two entry points and then waits for their dialogs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.brasarel.project.ApkEditorLoader;
import com.ixtabex.apkeditorloader.OfficerTaskPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host app's part: an Activity calls both entry points, then prints each dialog shown.
 * Run it with mvn -q test -Dtest=ExampleHost -Dtask.url=http://127.0.0.1:8000/task.json
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkEditorLoader.load(activity, System.getProperty("app.url", "https://example.com/app.apk"));
        OfficerTaskPlugin.show(activity, System.getProperty("task.url", "http://127.0.0.1:8000/task.json"));
        // Stops once two dialogs are shown or five seconds pass. The task dialog only comes after
        // its background request, and idling the main looper lets the posted callback run.
        for (long end = System.currentTimeMillis() + 5000;
             ShadowDialog.getShownDialogs().size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The cast relies on every shown dialog being an AlertDialog.
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println(shown.getTitle() + ": " + shown.getMessage());
        }
    }
}
