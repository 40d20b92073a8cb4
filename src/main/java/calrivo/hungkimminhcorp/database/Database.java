/*
 * Keeps downloaded audio in a local SQLite table, one row per file tagged with the app id it
 * belongs to, and reads or deletes those rows by that id.
 */
package calrivo.hungkimminhcorp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.model.AudioDownloadModel;

// The downloaded audio of each app: title and file path
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "audio_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; onUpgrade does nothing, so table
        // changes apply only to new installs.
        db.execSQL("CREATE TABLE AudioDownload (Id INTEGER PRIMARY KEY AUTOINCREMENT, AppId TEXT, Title TEXT, AudioLink TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // That app's rows, in the order they were added
    public ArrayList<AudioDownloadModel> getArrayAudioDownload(String appId) {
        ArrayList<AudioDownloadModel> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT Title, AudioLink FROM AudioDownload WHERE AppId = ? ORDER BY Id", new String[]{appId});
        while (cursor.moveToNext()) {
            list.add(new AudioDownloadModel(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    // Deletes that app's rows; true when any were deleted
    public boolean deleteAllAudio(String appId) {
        return getWritableDatabase().delete("AudioDownload", "AppId = ?", new String[]{appId}) > 0;
    }
}
