/*
 * Extends the parcel layout of DownloadedFileInfo by one string: the parent writes fileName first,
 * and filePath follows it.
 */
package magic;

import android.os.Parcel;

/**
 * A file the silent updater downloaded, sent in the "ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"
 * broadcast: its name and where it is stored. The receivers that only need the name read it as a
 * DownloadedFileInfo.
 */
public class DownloadedUpdateInfo extends DownloadedFileInfo {

    public String filePath;

    public DownloadedUpdateInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    protected DownloadedUpdateInfo(Parcel in) {
        // Must run before filePath is read, because a parcel is read in the order it was written;
        // swapping these lines would put the path in fileName and the name in filePath.
        super(in);
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filePath);
    }

    @Override
    public String toString() {
        return "DownloadedUpdateInfo{" + fileName + ", " + filePath + "}";
    }

    /**
     * This CREATOR hides the parent's, so unparcelling through this class yields a
     * DownloadedUpdateInfo with both fields filled.
     */
    public static final Creator<DownloadedUpdateInfo> CREATOR = new Creator<DownloadedUpdateInfo>() {
        @Override
        public DownloadedUpdateInfo createFromParcel(Parcel in) {
            return new DownloadedUpdateInfo(in);
        }

        @Override
        public DownloadedUpdateInfo[] newArray(int size) {
            return new DownloadedUpdateInfo[size];
        }
    };
}
