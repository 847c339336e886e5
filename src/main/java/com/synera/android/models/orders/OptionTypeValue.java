/*
 * Holds one option choice for an ordered item: the chosen value under the JSON key p_name and its
 * option type. Both are plain strings that Gson fills from JSON, and the object moves between
 * Android components as a Parcelable.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTypeValue implements Parcelable{

    /**
     * p_name : XXS
     * option_type : Size
     */
    @Expose
    @SerializedName("p_name")
    private String pName;
    @Expose
    @SerializedName("option_type")
    private String optionType;

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes pName before optionType. The Parcel constructor must read in this same order, or the
     * two values come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pName);
        dest.writeString(this.optionType);
    }

    public OptionTypeValue() {
    }

    protected OptionTypeValue(Parcel in) {
        this.pName = in.readString();
        this.optionType = in.readString();
    }

    /**
     * Android looks up this field by name when unparcelling. createFromParcel delegates to the
     * protected constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<OptionTypeValue> CREATOR = new Parcelable.Creator<OptionTypeValue>() {
        @Override
        public OptionTypeValue createFromParcel(Parcel source) {
            return new OptionTypeValue(source);
        }

        @Override
        public OptionTypeValue[] newArray(int size) {
            return new OptionTypeValue[size];
        }
    };
}
