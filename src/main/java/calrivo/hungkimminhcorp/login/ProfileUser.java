/*
 * Shows the saved customer's name, mobile and email, and shows them again whenever
 * ACTION_RELOAD_USER is broadcast while the screen exists. showUser() reads the customer from the
 * file under Cache.CUSTOMER each time it runs, so the screen always reflects that file. The edit
 * button opens AddUserInfoActivity for a normal update, with IS_UPDATE_USER_FACEBOOK set to false.
 */
package calrivo.hungkimminhcorp.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.model.CustomerModel;
import calrivo.hungkimminhcorp.utils.Cache;
import calrivo.hungkimminhcorp.utils.Utilities;

public class ProfileUser extends AppCompatActivity {
    // sent when the saved customer changed: the profile shows it again
    public static final String ACTION_RELOAD_USER = "calrivo.hungkimminhcorp.ACTION_RELOAD_USER";

    private TextView txtName, txtMobile, txtEmail;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_user);
        txtName = findViewById(R.id.txtName);
        txtMobile = findViewById(R.id.txtMobile);
        txtEmail = findViewById(R.id.txtEmail);
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileUser.this, AddUserInfoActivity.class);
                intent.putExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, false);
                startActivity(intent);
            }
        });
        // Shown once before the receiver is registered, so the first display does not wait for a
        // broadcast.
        showUser();
        registerReceiver(receiver, new IntentFilter(ACTION_RELOAD_USER));
    }

    private void showUser() {
        try {
            // Any exception is caught and printed, leaving the labels as they were. That covers a
            // failed read, a failed cast to CustomerModel, and a null result.
            CustomerModel customer = (CustomerModel) Utilities.loadListFromFile(this, Cache.CUSTOMER);
            txtName.setText(customer.getCustomerName());
            txtMobile.setText(customer.getMobile());
            txtEmail.setText(customer.getEmail());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
