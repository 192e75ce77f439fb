/*
 * Robolectric tests that play the game end to end against a LevelsServer on a free local port,
 * whose list address each test puts in the levels.url system property. Screens are reached as a
 * user does: Play on the menu starts ActivityLevels, a tile starts MainActivityGame with a LEVEL
 * extra, and each activity is built from the intent the previous one started. Differences are
 * found by scanning the game's bmp5 for pure red, and taps go to v4 as touch events.
 */
package com.pelrivex.findthedifference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import levels.LevelsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private LevelsServer server;
    private ActivityController<ActivityLevels> levelsController;

    @Before
    public void startLevelsServer() throws Exception {
        // Port 0 takes any free port, so the address must be read back through url().
        server = new LevelsServer(0, LevelsServer.ART);
        // Set before any screen opens; stopLevelsServer clears it so no later test reaches a
        // stopped server.
        System.setProperty("levels.url", server.url());
        // Gives every media source a 100 ms duration and no preparation delay, so the click, tap
        // and hint players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopLevelsServer() {
        server.stop();
        System.clearProperty("levels.url");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each running 10 ms of looper time and sleeping 10 ms of real time, so
        // a wait gives up after at least five real seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets other threads, such as the server's, make progress; idling the
            // looper alone doesn't wait for them.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Play on the menu, then the levels screen that it starts, with its first download done. */
    private ActivityLevels openLevels() throws InterruptedException {
        ActivityMenu menu = MenuTest.launch();
        menu.playButton.performClick();
        // The exact intent the menu started is used, so its extras reach ActivityLevels; the
        // controller is kept for the lifecycle steps in
        // comingBackFromTheGameRepaintsTheSolvedTiles.
        levelsController = Robolectric.buildActivity(ActivityLevels.class, shadowOf(menu).getNextStartedActivity()).setup();
        ActivityLevels levels = levelsController.get();
        // Ends when the tiles exist or when the latest dialog is not a ProgressDialog, such as the
        // error dialog; null also ends it, as null is no ProgressDialog.
        await(() -> levels.levelViews != null || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return levels;
    }

    /** A tile's click on the levels screen, then the game that it starts, before its level loads. */
    private MainActivityGame startGame(int level) throws InterruptedException {
        ActivityLevels levels = openLevels();
        levels.levelViews[level - 1].performClick();
        return Robolectric.buildActivity(MainActivityGame.class, shadowOf(levels).getNextStartedActivity()).setup().get();
    }

    private static void awaitLevel(MainActivityGame game) throws InterruptedException {
        // Waits for bmp5, which unfoundDifference scans, and for bmp1Pre and bmp2Pre, which the
        // tests read as the images fetched ahead.
        await(() -> game.bmp5 != null && game.bmp1Pre != null && game.bmp2Pre != null);
    }

    /** The game that a tile's click starts, with the level shown. */
    private MainActivityGame openGame(int level) throws InterruptedException {
        MainActivityGame game = startGame(level);
        awaitLevel(game);
        return game;
    }

    private static void tap(MainActivityGame game, Point at) {
        // Only an ACTION_DOWN is sent, with no matching up, so the game must act on the down
        // alone.
        game.v4.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
    }

    private static Point unfoundDifference(MainActivityGame game) {
        for (int x = 0; x < game.bmp5.getWidth(); x++) {
            for (int y = 0; y < game.bmp5.getHeight(); y++) {
                // Only exact opaque red counts, and a found difference must stop being red in
                // bmp5, or solve and unfoundDifference would find it again.
                if (game.bmp5.getPixel(x, y) == Color.RED) {
                    return new Point(x, y);
                }
            }
        }
        // null when no red is left; tap would then throw a NullPointerException.
        return null;
    }

    /** Taps the level's five differences; the last loads the next level. */
    private static void solve(MainActivityGame game) {
        // Exactly five taps; a level with another number of differences would stay unsolved or
        // hand tap a null point.
        for (int found = 0; found < 5; found++) {
            tap(game, unfoundDifference(game));
        }
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The red of the plain original shown, of a level in stubs/levels/art, within JPEG's error. */
    private static void assertLevelShown(MainActivityGame game, int red) {
        Bitmap original = shown(game.v2);
        // Reads the center pixel's red channel with a tolerance of 8 either way: 0x90 accepts 0x88
        // to 0x98.
        assertEquals(red, Color.red(original.getPixel(original.getWidth() / 2, original.getHeight() / 2)), 8);
    }

    private static boolean shows(View tile, int drawable) {
        // Compares constant states, which drawables loaded from one resource share, rather than
        // the Drawable objects, which differ per load.
        return tile.getBackground().getConstantState().equals(tile.getContext().getDrawable(drawable).getConstantState());
    }

    private static AlertDialog dialogSaying(Context context, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling afterwards runs what the click posted, such as the dialog's dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void disconnect(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void levelsAreDownloadedAndShownFourTilesARow() throws Exception {
        File art = Files.createTempDirectory("levels").toFile();
        for (int level = 1; level <= 5; level++) {
            // Five copies of level 1's original named 1 to 5; the list is built from the originals
            // only, so no overlays are needed.
            Files.copy(new File(LevelsServer.ART, "1_a.jpg").toPath(), new File(art, level + "_a.jpg").toPath());
        }
        server.stop();
        server = new LevelsServer(0, art);
        // The new server has another port, so the property must be set again.
        System.setProperty("levels.url", server.url());
        ((MyApplication) RuntimeEnvironment.getApplication()).markLevelSolved(2);

        ActivityLevels levels = openLevels();

        // A level's address is the list address without its file name, then the level number, as
        // base + "1".
        String base = server.url().replace("getfdlevels.php", "");
        assertEquals(5, levels.app.levelFiles.size());
        assertEquals(base + "1", levels.app.levelFiles.get(0));
        assertEquals(base + "5", levels.app.levelFiles.get(4));
        ViewGroup rows = (ViewGroup) levels.scrollView.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals(4, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
        TextView fifth = (TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals("5", fifth.getText().toString());
        // Level 2, marked solved before opening, shows difffound; level 1 does not.
        assertTrue(shows(levels.levelViews[1], R.drawable.difffound));
        assertTrue(shows(levels.levelViews[0], R.drawable.diffnotfound));
    }

    @Test
    public void levelsWithoutServerOrConnectionShowTheCheckAndOkCloses() throws Exception {
        server.stop();
        ActivityLevels serverDown = openLevels();
        // A stopped server and no network both bring the same check dialog, whose neutral button
        // finishes the activity.
        press(dialogSaying(serverDown, R.string.str_chk_internet), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(serverDown.isFinishing());

        disconnect(serverDown);
        ActivityLevels offline = openLevels();
        press(dialogSaying(offline, R.string.str_chk_internet), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aTileClickPlaysTheClickWhenSoundIsOnAndOpensThatLevel() throws Exception {
        ActivityLevels levels = openLevels();

        levels.levelViews[1].performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(levels.clickPlayer).getState());
        Intent game = shadowOf(levels).getNextStartedActivity();
        assertEquals(MainActivityGame.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("LEVEL", 0));

        MediaPlayer played = levels.clickPlayer;
        levels.app.soundEnabled = false;
        levels.levelViews[2].performClick();
        // The same player object: with sound off the click neither plays nor replaces clickPlayer.
        assertSame(played, levels.clickPlayer);
        assertEquals(3, shadowOf(levels).getNextStartedActivity().getIntExtra("LEVEL", 0));

        disconnect(levels);
        levels.levelViews[0].performClick();
        dialogSaying(levels, R.string.str_chk_internet);
        assertNull(shadowOf(levels).getNextStartedActivity());
    }

    @Test
    public void comingBackFromTheGameRepaintsTheSolvedTiles() throws Exception {
        MainActivityGame game = openGame(3);
        solve(game);
        // Solving doesn't repaint the tile by itself; only the pause, stop, restart and resume
        // below do.
        assertTrue(shows(levelsController.get().levelViews[2], R.drawable.diffnotfound));

        levelsController.pause().stop().restart().resume();
        assertTrue(shows(levelsController.get().levelViews[2], R.drawable.difffound));
        assertTrue(shows(levelsController.get().levelViews[0], R.drawable.diffnotfound));
    }

    @Test
    public void theLevelsTwoImagesAreShownAndTheNextLevelsFetchedAhead() throws Exception {
        MainActivityGame game = startGame(1);
        // Cancels the dialog shown while loading so the tap below reaches a game whose level isn't
        // loaded yet.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        tap(game, new Point(1, 1));
        // A tap before the level loads doesn't count as a miss.
        assertEquals(0, game.tapWrongCount);
        awaitLevel(game);

        assertLevelShown(game, 0x90);
        assertSame(shown(game.v2), shown(game.v1));
        assertEquals(Color.TRANSPARENT, shown(game.v4).getPixel(0, 0));
        assertNotNull(unfoundDifference(game));
        assertEquals(0xA5, Color.red(game.bmp1Pre.getPixel(0, 0)), 8);
    }

    @Test
    public void aTapOnADifferenceRingsAndCountsItOnceOnly() throws Exception {
        MainActivityGame game = openGame(1);
        Point difference = unfoundDifference(game);
        // A point ringSize / 2 - 2 pixels below the difference, e.g. 18 for a ring size of 40,
        // near the lower edge of the ring drawn around it.
        int before = game.bmp1.getPixel(difference.x, difference.y + game.ringSize / 2 - 2);

        tap(game, difference);
        assertEquals(1, game.foundCount);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.mediaTap).getState());
        assertSame(game.bmp1, shown(game.v1));
        assertSame(game.bmp2, shown(game.v4));
        assertNotEquals(before, game.bmp1.getPixel(difference.x, difference.y + game.ringSize / 2 - 2));

        // The same spot again is a miss: it is no longer red, so foundCount stays 1, tapWrongCount
        // rises and the hint toast shows.
        tap(game, difference);
        assertEquals(1, game.foundCount);
        assertEquals(1, game.tapWrongCount);
        assertEquals(game.getString(R.string.str_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFifthDifferenceCompletesTheLevelAndTheNextOneLoads() throws Exception {
        MainActivityGame game = openGame(3);
        Bitmap fetchedAhead = game.bmp1Pre;

        solve(game);
        assertEquals(game.getString(R.string.str_level_complete, 5), ShadowToast.getTextOfLatestToast());
        assertEquals("Y", game.app.getLevelStatus(3));
        // levelNum is already 1 while the images still swap in afterwards, as the await below
        // shows.
        assertEquals(1, game.levelNum);
        await(() -> game.foundCount == 0);
        assertSame(fetchedAhead, shown(game.v2));
        assertLevelShown(game, 0x90);

        await(() -> game.bmp1Pre != null && game.bmp2Pre != null);
        // With the prefetched image dropped, the next level must still arrive and show its own
        // art, 0xA5, without being marked solved.
        game.bmp1Pre = null;
        solve(game);
        assertEquals("Y", game.app.getLevelStatus(1));
        assertEquals("N", game.app.getLevelStatus(2));
        // Both conditions are needed: a new level counts as shown only once its map has red again.
        await(() -> game.foundCount == 0 && unfoundDifference(game) != null);
        assertLevelShown(game, 0xA5);
    }

    @Test
    public void everyFifthMissAsksToHelpAndYesCirclesADifference() throws Exception {
        MainActivityGame game = openGame(1);
        Point miss = new Point(1, 1);
        Bitmap original = shown(game.v1);

        tap(game, miss);
        assertEquals(game.getString(R.string.str_hint), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            tap(game, miss);
        }
        // The fifth miss asks for help instead of showing only the toast.
        press(dialogSaying(game, R.string.str_ask_help), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertSame(original, shown(game.v1));
        // No leaves the image as it was and plays no hint sound.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.mediaHint).getState());

        // Five more misses make ten, and the dialog comes back.
        for (int i = 0; i < 5; i++) {
            tap(game, miss);
        }
        press(dialogSaying(game, R.string.str_ask_help), DialogInterface.BUTTON_POSITIVE);
        // Yes shows other bitmaps, neither the original nor bmp1 and bmp2, without counting a
        // difference as found.
        assertNotSame(original, shown(game.v1));
        assertNotSame(game.bmp1, shown(game.v1));
        assertNotSame(game.bmp2, shown(game.v4));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.mediaHint).getState());
        assertEquals(0, game.foundCount);

        // Three seconds of looper time bring bmp1 and bmp2 back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(game.bmp1, shown(game.v1));
        assertSame(game.bmp2, shown(game.v4));
    }

    @Test
    public void aLevelWhoseImagesCantBeHadShowsTheCheckAndOkClosesTheGame() throws Exception {
        ActivityLevels levels = openLevels();
        levels.levelViews[0].performClick();
        Intent level = shadowOf(levels).getNextStartedActivity();
        // Stopped after the tile has started the game, so only the game's own download fails.
        server.stop();

        MainActivityGame game = Robolectric.buildActivity(MainActivityGame.class, level).setup().get();
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        press(dialogSaying(game, R.string.str_chk_internet), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(game.isFinishing());

        disconnect(game);
        MainActivityGame offline = Robolectric.buildActivity(MainActivityGame.class, level).setup().get();
        // Offline, the dialog is checked right after setup with no wait.
        press(dialogSaying(offline, R.string.str_chk_internet), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offline.isFinishing());
    }
}
