/*
 * Robolectric tests of the downloaded-audio screen, AudioDownloadActivity, and the
 * MediaPlayerAudioService it binds to. setUp writes three small song files, gives each a fake
 * duration in ShadowMediaPlayer, and stores their rows in the AudioDownload table. It then creates
 * the service and registers its binder before setting up the activity, so the activity's bind
 * reaches that instance. Tests act through tap() and click(), whose idle() hands a queued start
 * request to the service controller and then drains the main looper. Results are read from labels,
 * button icons, the static Cache fields and the actions of the service's last foreground
 * notification.
 */
package calrivo.hungkimminhcorp.media_player.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.media_player.audio.ServiceAudio.MediaPlayerAudioService;
import calrivo.hungkimminhcorp.utils.Cache;

// Robolectric is the host: it starts and binds the service, and its ShadowMediaPlayer plays
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File[] files = new File[3];
    /**
     * Created but not started in setUp; idle() delivers start requests to it, and tearDown
     * destroys it.
     */
    private ServiceController<MediaPlayerAudioService> service;
    private ActivityController<AudioDownloadActivity> screen;
    private AudioDownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cache fields are static, so they are reset before the activity reads them; appID 5
        // selects the three rows inserted under "5" and leaves out the one under "6".
        Cache.appID = 5;
        Cache.PosClickListPageAudioBook = 0;
        Cache.CheckTronBai = false;
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(app.getFilesDir(), "song" + i + ".mp3");
            Files.write(files[i].toPath(), new byte[]{1, 2, 3});
            // song i lasts (i + 1) * 10 seconds
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getPath()), new ShadowMediaPlayer.MediaInfo((i + 1) * 10000, 0));
            insert(db, "5", "Song " + i, files[i].getPath());
        }
        // A row of another app that points at files[0], so the delete-all test can show such rows
        // are kept even though the file goes.
        insert(db, "6", "Another app's song", files[0].getPath());
        db.close();
        service = Robolectric.buildService(MediaPlayerAudioService.class).create();
        // The activity's bindService gets no binder without this; with it, the connection receives
        // the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerAudioService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(AudioDownloadActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void insert(SQLiteDatabase db, String appId, String title, String path) {
        ContentValues row = new ContentValues();
        row.put("AppId", appId);
        row.put("Title", title);
        row.put("AudioLink", path);
        db.insert("AudioDownload", null, row);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.rcAudioDownloaded);
        // Measuring and laying out the list creates the rows' view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void tap(int row) {
        list().findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // the host starts the service that the activity asked for, and runs what is due
    private void idle() {
        // Only the first queued intent is delivered; the clear below drops any others.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // the bind is listed too
            shadowOf(app).clearStartedServices();
            // Runs onStartCommand with no flags and start id 1, as a startService call would.
            service.withIntent(started).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification.Action action(int index) {
        // From the tests: action 0 goes to the previous row, 1 plays or pauses, and 2 goes to the
        // next row.
        return shadowOf(service.get()).getLastForegroundNotification().actions[index];
    }

    private boolean playing() {
        // While playing, the notification's middle action is titled with the pause string.
        return action(1).title.equals(app.getString(R.string.pause));
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheAppsRowsAndATapPlaysThatFile() {
        // The toolbar's own title is blank; the screen title is in the separate toolbar_title
        // view.
        assertEquals("", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(app.getString(R.string.audio_downloaed), label(R.id.toolbar_title));
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Song 1", ((TextView) list().findViewHolderForAdapterPosition(1).itemView).getText().toString());
        tap(1);
        // Song 1 lasts 20000 ms, shown as 0:20.
        assertEquals("0:20", label(R.id.songTotalDurationLabel));
        assertEquals("0:00", label(R.id.songCurrentDurationLabel));
        assertTrue(playing());
        // The tapped row is recorded in Cache.PosClickListPageAudioBook and drawn in the accent
        // color.
        assertEquals(1, Cache.PosClickListPageAudioBook);
        assertEquals(app.getColor(R.color.colorAccent), ((TextView) list().findViewHolderForAdapterPosition(1).itemView).getCurrentTextColor());
        assertEquals(R.drawable.ic_pause_grey_500_24dp, icon(R.id.btnPlay));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndTheNotificationDrivesThem() throws Exception {
        tap(2);
        // Song 2 is the last row, so next stops playback and keeps position 2; back then plays
        // Song 1, at 0:20.
        click(R.id.btnNextAudio);
        assertFalse(playing());
        assertEquals(2, Cache.PosClickListPageAudioBook);
        click(R.id.btnBackAudio);
        assertEquals("0:20", label(R.id.songTotalDurationLabel));
        assertTrue(playing());
        // The notification's action 0 steps back from Song 1 to Song 0 (0:10); idle() delivers any
        // service start it caused and runs the looper.
        action(0).actionIntent.send();
        idle();
        assertEquals("0:10", label(R.id.songTotalDurationLabel));
        assertEquals(0, Cache.PosClickListPageAudioBook);
        // Back at row 0 stops playback and stays on row 0, as next did at the end.
        click(R.id.btnBackAudio);
        assertFalse(playing());
        assertEquals(0, Cache.PosClickListPageAudioBook);
        action(2).actionIntent.send();
        idle();
        assertEquals("0:20", label(R.id.songTotalDurationLabel));
        // The notification's next moves to row 1 and records it in Cache.ViTriClickSau.
        assertEquals(1, Cache.ViTriClickSau);
    }

    @Test
    public void continuousPlayPlaysTheFirstAfterTheLast() {
        tap(2);
        // Song 2 lasts 30 seconds, so 31 seconds of looper time run it to the end; without
        // continuous play it stops on row 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(playing());
        assertEquals(2, Cache.PosClickListPageAudioBook);

        // ivKhongLap switches continuous play on, and its icon becomes ic_cached.
        click(R.id.ivKhongLap);
        assertEquals(R.drawable.ic_cached_grey_500_24dp, icon(R.id.ivKhongLap));
        tap(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Any service start asked for on completion reaches the controller only through idle();
        // after it, the last row wraps to row 0 (Song 0, 0:10) and plays.
        idle();
        assertEquals(0, Cache.PosClickListPageAudioBook);
        assertEquals("0:10", label(R.id.songTotalDurationLabel));
        assertTrue(playing());
    }

    @Test
    public void playPauseAndTheSeekBarDriveTheService() throws Exception {
        tap(0);
        click(R.id.btnPlay);
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.btnPlay));
        click(R.id.btnPlay);
        assertTrue(playing());

        SeekBar seekBar = activity.findViewById(R.id.songProgressBar);
        // The tracking callbacks are called by hand, since setProgress alone does not call them.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        idle();
        // Progress is a share of 100 of the duration: 50 on the 10-second Song 0 gives 5000 ms,
        // shown as 0:05.
        assertEquals("0:05", label(R.id.songCurrentDurationLabel));
        assertEquals(50, seekBar.getProgress());

        // the notification's play/pause, and the screen follows
        action(1).actionIntent.send();
        idle();
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.btnPlay));
        action(1).actionIntent.send();
        idle();
        assertTrue(playing());
        assertEquals(R.drawable.ic_pause_grey_500_24dp, icon(R.id.btnPlay));
    }

    @Test
    public void deleteAllRemovesTheFilesThenTheRows() {
        // Delete-all asks for confirmation in a MaterialDialog; its positive button carries it
        // out.
        shadowOf(activity).clickMenuItem(R.id.action_Delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        for (File file : files) {
            assertFalse(file.exists());
        }
        assertEquals(0, list().getAdapter().getItemCount());
        // Rows of app 5 are gone, but the app 6 row stays even though files[0] behind it was
        // deleted.
        assertTrue(new Database(app).getArrayAudioDownload("5").isEmpty());
        assertEquals(1, new Database(app).getArrayAudioDownload("6").size());
    }

    @Test
    public void rowsStayWhileAFileCouldNotBeDeleted() throws Exception {
        // a folder with a file in it can't be deleted as a file
        files[2].delete();
        new File(files[2], "part").mkdirs();
        shadowOf(activity).clickMenuItem(R.id.action_Delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // files[0] is still deleted and leaves the list, which keeps one item, yet all three rows
        // stay in the table.
        assertFalse(files[0].exists());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(3, new Database(app).getArrayAudioDownload("5").size());
    }

    @Test
    public void aFileThatFailedToPrepareIsNotResumed() {
        // Setting Song 1 as the data source now throws IOException, so it never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(files[1].getPath()), new IOException("unreadable"));
        tap(1);
        // The failure is kept in the static IS_PREPARE_ERROR; while it is set, neither of the two
        // play clicks below starts playback.
        assertTrue(MediaPlayerAudioService.IS_PREPARE_ERROR);
        click(R.id.btnPlay);
        click(R.id.btnPlay);
        assertFalse(playing());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.btnPlay));
        tap(0);
        // Tapping another row clears the flag and plays Song 0.
        assertFalse(MediaPlayerAudioService.IS_PREPARE_ERROR);
        assertTrue(playing());
    }

    @Test
    public void aRecreatedScreenKeepsPlayingThroughTheBoundService() {
        tap(0);
        // recreate() destroys the old activity, which unbinds its one connection, and builds a new
        // one.
        activity = screen.recreate().get();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // performClick without idle(), so the check below sees whether the tap queued a start
        // request; none is queued, and the new screen still reaches the running service (0:30).
        list().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:30", label(R.id.songTotalDurationLabel));
    }

    @Test
    public void backFromTheTaskRootOpensMainActivity() {
        // Back starts MainActivity and finishes this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
