/*
 * Holds a title and a path for one downloaded audio, with no setters. Gson writes and reads it by
 * these capitalized field names as JSON keys.
 */
package calrivo.hungkimminhcorp.model;

public class AudioDownloadModel {
    private String Title;
    // the downloaded file's path on the device
    private String AudioLink;

    public AudioDownloadModel(String title, String audioLink) {
        Title = title;
        AudioLink = audioLink;
    }

    public String getTitle() {
        return Title;
    }

    public String getAudioLink() {
        return AudioLink;
    }
}
