/*
 * Checks ApkEditorLoader under Robolectric. load shows a non-cancelable prompt: its positive
 * button opens the URL, and its negative button raises a second non-cancelable prompt that can
 * open the URL or just close. checkApkExist is true only for a package registered with the shadow
 * package manager.
 */
package com.brasarel.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApkEditorLoaderTest {
    private static final String URL = "https://example.com/app.apk";

    /**
     * JUnit makes a new test instance per method, so every test starts with a fresh Activity and
     * an empty started-activity queue.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Clicks, then drains the main looper so posted dialog work runs. Returns the dialog shown
     * last, which is the new one if the click opened another.
     */
    private AlertDialog click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loadShowsPromptWhoseButtonsOpenUrlOrSecondPrompt() {
        ApkEditorLoader.load(activity, URL);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());

        click(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertFalse(prompt.isShowing());

        // A fresh load is needed because the first prompt was dismissed by its positive click.
        ApkEditorLoader.load(activity, URL);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog second = click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertNotSame(prompt, second);
        assertFalse(prompt.isShowing());
        assertFalse(shadowOf(second).isCancelable());
        // The negative button of the first prompt starts nothing by itself; only the second prompt
        // can open the URL.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(second, AlertDialog.BUTTON_POSITIVE);
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());

        ApkEditorLoader.load(activity, URL);
        second = click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining on both prompts closes the second one without starting any activity.
        click(second, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(second.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkApkExistFindsOnlyInstalledPackages() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(ApkEditorLoader.checkApkExist(activity, "com.example.installed"));
        assertFalse(ApkEditorLoader.checkApkExist(activity, "com.example.unknown"));
        // Empty and null package names both have to give false rather than throw.
        assertFalse(ApkEditorLoader.checkApkExist(activity, ""));
        assertFalse(ApkEditorLoader.checkApkExist(activity, null));
    }
}
