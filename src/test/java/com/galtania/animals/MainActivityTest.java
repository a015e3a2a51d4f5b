/*
 * Robolectric tests that drive MainActivity through its list of animal sounds, the toolbar share
 * action, the rating dialog shown on back press, and the pixel conversion helper. The setup
 * registers one-second media info for every raw resource and records each MediaPlayer the shadow
 * creates, so tests can fetch the newest player and move the main looper past its end. The small
 * helpers find a row by its title text, read a button's background resource, and scan the log for
 * app events the SDK writes. Assertions on the rating preference use the same key and default the
 * activity is expected to use.
 */
package com.galtania.animals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by the create listener in creation order, so the last entry is the most recently
     * created player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void launch() throws Exception {
        // The host's part: media info for each raw sound, and the SDK's event log.
        for (Field field : R.raw.class.getFields()) {
            // MediaInfo(1000, 0) gives each sound a 1000 ms duration with no preparation delay;
            // the time steps in the play tests are measured against that 1000 ms.
            ShadowMediaPlayer.addMediaInfo(source(field.getInt(null)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Debug mode with APP_EVENTS logging makes the SDK write each app event to the log that
        // eventLogged scans.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // setup() takes the activity through create, start, resume and visible, so the list rows
        // are laid out before any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listview);
    }

    /** The data source that MediaPlayer.create(context, resId) plays. */
    private static DataSource source(int resId) {
        return DataSource.toDataSource("android.resource://com.galtania.animals/" + resId);
    }

    private ViewGroup row(String title) {
        // Only rows the ListView has currently laid out are searched; this is enough because all
        // four sounds fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                return row;
            }
        }
        // Failing with the title in the message shows which row was expected but not shown.
        throw new AssertionError("no row " + title);
    }

    private View button(String title, int id) {
        return row(title).findViewById(id);
    }

    private int icon(String title) {
        // The play or pause state is read from the resource the button's background drawable was
        // created from.
        return shadowOf(button(title, R.id.btn_play).getBackground()).getCreatedFromResId();
    }

    /** The newest player; MediaPlayer.create has already prepared it. */
    private MediaPlayer newest() {
        // Throws IndexOutOfBoundsException if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private boolean eventLogged(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Both markers must be in the same message, so a log line that mentions the name in
            // another context does not count.
            if (item.msg.contains("Created app event") && item.msg.contains("\"_eventName\":\"" + name + "\"")) {
                return true;
            }
        }
        return false;
    }

    private boolean ratingAllowed() {
        // The default of true means a missing key counts as allowed; only a stored false means the
        // prompt is turned off.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("keyRatingAllowed", true);
    }

    @Test
    public void startShowsToolbarAndSortedSounds() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Animal Sounds", toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (String) list.getAdapter().getItem(i);
        }
        // Titles come back in alphabetical order.
        assertArrayEquals(new String[] {"Cat", "Cow", "Dog bark", "Horse"}, titles);
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void playFollowsProgressPausesAndCompletes() {
        button("Dog bark", R.id.btn_play).performClick();
        MediaPlayer player = newest();
        assertEquals(source(R.raw.dog_bark), shadowOf(player).getDataSource());
        assertEquals(R.drawable.ic_pause_selector, icon("Dog bark"));
        ProgressBar bar = (ProgressBar) row("Dog bark").getChildAt(0);
        // 300 ms of a 1000 ms sound has passed, so the bar must have moved to at least 100.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(bar.getProgress() >= 100);

        button("Dog bark", R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_selector, icon("Dog bark"));
        // Pausing resets the bar to 0 as well as the icon.
        assertEquals(0, bar.getProgress());

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        button("Dog bark", R.id.btn_play).performClick();
        MediaPlayer again = newest();
        assertTrue(again.isPlaying());
        // 1500 ms is longer than the 1000 ms duration, so completion fires and the row returns to
        // the play icon with an empty bar.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_play_selector, icon("Dog bark"));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void playInAnotherRowPausesTheFirst() {
        button("Cat", R.id.btn_play).performClick();
        MediaPlayer cat = newest();
        button("Horse", R.id.btn_play).performClick();
        assertFalse(cat.isPlaying());
        assertEquals(R.drawable.ic_play_selector, icon("Cat"));
        MediaPlayer horse = newest();
        assertNotSame(cat, horse);
        assertTrue(horse.isPlaying());
        assertEquals(source(R.raw.horse), shadowOf(horse).getDataSource());
        assertEquals(R.drawable.ic_pause_selector, icon("Horse"));
        // END is the released state, so starting another row releases the first player instead of
        // only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(cat).getState());

        // A released player throws, as on a device.
        shadowOf(horse).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(horse).getState());
        // Idling after destroy runs any pending main-looper work; with EMULATE set, a task that
        // touched the released horse player would throw here.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void shareSoundEmptiesFolderAndSendsCopy() throws Exception {
        // The folder name is the same string as the MIME type the send intent uses.
        File folder = activity.getExternalFilesDir("audio/*");
        File stale = new File(folder, "old.mp3");
        // A leftover file proves the share clears the folder before copying.
        assertTrue(stale.createNewFile());

        button("Dog bark", R.id.btn_share).performClick();

        File copy = new File(folder, "dog_bark.mp3");
        assertArrayEquals(new File[] {copy}, folder.listFiles());
        // The path is relative to the working directory, so the test expects to run from the
        // module folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/dog_bark.mp3")),
                Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_file_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The read-URI grant is checked on the chooser intent, which is the one actually started.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.galtania.animals.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/dog_bark.mp3"));
    }

    @Test
    public void shareActionSendsAppLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Animal Sounds", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is AppUtils.APP_LINK followed by the package name, between newline-separated
        // lines of text.
        assertEquals("\n" + activity.getString(R.string.share_app_recommendation)
                + "\nhttps://play.google.com/store/apps/details?id=com.galtania.animals\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lowRatingThanksAndStopsPrompt() {
        // On the first back press, while rating is still allowed, a dialog is shown instead of
        // finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(3);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.donate_thanks), ShadowToast.getTextOfLatestToast());
        // A low rating turns the prompt off, so the next back press finishes the activity.
        assertFalse(ratingAllowed());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rankNowOpensStoreStopsPromptAndLogsRating() {
        activity.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ratingbar)).setRating(4);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        second.findViewById(R.id.btn_rank_now).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // This is the same URI AppUtils.openAppStore builds for this package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.galtania.animals"), store.getData());
        assertFalse(second.isShowing());
        assertFalse(ratingAllowed());
        assertTrue(eventLogged("Rating"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterAsksAgainButCancelStopsPrompt() {
        activity.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_rank_later).performClick();
        assertFalse(first.isShowing());
        // "Later" leaves the preference at true, so the next back press builds a new dialog.
        assertTrue(ratingAllowed());

        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.btn_rank_cancel).performClick();
        assertFalse(again.isShowing());
        assertFalse(ratingAllowed());
        // Cancel turns the prompt off but does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startLogsLanguageEvent() {
        assertTrue(eventLogged("Language"));
        boolean withLanguage = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The check is ORed over every log line, so any message carrying the default locale's
            // language code is enough.
            withLanguage |= item.msg.contains("\"language\":\"" + Locale.getDefault().getLanguage() + "\"");
        }
        assertTrue(withLanguage);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertPixelsRoundsToNearest() {
        // hdpi scales by 1.5, so 15 gives 22.5, which rounds to 23.
        assertEquals(23, MainActivity.convertPixelsToDensityPixels(activity, 15));
    }
}
