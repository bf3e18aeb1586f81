/*
 * Holds one scan result. writeToParcel and CREATOR form a pair that has to read exactly what was
 * written, in the same order, so the list can be sent in an intent.
 */
package ralvalio.app.booster.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed app as the scan found it. Parcelable so the scan can hand its list to the results
 * screen; the icon is not parcelled and is set again there.
 */
public class AppsListItem implements Parcelable {
    private final String packageName;
    private final String label;
    private final long cacheSize;
    private final long totalSize;
    private final String version;
    private final boolean systemApp;
    private final boolean blacklisted;
    /**
     * The icon is the only field that is not final. A new list needs it set again after
     * unparcelling, or rows draw with no icon.
     */
    private Drawable icon;

    public AppsListItem(String packageName, String label, long cacheSize, long totalSize,
                        String version, boolean systemApp, boolean blacklisted) {
        this.packageName = packageName;
        this.label = label;
        this.cacheSize = cacheSize;
        this.totalSize = totalSize;
        this.version = version;
        this.systemApp = systemApp;
        this.blacklisted = blacklisted;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** True for an app on the blacklist. */
    public boolean isFlagged() {
        return blacklisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is packageName, label, cacheSize, totalSize, version, systemApp,
        // blacklisted. Adding, removing or moving a field here needs the same change in
        // createFromParcel.
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(cacheSize);
        dest.writeLong(totalSize);
        dest.writeString(version);
        // Parcel has no plain boolean writer in this code, so each flag is written as an int, 1
        // for true and 0 for false.
        dest.writeInt(systemApp ? 1 : 0);
        dest.writeInt(blacklisted ? 1 : 0);
    }

    public static final Creator<AppsListItem> CREATOR = new Creator<AppsListItem>() {
        @Override
        public AppsListItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read lines up with the constructor
            // parameter in the same position. For example, the first readLong fills cacheSize and
            // the second fills totalSize.
            return new AppsListItem(in.readString(), in.readString(), in.readLong(), in.readLong(),
                    in.readString(), in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public AppsListItem[] newArray(int size) {
            return new AppsListItem[size];
        }
    };
}
