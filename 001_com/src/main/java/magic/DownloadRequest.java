/*
 * An immutable bundle handed to DownloadTask, which uses url, savePath and overwrite. The other
 * fields travel with the request and reach a FailureListener along with it.
 */
package magic;

/**
 * What to download and where to write it.
 */
public class DownloadRequest {
    public final String packageName;
    /**
     * The download is first written to savePath plus ".tmp" and is renamed to savePath only when
     * it is complete.
     */
    public final String savePath;
    public final String url;
    public final String md5;
    public final int versionCode;
    /**
     * DownloadTask checks completeness against the server's Content-Length, not against this
     * value.
     */
    public final long size;
    public final String iconUrl;
    public final String referer;
    public final String appName;
    /** an existing file at savePath is replaced */
    public final boolean overwrite;
    public final String versionName;

    public DownloadRequest(String packageName, String savePath, String url, String md5,
            int versionCode, long size, String iconUrl, String referer, String appName,
            boolean overwrite, String versionName) {
        this.packageName = packageName;
        this.savePath = savePath;
        this.url = url;
        this.md5 = md5;
        this.versionCode = versionCode;
        this.size = size;
        this.iconUrl = iconUrl;
        this.referer = referer;
        this.appName = appName;
        this.overwrite = overwrite;
        this.versionName = versionName;
    }
}
