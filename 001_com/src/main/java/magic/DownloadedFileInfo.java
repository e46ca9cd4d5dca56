/*
 * A Parcelable holder of one file name. The parcel holds only that string, and subclasses such as
 * DownloadedUpdateInfo append their own fields after it.
 */
package magic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file the update service downloaded, as its broadcast carries it.
 */
public class DownloadedFileInfo implements Parcelable {
    public String fileName;

    public DownloadedFileInfo() {
    }

    /**
     * Protected so a subclass constructor can read the name first and then read its own fields
     * from the same parcel.
     */
    protected DownloadedFileInfo(Parcel in) {
        fileName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadedFileInfo> CREATOR = new Creator<DownloadedFileInfo>() {
        @Override
        public DownloadedFileInfo createFromParcel(Parcel in) {
            return new DownloadedFileInfo(in);
        }

        @Override
        public DownloadedFileInfo[] newArray(int size) {
            return new DownloadedFileInfo[size];
        }
    };
}
