package calrivo.hungkimminhcorp;

// The splash of the hub build (Config.IS_APP_PORTAL false): the same start
public class SplashScreenHub extends SplashScreenApp {
}
