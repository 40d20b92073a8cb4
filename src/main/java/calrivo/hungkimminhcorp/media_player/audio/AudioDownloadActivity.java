/*
 * Lists the audio downloaded for the current Cache.appID and controls a separate
 * MediaPlayerAudioService, mostly through broadcasts. A row tap, the next/back buttons and the
 * service's complete/next/previous broadcasts all end in playAudio(int), which saves the index
 * with StorageUtil and then either starts and binds the service or broadcasts
 * Broadcast_PLAY_NEW_AUDIO. The current row is kept in the static Cache.PosClickListPageAudioBook.
 * The play/pause state is kept in the CLICK_PLAY preference: true means paused with the play icon
 * shown, false means playing with the pause icon shown. A receiver registered in onCreate and
 * removed in onDestroy keeps the labels, seek bar and icon in step with the service.
 */
package calrivo.hungkimminhcorp.media_player.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.adapter.AudioDownloadedAdapter;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.media_player.audio.ServiceAudio.MediaPlayerAudioService;
import calrivo.hungkimminhcorp.media_player.audio.ServiceAudio.StorageUtil;
import calrivo.hungkimminhcorp.model.AudioDownloadModel;
import calrivo.hungkimminhcorp.progressbar.ProgressWheel;
import calrivo.hungkimminhcorp.utils.Cache;

