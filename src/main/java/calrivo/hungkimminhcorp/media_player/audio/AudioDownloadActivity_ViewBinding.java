/*
 * Wires the audio screen's views into AudioDownloadActivity's fields and sends clicks on the four
 * player buttons to its onViewClicked. Binding looks up each id under a source view, casts the
 * view to the field's type, and fails at once when a view is missing. unbind() reverses this by
 * detaching the click listeners and then nulling every field, and it works only once.
 */
package calrivo.hungkimminhcorp.media_player.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.progressbar.ProgressWheel;

public class AudioDownloadActivity_ViewBinding implements Unbinder {
  private AudioDownloadActivity target;

  @UiThread
  public AudioDownloadActivity_ViewBinding(AudioDownloadActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must already be
    // set when this runs, or the required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioDownloadActivity_ViewBinding(final AudioDownloadActivity target, View source) {
    this.target = target;

    // One debouncing listener serves all four buttons and passes the clicked view to
    // onViewClicked. A second click on any debounced view, before the main thread runs its next
    // posted task, is dropped.
    View.OnClickListener onViewClicked = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    };
    // The quoted text names both the field and the click method, so a missing id points to both in
    // the thrown error.
    target.btnBackAudio = Utils.findRequiredViewAsType(source, R.id.btnBackAudio, "field 'btnBackAudio' and method 'onViewClicked'", ImageButton.class);
    target.btnBackAudio.setOnClickListener(onViewClicked);
    target.ivKhongLap = Utils.findRequiredViewAsType(source, R.id.ivKhongLap, "field 'ivKhongLap' and method 'onViewClicked'", ImageButton.class);
    target.ivKhongLap.setOnClickListener(onViewClicked);
    target.btnNextAudio = Utils.findRequiredViewAsType(source, R.id.btnNextAudio, "field 'btnNextAudio' and method 'onViewClicked'", ImageButton.class);
    target.btnNextAudio.setOnClickListener(onViewClicked);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay' and method 'onViewClicked'", ImageButton.class);
    target.btnPlay.setOnClickListener(onViewClicked);
    // The remaining views get fields only, with no listeners; progressBarFooter must be a
    // ProgressWheel in the layout, or the type check throws.
    target.rcAudioDownloaded = Utils.findRequiredViewAsType(source, R.id.rcAudioDownloaded, "field 'rcAudioDownloaded'", RecyclerView.class);
    target.relaFooter = Utils.findRequiredViewAsType(source, R.id.relaFooter, "field 'relaFooter'", RelativeLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarPage = Utils.findRequiredViewAsType(source, R.id.toolbar_page, "field 'toolbarPage'", TextView.class);
    target.progressBarFooter = Utils.findRequiredViewAsType(source, R.id.progressBarFooter, "field 'progressBarFooter'", ProgressWheel.class);
    target.playerFooterBg = Utils.findRequiredViewAsType(source, R.id.playerFooterBg, "field 'playerFooterBg'", RelativeLayout.class);
    target.songCurrentDurationLabel = Utils.findRequiredViewAsType(source, R.id.songCurrentDurationLabel, "field 'songCurrentDurationLabel'", TextView.class);
    target.songTotalDurationLabel = Utils.findRequiredViewAsType(source, R.id.songTotalDurationLabel, "field 'songTotalDurationLabel'", TextView.class);
    target.songProgressBar = Utils.findRequiredViewAsType(source, R.id.songProgressBar, "field 'songProgressBar'", SeekBar.class);
    target.timerDisplay = Utils.findRequiredViewAsType(source, R.id.timerDisplay, "field 'timerDisplay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadActivity target = this.target;
    // A second unbind() throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed before the fields are nulled, because the fields are needed to reach
    // the buttons and the listener holds the activity.
    target.btnBackAudio.setOnClickListener(null);
    target.ivKhongLap.setOnClickListener(null);
    target.btnNextAudio.setOnClickListener(null);
    target.btnPlay.setOnClickListener(null);
    target.btnBackAudio = null;
    target.ivKhongLap = null;
    target.btnNextAudio = null;
    target.btnPlay = null;
    target.rcAudioDownloaded = null;
    target.relaFooter = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.toolbarPage = null;
    target.progressBarFooter = null;
    target.playerFooterBg = null;
    target.songCurrentDurationLabel = null;
    target.songTotalDurationLabel = null;
    target.songProgressBar = null;
    target.timerDisplay = null;
  }
}
