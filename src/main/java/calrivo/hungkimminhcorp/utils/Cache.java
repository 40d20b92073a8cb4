package calrivo.hungkimminhcorp.utils;

public class Cache {
    // file of the saved customer (Utilities.writeListToFile)
    public static final String CUSTOMER = "CUSTOMER";
    // preference key: true when the play button shows "play" (nothing playing)
    public static final String CLICK_PLAY = "CLICK_PLAY";
    // the app whose downloaded audio is listed
    public static int appID = 0;
    // index of the audio that plays in AudioDownloadActivity
    public static int PosClickListPageAudioBook = 0;
    // continuous play of the list
    public static boolean CheckTronBai = false;
    // index of the audio played last by next, previous or continuous play
    public static int ViTriClickSau = 0;
}
