/*
 * Holds the small_m image URL and passes it through a Parcel. writeToParcel writes the one string,
 * and the Parcel constructor reads it back in matching order for CREATOR.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image URLs of a line item by size, parcelled inside LineItem.
 */
public class Sizes implements Parcelable {

    @Expose
    @SerializedName("small_m")
    private String smallM;

    public String getSmallM() {
        return smallM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.smallM);
    }

    public Sizes() {
    }

    /**
     * Any field added later must be written in writeToParcel and read here in the same order, or
     * every later read shifts.
     */
    protected Sizes(Parcel in) {
        this.smallM = in.readString();
    }

    public static final Parcelable.Creator<Sizes> CREATOR = new Parcelable.Creator<Sizes>() {
        @Override
        public Sizes createFromParcel(Parcel source) {
            return new Sizes(source);
        }

        @Override
        public Sizes[] newArray(int size) {
            return new Sizes[size];
        }
    };
}
