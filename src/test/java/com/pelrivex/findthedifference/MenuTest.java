/*
 * Robolectric tests of the menu screen: each opens ActivityMenu through launch, clicks one view
 * and checks MyApplication's fields, the buttons' label bitmaps and the intents the menu asked to
 * start. launch first checks the manifest's launcher intent, so a manifest that launches another
 * screen fails every test; PlayTest also calls it. Later launches within one test share the same
 * MyApplication, which is how the sound setting is checked across launches.
 */
package com.pelrivex.findthedifference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Store details address without the package; each test appends the package it expects in the
     * intent data.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    static ActivityMenu launch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityMenu.class.getName(), launcher.getComponent().getClassName());
        // setup() drives create, start and resume, so the buttons have their labels and click
        // listeners when it returns.
        return Robolectric.buildActivity(ActivityMenu.class, launcher).setup().get();
    }

    private static Bitmap label(ImageView button) {
        // Throws ClassCastException if a label was set as anything but a BitmapDrawable.
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    private static Intent started(ActivityMenu menu) {
        // Takes the intent off Robolectric's queue, so a second call gets the next one, or null
        // when none is left.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void startsOnTheMenuWithItsSettingsAndConnectivityChecker() {
        ActivityMenu menu = launch();
        MyApplication app = (MyApplication) menu.getApplication();

        assertNotNull(app.prefs);
        // Expects the test environment's default network to count as connected.
        assertTrue(app.connectivityChecker.isConnected());
        assertTrue(app.soundEnabled);
        for (ImageView button : new ImageView[] {menu.playButton, menu.soundButton, menu.rateButton, menu.shareButton}) {
            // A width above zero shows each button got a real bitmap label.
            assertTrue(label(button).getWidth() > 0);
        }
        assertEquals(menu.getString(R.string.str_try_app), menu.tryAppView.getText().toString());
        // getAnimation stays null unless an animation was set on the view, so the text must be
        // animated once the menu starts.
        assertNotNull(menu.tryAppView.getAnimation());
    }

    @Test
    public void playOpensTheLevels() {
        ActivityMenu menu = launch();
        menu.playButton.performClick();
        assertEquals(ActivityLevels.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void soundSwitchesRelabelsAndIsKeptAcrossLaunches() {
        ActivityMenu menu = launch();
        Bitmap onLabel = label(menu.soundButton);

        menu.soundButton.performClick();
        MyApplication app = (MyApplication) menu.getApplication();
        assertFalse(app.soundEnabled);
        Bitmap offLabel = label(menu.soundButton);
        assertFalse(offLabel.sameAs(onLabel));

        // With the flag put back to true by hand, the relaunch can make it false only by reading
        // the saved setting.
        app.soundEnabled = true;
        ActivityMenu relaunched = launch();
        assertFalse(app.soundEnabled);
        assertTrue(label(relaunched.soundButton).sameAs(offLabel));

        relaunched.soundButton.performClick();
        assertTrue(app.soundEnabled);
        // The default false makes this pass only if the click saved SOUND as true.
        assertTrue(app.prefs.getBoolean("SOUND", false));
        assertTrue(label(relaunched.soundButton).sameAs(onLabel));
    }

    @Test
    public void rateUsOpensTheStorePage() {
        ActivityMenu menu = launch();
        menu.rateButton.performClick();
        Intent intent = started(menu);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + "com.pelrivex.findthedifference", intent.getDataString());
    }

    @Test
    public void shareOpensAChooserWithTheTextAndStoreAddress() {
        ActivityMenu menu = launch();
        menu.shareButton.performClick();
        Intent chooser = started(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(menu.getString(R.string.str_share_via), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is str_share followed at once by the store address, with no separator
        // added.
        assertEquals(menu.getString(R.string.str_share) + STORE + "com.pelrivex.findthedifference",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tryAppAsksFirstAndOnlyYesOpensTheOtherApp() {
        ActivityMenu menu = launch();

        menu.tryAppView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the dialog's dismissal; No must start nothing.
        assertFalse(dialog.isShowing());
        assertNull(started(menu));

        menu.tryAppView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(menu);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + "com.example.findthefrog", intent.getDataString());
    }
}
