/*
 * Runs a sign-up screen with two routes: a four-field form posted to the signup endpoint, or a
 * Facebook login whose profile is posted to the Facebook login endpoint. onCreate binds the views,
 * loads the request headers and then wires the Facebook button and the form. Each text field shows
 * a clear icon on its right only while it holds text, and lifting a finger over that icon empties
 * the field. Both server replies are parsed the same way: the JSON object is cut out of the raw
 * text and unescaped. On ErrorCode 0 the customer is stored, a finish broadcast is sent and a
 * splash screen is started before this screen closes.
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
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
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

public class RegisterActivity extends AppCompatActivity {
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
    @BindView(R.id.btn2)
    AppCompatButton btn2;
    @BindView(R.id.btnFacebook)
    LoginButton loginButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Activity context = this;
    private Drawable dl1, dl2, dl3, dl4, dr;

    private int widthScreen = 0;
    private Map<String, String> headers;
    private Utilities utilities;
    private int heightScreen = 0;
    /**
     * True while a signup request is in flight, so repeated taps on the submit button start no
     * second request; both request callbacks reset it.
     */
    private boolean isSending = false;

    //Facebook
    private CallbackManager callbackManager;
    /**
     * Filled from the Graph reply in getUserInfo and read by loginByFacebook; a field the reply
     * lacks keeps its previous value, which starts empty.
     */
    private String facebookId = "";
    private String email = "";
    private String nickName = "";


    private void showDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideDialog() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void initBackground() {
        widthScreen = MyUtils.getScreenWidth(context);
        heightScreen = MyUtils.getScreenHeight(context);
    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        try {
            // Encoding keeps separators in user input from breaking the query, e.g. "a b&c"
            // becomes "a+b%26c". If encoding throws, the raw value is returned instead.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come first, because every line after it dereferences the bound toolbar,
        // fields or buttons.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initBackground();
        headers = MyUtils.getHeader(context);
        utilities = new Utilities(this);
        initFacebook();
        initUI();

    }

    /**
     * Gives each field its left icon, the clear-on-lift touch handler and the icon-toggling
     * watcher, then wires the buttons: btn1 validates and submits, btn2 closes the screen.
     */
    private void initUI() {
        // get left and right drawables
        dl1 = ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp);
        dl2 = ContextCompat.getDrawable(context, R.drawable.ic_phone_black_24dp);
        dl3 = ContextCompat.getDrawable(context, R.drawable.ic_email_black_24dp);
        dl4 = ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp);
        // One close icon is shared by all four watchers as the right drawable.
        dr = ContextCompat.getDrawable(context, R.drawable.ic_close_black_24dp);

        // set left drawable
        txt1.setCompoundDrawablesWithIntrinsicBounds(dl1, null, null, null);
        txt2.setCompoundDrawablesWithIntrinsicBounds(dl2, null, null, null);
        txt3.setCompoundDrawablesWithIntrinsicBounds(dl3, null, null, null);
        txt4.setCompoundDrawablesWithIntrinsicBounds(dl4, null, null, null);

        txt1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setTouch(txt1, event);
                // Returning false lets the EditText still take the touch for focus and cursor
                // placement; setTouch's return value is not used.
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

        txt1.addTextChangedListener(new MyTextWatcher(txt1, dl1));
        txt2.addTextChangedListener(new MyTextWatcher(txt2, dl2));
        txt3.addTextChangedListener(new MyTextWatcher(txt3, dl3));
        txt4.addTextChangedListener(new MyTextWatcher(txt4, dl4));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    /**
     * Treats a finger lift over the right compound drawable as a tap on the clear icon. The touch
     * x, relative to the view, is compared with the view width minus the icon width: for a 600 px
     * field and a 48 px icon, a lift at x >= 552 clears the text. Changing the action to
     * ACTION_CANCEL stops the default handling that follows from acting on the lift as an ordinary
     * tap. An empty field has no right icon, so nothing happens.
     */
    private boolean setTouch(EditText et, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //if touch click x
            Drawable d = et.getCompoundDrawables()[2];
            if (d != null && event.getX() >= (et.getWidth() - d.getBounds().width())) {
                et.setText("");
                event.setAction(MotionEvent.ACTION_CANCEL);
                return true;
            }
        }
        return false;
    }

    /**
     * All four inputs are trimmed, so whitespace-only entries count as empty. The empty check
     * comes before the email format check, so a blank form shows the generic prompt rather than
     * the email error.
     */
    private void checkInfo() {
        String name = txt1.getText().toString().trim();
        String phone = txt2.getText().toString().trim();
        String mail = txt3.getText().toString().trim();
        String pass = txt4.getText().toString().trim();
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(mail)
                && !TextUtils.isEmpty(pass)) {
            if (MyUtils.isEmail(mail)) {
                registerCustomer(name, mail, phone, pass);
            } else {
                MyUtils.showToast(context, R.string.email_invalid);
            }
        } else {
            MyUtils.showToast(context, R.string.please_input_info);
        }


    }

    /**
     * Keeps one field's icons in step with its content: the left icon always, and the shared clear
     * icon on the right only while the text is non-empty. beforeTextChanged resets to the left
     * icon alone; the other two callbacks reapply the rule from the current text.
     */
    private class MyTextWatcher implements TextWatcher {
        private EditText txt;
        private Drawable dl;

        public MyTextWatcher(EditText txt, Drawable dl) {
            this.txt = txt;
            this.dl = dl;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (txt.getText().toString().length() > 0) {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(dl, null, null, null);
            }
        }
    }

    /**
     * Appends name, email and phone to the signup URL as encoded query parameters and sends the
     * password as a body parameter, with the headers loaded in onCreate. Without a connection only
     * the no-internet notice is shown; while a request is pending, further calls do nothing.
     */
    private void registerCustomer(
            String customer_name,
            String email,
            String phone,
            String password) {
        if (MyUtils.checkInternetConnection(context)) {
            if (!isSending) {
                isSending = true;
                showDialog();
                AndroidNetworking.post(WebServicesRetrofix.SIGNUP_CUSTOMER +
                        "Email=" + encode(email) + "&Mobile=" + encode(phone) + "&CustomerName=" + encode(customer_name))
                        .addBodyParameter("Password", password)
                        .addHeaders(headers).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        whenLoginSuccess(response);
                        // On success whenLoginSuccess hides the progress bar, so only the flag is
                        // reset here; on error both are reset below.
                        isSending = false;
                    }

                    @Override
                    public void onError(ANError anError) {
                        MyUtils.controlError(context, anError);
                        hideDialog();
                        isSending = false;
                    }
                });
            }
        } else {
            MyUtils.showNoInternet(context);
        }

    }

    /**
     * Handles the signup reply text. It keeps the part from the first opening brace to the last
     * closing brace and unescapes it. A reply of {\"ErrorCode\":0} wrapped in an extra pair of
     * quotes thus becomes {"ErrorCode":0}, which JSONObject can parse.
     */
    private void whenLoginSuccess(String str) {
        JSONObject object;
        try {

            // Missing braces make substring throw StringIndexOutOfBoundsException or leave text
            // that JSONObject rejects; both exceptions are caught below, and the screen stays
            // open.
            String s = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            String strFormatted = JsonEscape.unescapeJson(s);

            object = new JSONObject(strFormatted);
            int status = object.getInt("ErrorCode");
            if (status == 0) {
                // Data is read as text and parsed by Gson into a CustomerModel.
                String data = object.getString("Data");
                if (!TextUtils.isEmpty(data)) {
                    CustomerModel customerModel = new Gson().fromJson(data, CustomerModel.class);
                    if (customerModel != null) {
                        // The customer id and the cached model are written before the splash
                        // screen is started.
                        utilities.setCustomerID(customerModel.getCustomerId());
                        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                        sendBroadcast(new Intent(LoginActivity.FINISH_ACTIVITY));
                        // Config.IS_APP_PORTAL picks the next screen: SplashScreenApp when true,
                        // SplashScreenHub otherwise.
                        if (Config.IS_APP_PORTAL){
                            startActivity(new Intent(context, SplashScreenApp.class));
                        } else {
                            startActivity(new Intent(context, SplashScreenHub.class));
                        }
                        finish();
                    }
                }
            } else {
                // A non-zero ErrorCode shows the server's ErrorMessage as a toast and leaves the
                // form filled for another attempt.
                String mess = object.getString("ErrorMessage");
                MyUtils.showToast(context, mess);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Reached after success, after a server error and after a caught parse failure alike.
        hideDialog();
    }

    //Facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding results to the callback manager is what delivers the login outcome to the
        // callback registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the public_profile and email read permissions and routes a successful login to
     * getUserInfo. A cancel or an error leaves the screen as it is.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserInfo(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Asks the Graph API /me endpoint for id, email and name using the new access token. The
     * callback runs after executeAsync completes; a null login result sends no request.
     */
    private void getUserInfo(LoginResult loginResult) {
        if (loginResult != null) {

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object, GraphResponse response) {
                            // After a Graph error no login is attempted.
                            if (response.getError() == null) {
                                try {
                                    if (object.has("id")) {
                                        facebookId = object.getString("id");
                                    }
                                    if (object.has("email")) {
                                        email = object.getString("email");
                                    }
                                    if (object.has("name")) {
                                        nickName = object.getString("name");
                                    }
                                    // Logs out of the Facebook session once the three fields are
                                    // copied into this activity, then continues with the app's own
                                    // login using those copies.
                                    LoginManager.getInstance().logOut();
                                    loginByFacebook();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, email, name");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Posts the Facebook id, email and name as encoded query parameters with the shared headers
     * and no body. The reply is handled like the one in whenLoginSuccess.
     */
    private void loginByFacebook() {
        if (MyUtils.checkInternetConnection(context)) {
            AndroidNetworking.post(WebServicesRetrofix.LOGIN_BY_FACEBOOK + "FacebookId=" + encode(facebookId) + "&Email=" +
                    encode(email) + "&CustomerName=" + encode(nickName)).addHeaders(headers).build().getAsString(new StringRequestListener() {

                @Override
                public void onResponse(String response) {
                    try {
                        // Same brace slicing and unescaping as whenLoginSuccess; the same two
                        // exceptions are caught.
                        String s = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        String strFormatted = JsonEscape.unescapeJson(s);

                        JSONObject object = new JSONObject(strFormatted);
                        int status = object.getInt("ErrorCode");
                        if (status == 0) {
                            String data = object.getString("Data");
                            if (!TextUtils.isEmpty(data)) {
                                CustomerModel customerModel = new Gson().fromJson(data, CustomerModel.class);
                                if (customerModel != null) {
                                    utilities.setCustomerID(customerModel.getCustomerId());
                                    Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                                    sendBroadcast(new Intent(LoginActivity.FINISH_ACTIVITY));

                                    if (Config.IS_APP_PORTAL) {
                                        Intent intent = new Intent(context, SplashScreenApp.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(context, SplashScreenHub.class);
                                        startActivity(intent);
                                    }
                                    // If name, email, mobile or password is empty in the returned
                                    // customer, AddUserInfoActivity is started right after the
                                    // splash screen, with IS_UPDATE_USER_FACEBOOK set to true.
                                    if (TextUtils.isEmpty(customerModel.getCustomerName()) || TextUtils.isEmpty(customerModel.getEmail()) ||
                                            TextUtils.isEmpty(customerModel.getMobile()) || TextUtils.isEmpty(customerModel.getPassword())) {
                                        Intent intent = new Intent(context, AddUserInfoActivity.class);
                                        intent.putExtra("IS_UPDATE_USER_FACEBOOK", true);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }
                        } else {
                            String mess = object.getString("ErrorMessage");
                            MyUtils.showToast(context, mess);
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
            // Without a connection, only MyUtils.showThongBao is called.
            MyUtils.showThongBao(context);
        }
    }
}
