/*
 * Drives OfficerTaskPlugin.show against a local HTTP server whose status and body each test sets,
 * polling the main looper until a dialog appears. The tests cover the query sent, the dialog's
 * title and page, trimmed code checking, and the cases that show nothing. They also cover how
 * IsCancel and Target shape cancelability and link handling.
 */
package com.ixtabex.apkeditorloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtabex.apkeditorloader.urlhttp.WebControl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class OfficerTaskPluginTest {
    private static final String PAGE = "https://example.com/task";
    private static final String NEXT = "https://example.com/next";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private HttpServer server;
    private String taskUrl;
    /**
     * These fields are volatile because the server's handler thread reads body and status and
     * writes query, while the test thread sets and checks them.
     */
    private volatile int status = 200;
    private volatile String body;
    private volatile String query;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build taskUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                query = exchange.getRequestURI().getQuery();
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        taskUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/task";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A task record; flags are CheckFlag, IsEnable, IsCancel and Target. */
    private static String task(String code, String flags) {
        // Plain %s fill TaskCode, Url and the four flags in order, while %1$s reuses the code for
        // the title. For example, task("8866","1100") gives the title "Task 8866" with CheckFlag
        // 1, IsEnable 1, IsCancel 0 and Target 0. Single quotes become double quotes last, which
        // avoids escaping.
        return String.format("{'Id':'7','TaskCode':'%s','Title':'Task %1$s','Url':'%s','CheckFlag':'%s','IsEnable':'%s',"
                + "'IsCancel':'%s','Target':'%s','ValidTime':'%s'}", code, PAGE, flags.charAt(0), flags.charAt(1),
                flags.charAt(2), flags.charAt(3), "2099/12/31 23:59:59").replace('\'', '"');
    }

    /** Serves body, calls show and gives the task dialog that came, or null after two seconds. */
    private AlertDialog show(String body) throws InterruptedException {
        this.body = body;
        // Counting the shown dialogs first lets dialogs left over from earlier calls in the same
        // test be ignored.
        int before = ShadowDialog.getShownDialogs().size();
        OfficerTaskPlugin.show(activity, taskUrl);
        // The request runs on a background thread. The loop idles the main looper every 20 ms
        // until the posted callback adds a dialog or two seconds pass.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getShownDialogs().size() > before) {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        return null;
    }

    private void enter(AlertDialog dialog, String code) {
        // Relies on the dialog view holding the WebControl at child 0 and a panel at child 1,
        // whose child 1 is the code field.
        ViewGroup taskView = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        ((EditText) taskView.getChildAt(1)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebControl webControl(AlertDialog dialog) {
        return (WebControl) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void taskDialogAsksForCodeUntilRightOneIsEntered() throws Exception {
        AlertDialog dialog = show(task("8866", "1100"));
        // Only the package name arrives, because taskUrl has no query of its own.
        assertEquals("packageName=" + activity.getPackageName(), query);
        assertEquals("Task 8866", shadowOf(dialog).getTitle().toString());
        assertEquals(PAGE, shadowOf(webControl(dialog)).getLastLoadedUrl());

        enter(dialog, "1234");
        assertFalse(dialog.isShowing());
        assertEquals("任务码输入错误，请重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dialog = show(task("8866", "1100"));
        assertNotNull(dialog);
        enter(dialog, "  8866 ");
        assertEquals("任务码输入正确，请继续使用本软件", ShadowToast.getTextOfLatestToast());
        // Once the right code is accepted, the same task code shows nothing again, while a new
        // code does.
        assertNull(show(task("8866", "1100")));
        assertNotNull(show(task("9900", "1100")));
    }

    @Test
    public void taskThatIsDisabledExpiredMalformedOrFailedShowsNothing() throws Exception {
        assertNull(show(task("1", "1000")));
        // Changing the year to 2000 puts ValidTime in the past.
        assertNull(show(task("1", "1100").replace("2099", "2000")));
        // A record that lacks every field but TaskCode counts as malformed.
        assertNull(show("{\"TaskCode\":\"1\"}"));
        status = 500;
        assertNull(show(task("1", "1100")));
    }

    @Test
    public void dailyTaskShowsOncePerDay() throws Exception {
        String daily = task("1", "0100");
        // With CheckFlag 0, a second show on the same day yields no dialog even after the first
        // was dismissed.
        show(daily).dismiss();
        assertNull(show(daily));
    }

    @Test
    public void isCancelAndTargetMapAsCommented() throws Exception {
        AlertDialog dialog = show(task("1", "1100"));
        assertTrue(shadowOf(dialog).isCancelable());
        WebControl web = webControl(dialog);
        // Calling the client directly stands for following a link, without any real page load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NEXT);
        assertEquals(NEXT, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.dismiss();

        dialog = show(task("1", "1111"));
        assertFalse(shadowOf(dialog).isCancelable());
        web = webControl(dialog);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NEXT);
        // With Target 1 the link leaves through ACTION_VIEW, so the view still reports the task
        // page as its last load.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(NEXT, intent.getDataString());
    }
}
