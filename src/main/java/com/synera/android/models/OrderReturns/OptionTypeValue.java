/*
 * Pairs a p_name value with its option type, both strings read from JSON by Gson. It passes
 * through a Parcel by writing and reading them in the same order.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTypeValue implements Parcelable {

    @Expose
    @SerializedName("p_name")
    private String pName;
    @Expose
    @SerializedName("option_type")
    private String optionType;

    /**
     *
     * @return
     *     The pName
     */
    public String getPName() {
        return pName;
    }

    /**
     *
     * @param mPName
     *     The p_name
     */
    public void setPName(String mPName) {
        pName = mPName;
    }

    /**
     *
     * @return
     *     The optionType
     */
    public String getOptionType() {
        return optionType;
    }

    /**
     *
     * @param mOptionType
     *     The option_type
     */
    public void setOptionType(String mOptionType) {
        optionType = mOptionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // pName is written before optionType, matching the read order in the Parcel constructor.
        // Swapping only one side would exchange the two values.
        dest.writeString(this.pName);
        dest.writeString(this.optionType);
    }

    /**
     * Kept public so Gson can construct instances, since the Parcel constructor removes the
     * implicit default one.
     */
    public OptionTypeValue() {
    }

    protected OptionTypeValue(Parcel in) {
        this.pName = in.readString();
        this.optionType = in.readString();
    }

    /**
     * The Parcelable contract requires this static CREATOR; newArray only allocates an empty
     * array.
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
