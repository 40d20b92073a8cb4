/*
 * Shows the login screen, opens registration from its button, and closes itself when a
 * FINISH_ACTIVITY broadcast arrives, so another screen can end the login flow. The receiver exists
 * only from onCreate to onDestroy, so the broadcast has an effect only while this activity is
 * alive.
 */
package calrivo.hungkimminhcorp.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import calrivo.hungkimminhcorp.R;

public class LoginActivity extends AppCompatActivity {
    // sent once a customer is logged in: the login screen closes
    public static final String FINISH_ACTIVITY = "calrivo.hungkimminhcorp.FINISH_ACTIVITY";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        // Registered once the layout is set and unregistered in onDestroy; a broadcast sent
        // outside that span is missed.
        registerReceiver(receiver, new IntentFilter(FINISH_ACTIVITY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
