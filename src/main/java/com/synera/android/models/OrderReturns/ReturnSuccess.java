/*
 * Holds the success_msg strings and carries them through a Parcel. writeToParcel writes the array,
 * the Parcel constructor reads it back from the same position, and CREATOR uses that constructor
 * to rebuild the object.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a created return, handed to the success screen as a Parcelable.
 */
public class ReturnSuccess implements Parcelable {

    @Expose
    @SerializedName("success_msg")
    private String[] successMsg;

    public String[] getSuccess_msg() {
        return successMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array round-trips as null: writeStringArray marks it, and createStringArray
        // returns null for that mark.
        dest.writeStringArray(this.successMsg);
    }

    public ReturnSuccess() {
    }

    protected ReturnSuccess(Parcel in) {
        this.successMsg = in.createStringArray();
    }

    public static final Parcelable.Creator<ReturnSuccess> CREATOR = new Parcelable.Creator<ReturnSuccess>() {
        @Override
        public ReturnSuccess createFromParcel(Parcel source) {
            return new ReturnSuccess(source);
        }

        @Override
        public ReturnSuccess[] newArray(int size) {
            return new ReturnSuccess[size];
        }
    };
}
