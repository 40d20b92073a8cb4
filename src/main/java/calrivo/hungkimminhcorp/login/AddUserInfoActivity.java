/*
 * Lets a customer fill in or edit their name, mobile and email, and optionally a password, then
 * sends the changes to the server. onCreate loads the cached CustomerModel and reads the
 * IS_UPDATE_USER_FACEBOOK extra; when that extra is present but false, it hides the password field
 * and the description. initUI then fills the fields from the cached model and sets up the clear
 * icons. With the flag set, the button runs checkInfo, updateUserInfo, updateUserPassword and
 * whenLoginSuccess in turn, and ends by opening a splash screen. Without it, the button runs
 * checkProfileInfo and updateProfileInfo, which save the customer and ask the profile screen to
 * reload.
 */
package calrivo.hungkimminhcorp.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplashScreenApp;
import calrivo.hungkimminhcorp.SplashScreenHub;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.config.Config;
import calrivo.hungkimminhcorp.lib_retrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.model.CustomerModel;
import calrivo.hungkimminhcorp.utils.Cache;
import calrivo.hungkimminhcorp.utils.Utilities;

public class AddUserInfoActivity extends AppCompatActivity {
    /**
     * Intent extra key. True selects the four-field flow that also sets a password; false keeps
     * the three-field profile edit.
     */
    public static final String IS_UPDATE_USER_FACEBOOK = "IS_UPDATE_USER_FACEBOOK";
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.txt1)
    EditText txt1;
    @BindView(R.id.txt2)
    EditText txt2;
    @BindView(R.id.txt3)
    EditText txt3;
    @BindView(R.id.txt4)
    EditText txt4;

    @BindView(R.id.btn1)
    AppCompatButton btn1;
    @BindView(R.id.description)
    TextView txtDescription;

    @BindView(R.id.imgBackground)
    ImageView img;

    private Utilities utilities;
    private Map<String,String> headers;
    /**
     * dl1 to dl4 are the left icons of the four fields. dr is the close icon placed on the right
     * of any non-empty field, and setTouch later finds it there.
     */
    private Drawable dl1,dl2,dl3,dl4, dr;
    /**
     * Customer read from the disk cache in onCreate. It stays null if loading fails, and then the
     * customer id comes from utilities.getCustomerID() instead.
     */
    CustomerModel customerModel;

    private boolean isUpdateUserFacebook = false;

    /**
     * Set while the activity is constructed, before onCreate. Toasts, Glide and the network
     * helpers use it as their Context.
     */
    private Activity context = AddUserInfoActivity.this;
    private int widthScreen = 0, heightScreen = 0;

    /**
     * Sizes the background image to the screen so Glide decodes it no larger than the display.
     * DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
     */
    private void initBackground() {
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);
        Glide.with(context)
                .load(R.drawable.bg_2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(widthScreen, heightScreen)
                .into(img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_info);
        // Must run before any @BindView field is used, because it fills them through
        // AddUserInfoActivity_ViewBinding.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initBackground();
        headers = MyUtils.getHeader(context);
        utilities = new Utilities(AddUserInfoActivity.this);
        // Any failure while reading the cache, including a failed cast, is only logged and leaves
        // customerModel null.
        try {
            customerModel = (CustomerModel) Utilities.loadListFromFile(AddUserInfoActivity.this, Cache.CUSTOMER);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras at all the flag stays false but nothing is hidden. All four fields then
        // show while the button still takes the three-field profile path.
        if (bundle != null){
            isUpdateUserFacebook = bundle.getBoolean(IS_UPDATE_USER_FACEBOOK, false);
            if (!isUpdateUserFacebook){
                txtDescription.setVisibility(View.GONE);
                txt4.setVisibility(View.GONE);
            }
        }

        // Runs after customerModel is loaded, because initUI fills the fields from it.
        initUI();
    }

    private void initUI() {
        dl1    = ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp);
        dl2    = ContextCompat.getDrawable(context, R.drawable.ic_phone_black_24dp);
        dl3    = ContextCompat.getDrawable(context, R.drawable.ic_email_black_24dp);
        dl4 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);

        dr     = ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp);

        // The right slot starts empty, so setTouch ignores taps until the field holds text.
        txt1.setCompoundDrawablesWithIntrinsicBounds(dl1, null, null, null);
        txt2.setCompoundDrawablesWithIntrinsicBounds(dl2, null, null, null);
        txt3.setCompoundDrawablesWithIntrinsicBounds(dl3, null, null, null);
        txt4.setCompoundDrawablesWithIntrinsicBounds(dl4, null, null, null);

        // Each listener returns false, so the EditText still handles the touch itself, even after
        // setTouch has cleared the text.
        txt1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt1, event);
                return false;
            }
        });

        txt2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt2, event);
                return false;
            }
        });

        txt3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt3, event);
                return false;
            }
        });

        txt4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt4, event);
                return false;
            }
        });

        // The watchers are added before the setText calls below, so a pre-filled non-empty field
        // shows its close icon at once.
        txt1.addTextChangedListener(new MyTextWatcher(txt1, dl1));
        txt2.addTextChangedListener(new MyTextWatcher(txt2, dl2));
        txt3.addTextChangedListener(new MyTextWatcher(txt3, dl3));
        txt4.addTextChangedListener(new MyTextWatcher(txt4, dl4));

        if (customerModel != null){
            txt1.setText(customerModel.getCustomerName());
            txt2.setText(customerModel.getMobile());
            txt3.setText(customerModel.getEmail());
            txt4.setText(customerModel.getPassword());
        }

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This flag chooses both which checks run and which chain of requests follows.
                if (isUpdateUserFacebook){
                    checkInfo();
                } else {
                    checkProfileInfo();
                }
            }
        });
    }

    /**
     * Keeps the right-hand close icon in step with whether the field has text. beforeTextChanged
     * drops the icon, then onTextChanged and afterTextChanged add dr back when the length is above
     * zero. For example, typing "a" into an empty field briefly shows no icon and then shows dr.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText txt;
        private Drawable dl;

        public MyTextWatcher(EditText txt, Drawable dl) {
            this.txt = txt;
            this.dl = dl;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }
    }

    /**
     * Clears the field when a finger lifts over its right-hand drawable. The hit area is the
     * rightmost d.getBounds().width() pixels of the view: with a view 600 wide and an icon 48
     * wide, a lift at x >= 552 clears it. The event is then rewritten to ACTION_CANCEL, so the
     * EditText's own handling sees the gesture as cancelled. The callers ignore the return value.
     */
    private boolean setTouch(EditText txt, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable d = txt.getCompoundDrawables()[2];
            if (d != null && event.getX() >= (txt.getWidth() - d.getBounds().width())) {
                txt.setText("");
                event.setAction(MotionEvent.ACTION_CANCEL);
                return true;
            }
        }
        return false;
    }

    // Encodes a value for use as a query parameter
    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before it is encoded. Every
            // Java platform supports UTF-8, so the catch branch is not reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Checks for the flag path: all four trimmed values must be non-empty and the email must pass
     * MyUtils.isEmail. Otherwise it shows a toast and stops before any request.
     */
    private void checkInfo() {
        String name = txt1.getText().toString().trim();
        String mobile = txt2.getText().toString().trim();
        String email = txt3.getText().toString().trim();
        String password = txt4.getText().toString().trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)){
            MyUtils.showToast(context, R.string.please_input_info);
            return;
        }

        if (!MyUtils.isEmail(email)){
            MyUtils.showToast(context, R.string.email_invalid); return;
        }

        // Uses the cached customer's id when there is one, and otherwise the id kept by utilities.
        updateUserInfo(customerModel != null ? customerModel.getCustomerId() : utilities.getCustomerID(), name, email, mobile, password);
    }

    /**
     * First of two chained requests, sending name, email and mobile as query parameters. The
     * password is not sent here. It goes to updateUserPassword only when the reply has ErrorCode 0
     * and a non-empty Data that parses to a customer.
     */
    private void updateUserInfo(final String customerid, final String name, final String email, final String mobile, final String password) {
        if (MyUtils.checkInternetConnection(context)){
            AndroidNetworking.post(WebServicesRetrofix.UPDATE_CUSTOMER_INFO + "CustomerId=" + encode(customerid) + "&Email=" + encode(email) + "&Mobile=" + encode(mobile) + "&CustomerName=" + encode(name))
                    .addHeaders(headers)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // Takes the text from the first '{' to the last '}' and
                                // JSON-unescapes it, so an object wrapped in an escaped string is
                                // still read. If there is no brace, indexOf gives -1 and
                                // substring(-1, 0) throws StringIndexOutOfBoundsException, which
                                // the catch below only logs.
                                final String string = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.getInt("ErrorCode");
                                String userJson;
                                if (code == 0){
                                    userJson = jsonObject.getString("Data");
                                    if (!TextUtils.isEmpty(userJson)) {
                                        // This local model only confirms the reply parsed. It
                                        // hides the field of the same name, which is not updated
                                        // here.
                                        CustomerModel customerModel = new Gson().fromJson(userJson, CustomerModel.class);
                                        if (customerModel != null) {
                                            updateUserPassword(customerid, password);
                                        }
                                    }
                                } else {
                                    // A non-zero ErrorCode shows the server's message. If the
                                    // ErrorMessage key is missing, a JSONException is thrown and
                                    // only logged.
                                    MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
                                }

                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            MyUtils.controlError(context, anError);
                        }
                    });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Second request. It sends an empty CurrentPassword and the field's value as NewPassword, and
     * whenLoginSuccess handles the reply.
     */
    private void updateUserPassword(final String customerid, final String password) {
        if (MyUtils.checkInternetConnection(context)){
            AndroidNetworking.post(WebServicesRetrofix.UPDATE_CUSTOMER_PASSWORD + "CustomerId=" + encode(customerid))
                    .addBodyParameter("CurrentPassword", "")
                    .addBodyParameter("NewPassword", password)
                    .addHeaders(headers)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            whenLoginSuccess(response);
                        }
                        @Override
                        public void onError(ANError anError) {
                            MyUtils.controlError(context, anError);
                        }
                    });
        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * When ErrorCode is 0 and Data parses, it stores the id and writes the model to the cache
     * before starting any activity. It then broadcasts LoginActivity.FINISH_ACTIVITY and opens
     * SplashScreenApp or SplashScreenHub depending on Config.IS_APP_PORTAL. Last, it shows a toast
     * and closes this screen.
     */
    private void whenLoginSuccess(String response){
        try{
            final String string = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObject = new JSONObject(string);
            int code = jsonObject.getInt("ErrorCode");
            String userJson;
            if (code == 0){
                userJson = jsonObject.getString("Data");
                if (!TextUtils.isEmpty(userJson)) {
                    CustomerModel customerModel = new Gson().fromJson(userJson, CustomerModel.class);
                    if (customerModel != null) {
                        utilities.setCustomerID(customerModel.getCustomerId());
                        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                        sendBroadcast(new Intent(LoginActivity.FINISH_ACTIVITY));

                        if (Config.IS_APP_PORTAL){
                            startActivity(new Intent(context, SplashScreenApp.class));
                        } else {
                            startActivity(new Intent(context, SplashScreenHub.class));
                        }
                        MyUtils.showToast(context, R.string.update_success);
                        finish();
                    }
                }
            } else {
                MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile path: only the three trimmed values are checked, and each must be non-empty. The
     * password field is not read.
     */
    private void checkProfileInfo() {
        String name = txt1.getText().toString().trim();
        String mobile = txt2.getText().toString().trim();
        String email = txt3.getText().toString().trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(email) ){
            MyUtils.showToast(context, R.string.please_input_info);
            return;
        }

        updateProfileInfo(customerModel != null ? customerModel.getCustomerId() : utilities.getCustomerID(), name, email, mobile);
    }

    /**
     * Sends the same request as updateUserInfo but stops after one step. On success it caches the
     * customer, broadcasts ProfileUser.ACTION_RELOAD_USER, shows a toast and finishes.
     */
    private void updateProfileInfo(final String customerid, final String name, final String email, final String mobile) {
        if (MyUtils.checkInternetConnection(context)){
            AndroidNetworking.post(WebServicesRetrofix.UPDATE_CUSTOMER_INFO + "CustomerId=" + encode(customerid) + "&Email=" + encode(email) + "&Mobile=" + encode(mobile) + "&CustomerName=" + encode(name))
                    .addHeaders(headers)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                final String string = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.getInt("ErrorCode");
                                String userJson;
                                if (code == 0){
                                    userJson = jsonObject.getString("Data");
                                    if (!TextUtils.isEmpty(userJson)) {
                                        CustomerModel customerModel = new Gson().fromJson(userJson, CustomerModel.class);
                                        if (customerModel != null) {
                                            utilities.setCustomerID(customerModel.getCustomerId());
                                            Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                                            sendBroadcast(new Intent(ProfileUser.ACTION_RELOAD_USER));
                                            MyUtils.showToast(context, R.string.update_success);
                                            finish();
                                        }
                                    }
                                } else {
                                    MyUtils.showToast(context, jsonObject.getString("ErrorMessage"));
                                }

                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            MyUtils.controlError(context, anError);
                        }
                    });
        } else {
            MyUtils.showThongBao(context);
        }
    }

}
