/*
 * Holds one extra-skin entry (creator, like count as text, app URL, package name and a list of
 * image strings) and implements Parcelable so it can be passed inside Intents and Bundles. The
 * Parcel constructor and writeToParcel must keep the same field order, four strings followed by
 * the string list, so any field added or moved has to change in both places.
 */
package app.mods.mine.furniture.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExampleMoreSkinsItem implements Parcelable {

    private ArrayList<String> mImage;
    private String mCreator;
    private String mLikes;
    private String mAppUrl, mPackageName;


    /**
     * Reads in the same order writeToParcel writes: creator, likes, URL, package name, then
     * images; any mismatch would shift values into the wrong fields.
     */
    protected ExampleMoreSkinsItem(Parcel in) {
        mCreator = in.readString();
        mLikes = in.readString();
        mAppUrl = in.readString();
        mPackageName = in.readString();
        mImage = in.createStringArrayList();
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ExampleMoreSkinsItem> CREATOR = new Creator<ExampleMoreSkinsItem>() {
        @Override
        public ExampleMoreSkinsItem createFromParcel(Parcel in) {
            return new ExampleMoreSkinsItem(in);
        }

        @Override
        public ExampleMoreSkinsItem[] newArray(int size) {
            return new ExampleMoreSkinsItem[size];
        }
    };

    public ExampleMoreSkinsItem(String creator, String likeCount, String appUrl, String pkName, ArrayList<String> images){
        mCreator = creator;
        mLikes = likeCount;
        mAppUrl = appUrl;
        mPackageName = pkName;
        // Keeps the caller's list itself, so later changes to that list are seen through
        // getmImage.
        mImage = images;
    }

    public String getCreator() {
        return mCreator;
    }

    public String getLikeCount() {
        return mLikes;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public ArrayList<String> getmImage() {
        return mImage;
    }

    public void setmImage(ArrayList<String> mImage) {
        this.mImage = mImage;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreator);
        dest.writeString(mLikes);
        dest.writeString(mAppUrl);
        dest.writeString(mPackageName);
        dest.writeStringList(mImage);
    }
}