public class AudioDownloadActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Action sent once the service is bound, telling it to load whatever index playAudio(int) has
     * just stored.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "PlayNewAudio";

    @BindView(R.id.btnBackAudio)
    ImageButton btnBackAudio;
    @BindView(R.id.ivKhongLap)
    ImageButton ivKhongLap;
    @BindView(R.id.btnNextAudio)
    ImageButton btnNextAudio;
    @BindView(R.id.btnPlay)
    ImageButton btnPlay;
    ImageView imageShare;
    @BindView(R.id.rcAudioDownloaded)
    RecyclerView rcAudioDownloaded;
    /**
     * Holds the same list object that FetchData returns. Next, previous and completion handling
     * use its size as the upper bound for Cache.PosClickListPageAudioBook.
     */
    ArrayList<AudioDownloadModel> audioList = new ArrayList<>();
    private AudioDownloadedAdapter adapter;

    LinearLayoutManager manager;
    Database dbase;

    /**
     * Set to true only in onServiceConnected, which runs asynchronously after bindService. Until
     * then, every playAudio(int) call takes the start-and-bind branch.
     */
    boolean serviceBound = false;

    /**
     * These actions are never sent from this screen. The receiver registered in registerReceiver
     * listens for them.
     */
    public static String ACTION_PLAY = "ACTION_PLAY_DOWNLOAD";
    public static String ACTION_PAUSE = "ACTION_PAUSE_DOWNLOAD";
    public static String ACTION_PREVIOUS_AUDIO = "ACTION_PREVIOUS";
    public static String ACTION_NEXT_AUDIO = "ACTION_NEXT";
    public static String ACTION_UPDATE_UI = "ACTION_UPDATE_UI";
    public static String ACTION_COMPLETE_AUDIO = "ACTION_COMPLETE_AUDIO";
    public static String ACTION_ERROR_PREPARE_AUDIO_BOOK = "ACTION_ERROR_PREPARE_AUDIO_BOOK";

    @BindView(R.id.relaFooter)
    RelativeLayout relaFooter;
    /**
     * Non-null only after onServiceConnected. onDestroy uses it to decide whether to unbind.
     */
    private MediaPlayerAudioService player;
    private BroadcastReceiver receiver;
    TextView txtXet;
    /**
     * Only ever cleared in this code. While it is true, the next ACTION_UPDATE_UI switches the
     * icon to pause once and then resets it.
     */
    boolean isUI = false;


    SharedPreferences.Editor editor;
    SharedPreferences sp;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_page)
    TextView toolbarPage;
    @BindView(R.id.progressBarFooter)
    ProgressWheel progressBarFooter;
    @BindView(R.id.playerFooterBg)
    RelativeLayout playerFooterBg;
    @BindView(R.id.songCurrentDurationLabel)
    TextView songCurrentDurationLabel;
    @BindView(R.id.songTotalDurationLabel)
    TextView songTotalDurationLabel;
    @BindView(R.id.songProgressBar)
    SeekBar songProgressBar;
    @BindView(R.id.timerDisplay)
    RelativeLayout timerDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before anything below touches songProgressBar or the toolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_download);
        ButterKnife.bind(this);
        // "MyFileRef" holds the CLICK_PLAY flag that every play/pause branch reads or writes.
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        songProgressBar.setProgress(0);
        loadAudioList();
        registerReceiver();
        // Set after loading, so that setProgress(0) above cannot reach this listener.
        songProgressBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved above. The existing comment in onDestroy explains why the unbind
        // check uses player rather than this flag.
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    private void loadAudioList() {
        setToolbar();
        loadAudio();
    }


    private void loadAudio() {
        manager = new LinearLayoutManager(this);
        // dbase has to exist before FetchData runs on the next line, because FetchData queries it.
        dbase = new Database(this);
        adapter = new AudioDownloadedAdapter(FetchData(), this);
        rcAudioDownloaded.setAdapter(adapter);
        rcAudioDownloaded.setLayoutManager(manager);

        adapter.setOnItemClickedListener(new AudioDownloadedAdapter.OnItemClickedListener() {
            @Override
            public void onItemClick(Integer position) {
                Intent broadcast = new Intent();
                broadcast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
                sendBroadcast(broadcast);
                playAudio(position);
                Cache.PosClickListPageAudioBook = position;
                Log.d("ffffffffffffffffffff", position + "");
                btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);

                editor = sp.edit();
                editor.putBoolean(Cache.CLICK_PLAY, false);
                editor.apply();

            }
        });
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);

        // The toolbar color is taken from MainActivity, so this screen matches the app's chosen
        // theme color.
        int colorToolbar = MainActivity.getColorToolbar(getApplicationContext());
        toolbar.setBackgroundColor(colorToolbar);

        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getText(R.string.audio_downloaed));

        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Reads the download rows for Cache.appID. It replaces audioList and returns that same
     * reference, so the adapter and the navigation bounds start from one list.
     */
    private ArrayList<AudioDownloadModel> FetchData() {
        Log.d("ffffffffffffffffffff", Cache.appID + "");
        audioList = dbase.getArrayAudioDownload(Cache.appID + "");
        return audioList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu action pauses playback first
        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        Intent broadcast = new Intent();
        broadcast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
        sendBroadcast(broadcast);
        editor = sp.edit();
        editor.putBoolean(Cache.CLICK_PLAY, true);
        editor.apply();


        if (item.getItemId() == R.id.action_Delete) {
            new MaterialDialog.Builder(this)
                    .title(R.string.notify_basic)
                    .content("Ba\u0323n co\u0301 mu\u00f4\u0301n xo\u0301a h\u00ea\u0301t t\u00e2\u0301t ca\u0309 ba\u0300i ha\u0301t?")
                    .positiveText(R.string.agree)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Deletes each file listed in audioList. It then asks the media
                            // scanner to rescan that path, so the removed file drops out of the
                            // device's media index.
                            File file;
                            for (int x = 0; x < audioList.size(); x++) {
                                file = new File(audioList.get(x).getAudioLink());
                                file.delete();
                                getBaseContext().sendBroadcast(
                                        new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.fromFile(file)));
                            }
                            // The database rows are removed only if the adapter reports zero items
                            // after removeMore, so both the list and the stored rows are cleared
                            // together.
                            adapter.removeMore();
                            adapter.notifyDataSetChanged();
                            if (adapter.getItemCount() == 0) {
                                if (dbase.deleteAllAudio(Cache.appID +"")) {
                                    adapter.notifyDataSetChanged();

                                }
                            }


                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

        return super.onOptionsItemSelected(item);
    }




    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_UPDATE_UI)) {
                    if (isUI) {
                        btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, false);
                        editor.apply();
                        isUI = false;
                    }
                    // Missing duration extras set null text. A missing progress extra falls back
                    // to 0.
                    String songTotalDuration = intent.getStringExtra("songTotalDurationLabel");
                    String songCurrentDuration = intent.getStringExtra("songCurrentDurationLabel");
                    int progress = intent.getIntExtra("progress", 0);
                    songTotalDurationLabel.setText(songTotalDuration);
                    songCurrentDurationLabel.setText(songCurrentDuration);
                    songProgressBar.setProgress(progress);
                } else if (intent.getAction().equals(ACTION_COMPLETE_AUDIO)) {
                    // Automatic advance happens only when the ivKhongLap toggle has set
                    // Cache.CheckTronBai. Otherwise a finished track stays finished. The next
                    // index wraps: with 3 items and the current index 2, viTriSau is 3, which is
                    // not below 3, so index 0 plays.
                    if (Cache.CheckTronBai) {
                        int viTriSau = Cache.PosClickListPageAudioBook + 1;

                        if (viTriSau < audioList.size()) {
                            playAudio(viTriSau);
                            Cache.PosClickListPageAudioBook = viTriSau;
                            Cache.ViTriClickSau = viTriSau;


                            btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();


                        } else {
                            playAudio(0);
                            Cache.PosClickListPageAudioBook = 0;
                            Cache.ViTriClickSau = 0;


                            btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);
                            editor = sp.edit();
                            editor.putBoolean(Cache.CLICK_PLAY, false);
                            editor.apply();


                        }

                    }

                } else if (intent.getAction().equals(ACTION_PLAY)) {

                    // The icons are the reverse of the action names: ACTION_PLAY shows the play
                    // icon and sets CLICK_PLAY to true (paused), while ACTION_PAUSE shows the
                    // pause icon and sets CLICK_PLAY to false.
                    btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, true);
                    editor.apply();


                } else if (intent.getAction().equals(ACTION_PAUSE)) {

                    btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.apply();


                } else if (intent.getAction().equals(ACTION_NEXT_AUDIO)) {
                    // Unlike completion, this does not wrap. With 3 items and the current index 2,
                    // it pauses and shows the play icon instead of going back to index 0.
                    if (Cache.PosClickListPageAudioBook + 1 < audioList.size()) {
                        int posNext = Cache.PosClickListPageAudioBook + 1;
                        playAudio(posNext);
                        Cache.PosClickListPageAudioBook = posNext;
                        Cache.ViTriClickSau = posNext;


                    } else {
                        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        Intent broadCast = new Intent();
                        broadCast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
                        sendBroadcast(broadCast);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    }

                } else if (intent.getAction().equals(ACTION_PREVIOUS_AUDIO)) {

                    // At index 0 there is no earlier row, so playback is paused instead of
                    // wrapping to the end.
                    if (Cache.PosClickListPageAudioBook > 0) {
                        int posNext = Cache.PosClickListPageAudioBook - 1;
                        playAudio(posNext);
                        Cache.PosClickListPageAudioBook = posNext;
                        Cache.ViTriClickSau = posNext;

                    } else {
                        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        Intent broadCast = new Intent();
                        broadCast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
                        sendBroadcast(broadCast);
                        editor = sp.edit();
                        editor.putBoolean(Cache.CLICK_PLAY, true);
                        editor.apply();
                    }

                }
            }
        };
        // The same receiver object is registered once for each action, each time with a
        // single-action filter. onReceive tells the actions apart by comparing strings.
        registerReceiver(receiver, new IntentFilter(ACTION_UPDATE_UI));
        registerReceiver(receiver, new IntentFilter(ACTION_COMPLETE_AUDIO));
        registerReceiver(receiver, new IntentFilter(ACTION_PLAY));
        registerReceiver(receiver, new IntentFilter(ACTION_PAUSE));
        registerReceiver(receiver, new IntentFilter(ACTION_PREVIOUS_AUDIO));
        registerReceiver(receiver, new IntentFilter(ACTION_NEXT_AUDIO));
    }

    @OnClick({R.id.btnBackAudio, R.id.btnNextAudio, R.id.btnPlay, R.id.ivKhongLap})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBackAudio:
                backAudio();
                break;
            case R.id.btnNextAudio:
                nextAudio();
                break;

            case R.id.ivKhongLap:
                // Toggles continuous playback of the list
                if (!Cache.CheckTronBai) {
                    Log.d("baihatttt", "1--" + Cache.CheckTronBai);
                    Cache.CheckTronBai = true;
                    ivKhongLap.setImageResource(R.drawable.ic_cached_grey_500_24dp);
                } else {
                    Log.d("baihatttt", "2--" + Cache.CheckTronBai);
                    Cache.CheckTronBai = false;
                    ivKhongLap.setImageResource(R.drawable.ic_trending_flat_grey_500_24dp);
                }
                break;

            case R.id.btnPlay:
                playAudio();
                break;
        }
    }

    private void nextAudio() {
        // Same rule as the service's next action: 5 items at index 4 gives 5, which is not below
        // 5, so playback pauses. At index 3 it plays index 4 and stores 4 as current.
        int currentPos = Cache.PosClickListPageAudioBook;
        if (currentPos + 1 < audioList.size()) {
            int pos = currentPos + 1;
            playAudio(pos);
            Cache.PosClickListPageAudioBook = pos;
            Cache.ViTriClickSau = pos;

        } else {
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            Intent broadCast = new Intent();
            broadCast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
            sendBroadcast(broadCast);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.apply();

        }

    }

    private void backAudio() {
        // From index 0, currentPos - 1 is -1, so playback pauses. From index 2, it plays index 1
        // and stores 1 as current.
        int currentPos = Cache.PosClickListPageAudioBook;
        if (currentPos - 1 >= 0) {
            int pos = currentPos - 1;
            playAudio(pos);
            Cache.PosClickListPageAudioBook = pos;
            Cache.ViTriClickSau = pos;

        } else {
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            Intent broadCast = new Intent();
            broadCast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
            sendBroadcast(broadCast);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.apply();

        }

    }


    private void playAudio() {
        // This resume action is broadcast on every tap, before the CLICK_PLAY check below,
        // whichever way the state then toggles.
        Intent broadcast_resume = new Intent();
        broadcast_resume.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
        sendBroadcast(broadcast_resume);
        // If CLICK_PLAY was never written, it reads as false, so a first tap takes the pause
        // branch.
        if (!sp.getBoolean(Cache.CLICK_PLAY, false)) {
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            Intent broadcast = new Intent();
            broadcast.setAction(MediaPlayerAudioService.ACTION_PAUSE_MP3);
            sendBroadcast(broadcast);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.apply();

        } else {
            // Play is sent only when the service reports that it has a prepared player and no
            // prepare error. Otherwise the tap changes nothing here, and the icon and flag stay
            // paused.
            if (!MediaPlayerAudioService.IS_PREPARE_ERROR) {
                if (MediaPlayerAudioService.isMediaPlayerCreate()) {
                    Intent broadcastPlay = new Intent();
                    broadcastPlay.setAction(MediaPlayerAudioService.ACTION_PLAY_MP3);
                    sendBroadcast(broadcastPlay);
                    btnPlay.setImageResource(R.drawable.ic_pause_grey_500_24dp);
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    editor.apply();

                }
            }

        }



    }


    private void playAudio(int pos) {
        // The adapter is refreshed before the new index is stored, so rows can redraw from the
        // shared Cache position.
        adapter.notifyDataSetChanged();
        if (!serviceBound) {
            // On the first call, the service gets the whole list and the start index through
            // StorageUtil. It is started as well as bound, so its life does not depend only on
            // this activity's binding.
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(audioList);
            storage.storeAudioIndex(pos);

            Intent intent = new Intent(this, MediaPlayerAudioService.class);
            MyUtils.startService(this, intent);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            // Once bound, the service already has the list, so only the index changes. The
            // broadcast tells it to reload from that index.
            storage.storeAudioIndex(pos);

            Intent broadcast = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcast);
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for MediaPlayerAudioService's own LocalBinder, which is what
            // binding to that class returns here.
            MediaPlayerAudioService.LocalBinder binder = (MediaPlayerAudioService.LocalBinder) iBinder;
            player = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(MediaPlayerAudioService.ACTION_START_PROGRESSBAR);
        sendBroadcast(intent);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent();
        intent.setAction(MediaPlayerAudioService.ACTION_STOP_PROGRESSBAR);
        // The raw seek bar value is sent under "getProgress". The service applies it to the
        // playing track.
        intent.putExtra("getProgress", seekBar.getProgress());
        Log.d("Seekbar", seekBar.getProgress() + "");
        sendBroadcast(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // only this screen's own binding: a recreated one inherits serviceBound without binding
        if (player != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, MainActivity is started before finishing.
        // Pressing back then lands in the app instead of leaving the task empty.
        if (isTaskRoot()) {
            Intent intent = new Intent(AudioDownloadActivity.this, MainActivity.class);
            startActivity(intent);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
