package magic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file the silent updater downloaded, sent in the "ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED"
 * broadcast: its name and where it is stored.
 */
public class DownloadedUpdateInfo implements Parcelable {

    public String fileName;
    public String filePath;

    public DownloadedUpdateInfo(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    protected DownloadedUpdateInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DownloadedUpdateInfo{" + fileName + ", " + filePath + "}";
    }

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
