/*
 * Runs the account screens against the stub server. It covers registering and a duplicate e-mail,
 * form and connection checks, where the password is sent, the clear X, Facebook sign-in followed
 * by completing the missing info, and editing the profile. The tests check two pieces of app
 * state: the CustomerModel file under Cache.CUSTOMER and the customer id in Utilities preferences.
 */
package calrivo.hungkimminhcorp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.ServerTestBase;
import calrivo.hungkimminhcorp.SplashScreenApp;
import calrivo.hungkimminhcorp.model.CustomerModel;
import calrivo.hungkimminhcorp.utils.Cache;
import calrivo.hungkimminhcorp.utils.Utilities;

public class AccountsTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new RegisterActivity, fills its four fields and clicks submit. It returns without
     * waiting, because the request answers on another thread.
     */
    private RegisterActivity register(String name, String phone, String email, String password) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, name, phone, email, password);
        activity.findViewById(R.id.btn1).performClick();
        return activity;
    }

    private static void type(Activity activity, String... values) {
        // Field order is name, phone, e-mail, password. Fewer values fill only the first fields
        // and leave the rest as they were.
        int[] ids = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4};
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    private CustomerModel saved() throws Exception {
        // Reads the customer the app saved with writeListToFile, and throws if the file is
        // missing.
        return (CustomerModel) Utilities.loadListFromFile(app, Cache.CUSTOMER);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerSavesTheCustomerClosesLoginAndOpensSplash() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        RegisterActivity activity = register("Lan", "0901234567", "lan@example.com", "secret");
        // A successful registration finishes the activity once the answer arrives.
        waitFor(activity::isFinishing);
        assertEquals("lan@example.com", saved().getEmail());
        // The saved file and the preferences must agree on the customer id.
        assertEquals(saved().getCustomerId(), new Utilities(app).getCustomerID());
        assertEquals(SplashScreenApp.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Registering also closes the LoginActivity still open underneath.
        assertTrue(login.isFinishing());

        // This e-mail differs only in letter case, and the test expects it to be refused as
        // already registered.
        RegisterActivity again = register("Lan 2", "0907654321", "LAN@example.com", "other");
        waitFor(() -> "This e-mail is already registered".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void registerChecksTheFormAndTheConnection() {
        // These form and connection checks run before any request, so their toasts appear at once
        // without waiting.
        register("Lan", "", "lan@example.com", "secret");
        assertEquals(app.getString(R.string.please_input_info), toast());
        // "lan@example" has no dot after the @, so it is rejected as invalid.
        register("Lan", "0901234567", "lan@example", "secret");
        assertEquals(app.getString(R.string.email_invalid), toast());
        // With no active network, registering stops at the no-internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register("Lan", "0901234567", "lan@example.com", "secret");
        assertEquals(app.getString(R.string.no_internet), toast());
    }

    @Test
    public void registerSendsThePasswordInTheBodyNotTheAddress() throws Exception {
        // An answer with ErrorCode 1 must show its ErrorMessage as a toast.
        answerWith("{\"ErrorCode\":1,\"ErrorMessage\":\"Refused\",\"Data\":null}");
        register("Lan", "0901234567", "lan@example.com", "s&cret 1");
        waitFor(() -> "Refused".equals(toast()));
        // The query holds the e-mail, mobile and name, form-encoded (@ becomes %40), with no
        // password.
        assertEquals("Email=lan%40example.com&Mobile=0901234567&CustomerName=Lan", sentQuery);
        // The password goes only in the body, with & and the space encoded.
        assertEquals("Password=s%26cret+1", sentBody);
    }

    @Test
    public void theXClearsAFieldAndTheSecondButtonCloses() {
        // The empty fields stop submission at the validation toast, so the activity stays open.
        RegisterActivity activity = register("Lan", "", "", "");
        EditText name = activity.findViewById(R.id.txt1);
        long now = SystemClock.uptimeMillis();
        // Releases a touch one pixel inside the field's right edge, where the clear X sits.
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, name.getRight() - 1, 1, 0));
        assertEquals("", name.getText().toString());
        activity.findViewById(R.id.btn2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookButtonStartsTheSdkLogin() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The SDK's login screen can start because ServerTestBase initialized Facebook through its
        // provider.
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(FacebookActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void facebookUserWithoutMobileCompletesInfoThenIsSaved() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // the Graph answer (id, e-mail, name) that getUserInfo hands on; the Graph API can't be reached here
        for (String[] field : new String[][]{{"facebookId", "fb-1"}, {"email", "minh@example.com"}, {"nickName", "Minh"}}) {
            // Sets the private fields as if the Graph request had answered. The names must match
            // RegisterActivity's fields, or getDeclaredField throws NoSuchFieldException.
            Field f = RegisterActivity.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(activity, field[1]);
        }
        Method login = RegisterActivity.class.getDeclaredMethod("loginByFacebook");
        login.setAccessible(true);
        login.invoke(activity);
        waitFor(activity::isFinishing);
        // The app starts two activities, returned in start order: first AddUserInfoActivity,
        // flagged as a Facebook user update, then the splash.
        Intent complete = nextStarted(activity);
        assertEquals(AddUserInfoActivity.class.getName(), complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, false));
        assertEquals(SplashScreenApp.class.getName(), nextStarted(activity).getComponent().getClassName());

        AddUserInfoActivity info = Robolectric.buildActivity(AddUserInfoActivity.class, complete).setup().get();
        // The name and e-mail from Facebook are pre-filled.
        assertEquals("Minh", ((EditText) info.findViewById(R.id.txt1)).getText().toString());
        assertEquals("minh@example.com", ((EditText) info.findViewById(R.id.txt3)).getText().toString());
        type(info, "Minh", "0912345678", "minh@example.com", "pass1");
        info.findViewById(R.id.btn1).performClick();
        waitFor(info::isFinishing);
        // The saved file now holds the phone and password typed in.
        assertEquals("0912345678", saved().getMobile());
        assertEquals("pass1", saved().getPassword());
        assertEquals(SplashScreenApp.class.getName(), nextStarted(info).getComponent().getClassName());
        assertEquals(app.getString(R.string.update_success), toast());
    }

    @Test
    public void completingInfoOutlivesAReplyThatIsNoJsonAndSendsThePasswordInTheBody() throws Exception {
        // Saves a customer with only CustomerId 4. Gson leaves the other fields null, so there is
        // no current password.
        Utilities.writeListToFile(app, new Gson().fromJson("{\"CustomerId\":\"4\"}", CustomerModel.class), Cache.CUSTOMER);
        AddUserInfoActivity info = Robolectric.buildActivity(AddUserInfoActivity.class,
                new Intent().putExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, true)).setup().get();
        type(info, "Minh", "0912345678", "minh@example.com", "p&ss 1");
        // A reply that is not JSON must neither crash the screen nor finish it.
        answerWith("Service Unavailable");
        info.findViewById(R.id.btn1).performClick();
        settle();
        assertFalse(info.isFinishing());

        // The spy already exists, so answerWith only changes the answer and the server keeps
        // running.
        answerWith("{\"ErrorCode\":0,\"ErrorMessage\":\"\",\"Data\":{\"CustomerId\":\"4\"}}");
        info.findViewById(R.id.btn1).performClick();
        waitFor(info::isFinishing);
        // The customer id in the query comes from the saved file.
        assertEquals("CustomerId=4", sentQuery);
        // The saved customer has no password, so CurrentPassword is sent empty and the new one is
        // encoded in the body.
        assertEquals("CurrentPassword=&NewPassword=p%26ss+1", sentBody);
    }

    @Test
    public void profileEditUpdatesTheCustomerAndTheProfileShowsIt() throws Exception {
        // Registers first, so the saved file and the id exist.
        waitFor(register("Lan", "0901234567", "lan@example.com", "secret")::isFinishing);
        ProfileUser profile = Robolectric.buildActivity(ProfileUser.class).setup().get();
        assertEquals("Lan", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        profile.findViewById(R.id.btnEdit).performClick();

        // Edit mode opened from the profile hides the password field and the description.
        AddUserInfoActivity edit = Robolectric.buildActivity(AddUserInfoActivity.class, nextStarted(profile)).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.txt4).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.description).getVisibility());
        // Only name and phone are typed, so the e-mail keeps its pre-filled value.
        type(edit, "Lan Anh", "0999999999");
        edit.findViewById(R.id.btn1).performClick();
        waitFor(edit::isFinishing);
        // The profile, still open, shows the new values after the edit.
        assertEquals("Lan Anh", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        assertEquals("0999999999", ((TextView) profile.findViewById(R.id.txtMobile)).getText().toString());
        // The password is kept unchanged by the edit.
        assertEquals("secret", saved().getPassword());
        assertEquals(app.getString(R.string.update_success), toast());
    }

    @Test
    public void profileEditWithoutTheSavedFileUpdatesTheSignedInCustomer() throws Exception {
        waitFor(register("Lan", "0901234567", "lan@example.com", "secret")::isFinishing);
        // With the file gone, the edit has to rely on the signed-in id from preferences.
        app.deleteFile(Cache.CUSTOMER);
        AddUserInfoActivity edit = Robolectric.buildActivity(AddUserInfoActivity.class,
                new Intent().putExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, false)).setup().get();
        type(edit, "Lan Anh", "0999999999", "lan@example.com");
        edit.findViewById(R.id.btn1).performClick();
        waitFor(edit::isFinishing);
        // The update rewrites the saved file with the new name.
        assertEquals("Lan Anh", saved().getCustomerName());
    }
}
