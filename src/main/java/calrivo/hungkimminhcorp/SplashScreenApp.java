/*
 * Starts MainActivity and finishes at once without setting a layout, so pressing back on the main
 * screen does not return to this screen.
 */
package calrivo.hungkimminhcorp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// The launcher of the portal build: opens MainActivity
public class SplashScreenApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
