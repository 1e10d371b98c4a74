package app.mods.mine.furniture.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable map entry of the catalogue, so a map can be passed to the detail screen in a bundle.
 */
public class MapDetails implements Parcelable {

    private String mId;
    private String mTitle;
    private String mDescription;
    private ArrayList<String> mImages;
    private String[] mPackName;

    /**
     * Fields are read back in the same order writeToParcel writes them: id, title, description,
     * the image list, then the pack names.
     */
    protected MapDetails(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mImages = in.createStringArrayList();
        mPackName = in.createStringArray();
    }

    public static final Creator<MapDetails> CREATOR = new Creator<MapDetails>() {
        @Override
        public MapDetails createFromParcel(Parcel in) {
            return new MapDetails(in);
        }

        @Override
        public MapDetails[] newArray(int size) {
            return new MapDetails[size];
        }
    };

    public MapDetails(String id, String title, String description, ArrayList<String> images, String[] packName) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mImages = images;
        mPackName = packName;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    public String[] getPackName() {
        return mPackName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeStringList(mImages);
        dest.writeStringArray(mPackName);
    }
}
