/*
 * Keeps a play list of AudioDownloadModel items and a current index in a private SharedPreferences
 * file, so one component can store them and another can load them. The list is saved as Gson JSON
 * under one key and the index as an int under another. Both writes use apply, so they are visible
 * to later reads on this file at once and reach disk in the background.
 */
package calrivo.hungkimminhcorp.media_player.audio.ServiceAudio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.model.AudioDownloadModel;

// The list and the index that the player service plays, handed over through SharedPreferences
public class StorageUtil {
    private SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences("calrivo.hungkimminhcorp.STORAGE", Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<AudioDownloadModel> arrayList) {
        // Each call replaces the whole stored list, so a shorter list leaves nothing of the
        // previous one.
        preferences.edit().putString("audioArrayList", new Gson().toJson(arrayList)).apply();
    }

    /**
     * Returns null when no list was ever stored, because the default null string makes Gson return
     * null.
     */
    public ArrayList<AudioDownloadModel> loadAudio() {
        return new Gson().fromJson(preferences.getString("audioArrayList", null),
                new TypeToken<ArrayList<AudioDownloadModel>>() {
                }.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    public int loadAudioIndex() {
        // -1 means no index was stored, so callers must check for it before indexing the list.
        return preferences.getInt("audioIndex", -1);
    }
}
