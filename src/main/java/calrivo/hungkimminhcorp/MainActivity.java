/*
 * Builds the main screen: a toolbar tinted with the primary color and set as the action bar, plus
 * four buttons that each open one screen. open() ties a button id to an Intent made once in
 * onCreate, so every click starts that same Intent again. The comments button's Intent carries
 * Config.BOOK_ID as the BOOK_ID extra, which CommentFacebookActivity reads to choose the book
 * whose comments it loads.
 */
package calrivo.hungkimminhcorp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import calrivo.hungkimminhcorp.comments.CommentFacebookActivity;
import calrivo.hungkimminhcorp.config.Config;
import calrivo.hungkimminhcorp.login.LoginActivity;
import calrivo.hungkimminhcorp.login.ProfileUser;
import calrivo.hungkimminhcorp.media_player.audio.AudioDownloadActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Resolves R.color.colorPrimary through the given context; it is static, so any screen can use
     * it without an instance of this activity.
     */
    public static int getColorToolbar(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColorToolbar(this));
        setSupportActionBar(toolbar);

        open(R.id.btnLogin, new Intent(this, LoginActivity.class));
        open(R.id.btnProfile, new Intent(this, ProfileUser.class));
        open(R.id.btnAudio, new Intent(this, AudioDownloadActivity.class));
        open(R.id.btnComments, new Intent(this, CommentFacebookActivity.class).putExtra("BOOK_ID", Config.BOOK_ID));
    }

    private void open(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
