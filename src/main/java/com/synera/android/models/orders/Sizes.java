/*
 * Holds two strings read from JSON by Gson and carries them between Android components as a
 * Parcelable. writeToParcel writes smallM and then large, and the Parcel constructor reads them
 * back in that order. CREATOR calls that constructor to rebuild an instance.
 */
package com.synera.android.models.orders;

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
    @Expose
    @SerializedName("large")
    private String large;

    public String getSmallM() {
        return smallM;
    }

    public String getLarge() {
        return large;
    }

    @Override
    public int describeContents() {
        // Zero, because no field here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so write order is the contract: a new field must be
        // written and read at the same position in both places.
        dest.writeString(this.smallM);
        dest.writeString(this.large);
    }

    public Sizes() {
    }

    /**
     * Reads in the order writeToParcel wrote. readString returns null where writeString was given
     * null, so a missing size stays null after the trip.
     */
    protected Sizes(Parcel in) {
        this.smallM = in.readString();
        this.large = in.readString();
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
