/*
 * Starts the app the way the launcher does and checks that the splash screen hands over to
 * MainActivity and finishes itself. It then clicks each of MainActivity's four buttons in turn and
 * checks which activity each one starts. The launcher and opened class names are printed.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calrivo.hungkimminhcorp.comments.CommentFacebookActivity;
import calrivo.hungkimminhcorp.config.Config;
import calrivo.hungkimminhcorp.login.LoginActivity;
import calrivo.hungkimminhcorp.login.ProfileUser;
import calrivo.hungkimminhcorp.media_player.audio.AudioDownloadActivity;

// The start: README's start command runs this test and prints what opened
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWhoseButtonsOpenEveryScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher entry, and its component name is
        // what gets printed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume. The splash must start its next activity during
        // these, because the next line reads it at once.
        Activity splash = Robolectric.buildActivity(SplashScreenApp.class, launch).setup().get();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("Launcher " + launch.getComponent().getShortClassName() + " opened " + opened.getComponent().getShortClassName());
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash sent is passed on, so MainActivity sees any extras the splash
        // added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Screens and buttons pair up by index, so both arrays must keep the same length and
        // order.
        Class<?>[] screens = {LoginActivity.class, ProfileUser.class, AudioDownloadActivity.class, CommentFacebookActivity.class};
        int[] buttons = {R.id.btnLogin, R.id.btnProfile, R.id.btnAudio, R.id.btnComments};
        Intent next = null;
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the intent from the comments button. It must carry
        // Config.BOOK_ID, and the -1 default makes a missing extra fail.
        assertEquals(Config.BOOK_ID, next.getIntExtra("BOOK_ID", -1));
    }
}
