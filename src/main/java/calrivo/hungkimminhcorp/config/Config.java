package calrivo.hungkimminhcorp.config;

public class Config {
    // true in the portal build: screens return to SplashScreenApp, else to SplashScreenHub
    public static final boolean IS_APP_PORTAL = true;
    // The app's server; by default the stub API server on this machine (stubs/server)
    public static final String BASE_URL = "http://127.0.0.1:18089/api/";
    // The book whose comments MainActivity opens
    public static final int BOOK_ID = 1;
}
