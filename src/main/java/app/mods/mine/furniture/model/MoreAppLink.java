/*
 * Holds one promo link as a text and a link string, and writes them to and reads them from a
 * Parcel, so a list of links can travel in an Intent extra.
 */
package app.mods.mine.furniture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable promo link: the text shown on the detail screen's button and the store package id it
 * opens.
 */
public class MoreAppLink implements Parcelable {

    private String mText;
    private String mLink;

    /**
     * Reads the text, then the link, the same order writeToParcel writes them; swapping either
     * side swaps the two values.
     */
    protected MoreAppLink(Parcel in) {
        mText = in.readString();
        mLink = in.readString();
    }

    public static final Creator<MoreAppLink> CREATOR = new Creator<MoreAppLink>() {
        @Override
        public MoreAppLink createFromParcel(Parcel in) {
            return new MoreAppLink(in);
        }

        @Override
        public MoreAppLink[] newArray(int size) {
            return new MoreAppLink[size];
        }
    };

    public MoreAppLink(String text, String link) {
        mText = text;
        mLink = link;
    }

    public String getText() {
        return mText;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mLink);
    }
}
