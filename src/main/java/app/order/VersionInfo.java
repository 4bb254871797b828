/*
 * A plain holder of three strings. getDownloadPath joins folder and versionName with ".apk", so
 * folder must end with a separator: "/sdcard/dl/" and "2.1" give "/sdcard/dl/2.1.apk".
 */
package app.order;

/**
 * The version offered by the server: its name, its notes (HTML) and where its package is saved.
 */
public class VersionInfo {
    public String versionName;
    public String description;
    public String folder;

    public VersionInfo(String versionName, String url, String description, String folder) {
        this.versionName = versionName;
        this.description = description;
        this.folder = folder;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadPath() {
        return folder + versionName + ".apk";
    }
}
