/*
 * Plays downloaded audio in a foreground service. onStartCommand loads the list and the index from
 * StorageUtil and calls playAudio(), which resets the single player, prepares the chosen file
 * asynchronously and shows the notification. onPrepared starts playback and the progress loop,
 * updateTimeTask, which broadcasts labels and progress to AudioDownloadActivity each second while
 * the audio plays. Control arrives as broadcasts to one receiver that lives as long as the
 * service, sent from the activity and from the notification's play/pause button; the
 * notification's previous and next buttons broadcast to the activity instead. The player is
 * static, so isMediaPlayerCreate() can tell other code whether one exists.
 */
package calrivo.hungkimminhcorp.media_player.audio.ServiceAudio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.media_player.audio.AudioDownloadActivity;
import calrivo.hungkimminhcorp.model.AudioDownloadModel;

// Plays the list that StorageUtil holds, at its index, in the foreground
public class MediaPlayerAudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY_MP3 = "calrivo.hungkimminhcorp.ACTION_PLAY_MP3";
    public static final String ACTION_PAUSE_MP3 = "calrivo.hungkimminhcorp.ACTION_PAUSE_MP3";
    // the user drags the seek bar: no progress updates until ACTION_STOP_PROGRESSBAR
    public static final String ACTION_START_PROGRESSBAR = "calrivo.hungkimminhcorp.ACTION_START_PROGRESSBAR";
    public static final String ACTION_STOP_PROGRESSBAR = "calrivo.hungkimminhcorp.ACTION_STOP_PROGRESSBAR";
    // the notification's play/pause
    private static final String ACTION_PLAY_PAUSE = "calrivo.hungkimminhcorp.ACTION_PLAY_PAUSE";
    private static final String CHANNEL_ID = "audio";

    /**
     * Cleared at the start of each playAudio() and set in onError(), so it tells other code
     * whether the current item failed to prepare.
     */
    public static boolean IS_PREPARE_ERROR = false;
    private static MediaPlayer mediaPlayer;

    /**
     * Hands this same instance to components bound in the same process.
     */
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler();
    /**
     * Filled only in onStartCommand; a Broadcast_PLAY_NEW_AUDIO reloads only the index, so it
     * plays from the list loaded by the last start.
     */
    private ArrayList<AudioDownloadModel> audioList;
    private int audioIndex;

    public class LocalBinder extends Binder {
        public MediaPlayerAudioService getService() {
            return MediaPlayerAudioService.this;
        }
    }

    public static boolean isMediaPlayerCreate() {
        return mediaPlayer != null;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked before the null test below, because playAudio() creates the player when
            // there is none.
            if (AudioDownloadActivity.Broadcast_PLAY_NEW_AUDIO.equals(action)) {
                audioIndex = new StorageUtil(getApplicationContext()).loadAudioIndex();
                playAudio();
            } else if (mediaPlayer == null) {
                return;
            } else if (ACTION_PAUSE_MP3.equals(action)) {
                pause();
            } else if (ACTION_PLAY_MP3.equals(action)) {
                resume();
            } else if (ACTION_PLAY_PAUSE.equals(action)) {
                // Toggles playback and then broadcasts the opposite action to the activity:
                // ACTION_PLAY after pausing and ACTION_PAUSE after resuming.
                if (mediaPlayer.isPlaying()) {
                    pause();
                    sendBroadcast(new Intent(AudioDownloadActivity.ACTION_PLAY));
                } else {
                    resume();
                    sendBroadcast(new Intent(AudioDownloadActivity.ACTION_PAUSE));
                }
            } else if (ACTION_START_PROGRESSBAR.equals(action)) {
                handler.removeCallbacks(updateTimeTask);
            } else if (ACTION_STOP_PROGRESSBAR.equals(action)) {
                // getProgress is a percentage: with a 200000 ms track and a value of 25 it seeks
                // to 50000 ms, and without the extra it seeks to 0. updateProgress() then restarts
                // the loop that was stopped when the drag began.
                mediaPlayer.seekTo(mediaPlayer.getDuration() * intent.getIntExtra("getProgress", 0) / 100);
                updateProgress();
            }
        }
    };

    // While it plays: the labels and the progress (0 to 100) about once a second
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            int total = mediaPlayer.getDuration();
            int current = mediaPlayer.getCurrentPosition();
            Intent intent = new Intent(AudioDownloadActivity.ACTION_UPDATE_UI);
            intent.putExtra("songTotalDurationLabel", milliSecondsToTimer(total));
            intent.putExtra("songCurrentDurationLabel", milliSecondsToTimer(current));
            // current is widened to long before the multiply. A total of 0 or less gives 0 instead
            // of dividing by it; for example, 45000 of 180000 ms gives 25.
            intent.putExtra("progress", total > 0 ? (int) (current * 100L / total) : 0);
            sendBroadcast(intent);
            // Reposts only while the audio plays, so after a pause or at the end the loop sends
            // one last update and stops.
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(AudioDownloadActivity.Broadcast_PLAY_NEW_AUDIO);
        filter.addAction(ACTION_PAUSE_MP3);
        filter.addAction(ACTION_PLAY_MP3);
        filter.addAction(ACTION_PLAY_PAUSE);
        filter.addAction(ACTION_START_PROGRESSBAR);
        filter.addAction(ACTION_STOP_PROGRESSBAR);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Reloaded on each start; START_NOT_STICKY means the system does not recreate the service
        // after killing it.
        audioList = storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
        playAudio();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void playAudio() {
        // Stops the old loop first, so no progress from the previous item is sent while the new
        // one prepares.
        handler.removeCallbacks(updateTimeTask);
        IS_PREPARE_ERROR = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        mediaPlayer.reset();
        try {
            // Only IOException is handled here, so audioIndex must be inside audioList. An IO
            // failure goes through onError(), so the activity gets the same error broadcast as a
            // failed prepare.
            mediaPlayer.setDataSource(audioList.get(audioIndex).getAudioLink());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        // Called right away, while nothing plays yet, so the service enters the foreground
        // promptly as startForegroundService requires; onPrepared() later refreshes it with the
        // pause action.
        showNotification();
    }

    private void pause() {
        // Both pause() and resume() check the playing state first, so a repeated pause or play
        // broadcast changes nothing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(updateTimeTask);
            showNotification();
        }
    }

    private void resume() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updateProgress();
            showNotification();
        }
    }

    private void updateProgress() {
        // Removing first keeps only a single chain of the task running.
        handler.removeCallbacks(updateTimeTask);
        handler.post(updateTimeTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        updateProgress();
        showNotification();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The service does not advance to the next item itself; it tells the activity through
        // ACTION_COMPLETE_AUDIO.
        handler.removeCallbacks(updateTimeTask);
        showNotification();
        sendBroadcast(new Intent(AudioDownloadActivity.ACTION_COMPLETE_AUDIO));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        IS_PREPARE_ERROR = true;
        sendBroadcast(new Intent(AudioDownloadActivity.ACTION_ERROR_PREPARE_AUDIO_BOOK));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion().
        return true;
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_downloaed), NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = mediaPlayer.isPlaying();
        // Using id 1 each time replaces the one notification. Its title comes from the current
        // item, so audioList must already be loaded.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                .setContentTitle(audioList.get(audioIndex).getTitle())
                .addAction(R.drawable.ic_skip_previous, getString(R.string.previous), broadcast(AudioDownloadActivity.ACTION_PREVIOUS_AUDIO))
                .addAction(playing ? R.drawable.ic_pause_grey_500_24dp : R.drawable.ic_play_arrow_black_24dp,
                        getString(playing ? R.string.pause : R.string.play), broadcast(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_skip_next, getString(R.string.next), broadcast(AudioDownloadActivity.ACTION_NEXT_AUDIO))
                .build());
    }

    private PendingIntent broadcast(String action) {
        // The request code and the flags are 0 for all three buttons, but their actions differ, so
        // each button gets its own PendingIntent.
        return PendingIntent.getBroadcast(this, 0, new Intent(action), 0);
    }

    private static String milliSecondsToTimer(long milliseconds) {
        // Minutes are not split into hours: 125400 ms gives 2:05 and 3725000 ms gives 62:05.
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is stopped before release, because the task reads the player.
        handler.removeCallbacks(updateTimeTask);
        unregisterReceiver(receiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
