/*
 * Holds one add-on attached to a line item: its name, currency symbol and snapshot price, all kept
 * as strings as Gson reads them. It passes through a Parcel by writing and reading the three
 * strings in the same fixed order.
 */
package com.synera.android.models.OrderReturns;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItemAddon implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("snapshot_price")
    private String snapshotPrice;

    /**
     *
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param mName
     *     The name
     */
    public void setName(String mName) {
        name = mName;
    }

    /**
     *
     * @return
     *     The currencySymbol
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     *
     * @param mCurrencySymbol
     *     The currency_symbol
     */
    public void setCurrencySymbol(String mCurrencySymbol) {
        currencySymbol = mCurrencySymbol;
    }

    /**
     *
     * @return
     *     The snapshotPrice
     */
    public String getSnapshotPrice() {
        return snapshotPrice;
    }

    /**
     *
     * @param mSnapshotPrice
     *     The snapshot_price
     */
    public void setSnapshotPrice(String mSnapshotPrice) {
        snapshotPrice = mSnapshotPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order (name, currency symbol, snapshot price) must match the Parcel constructor
        // below. writeString accepts null values.
        dest.writeString(this.name);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.snapshotPrice);
    }

    /**
     * This public no-arg constructor lets Gson create instances; declaring the Parcel constructor
     * removes the implicit one.
     */
    public LineItemAddon() {
    }

    /**
     * Each readString must pair with the writeString at the same position in writeToParcel.
     */
    protected LineItemAddon(Parcel in) {
        this.name = in.readString();
        this.currencySymbol = in.readString();
        this.snapshotPrice = in.readString();
    }

    /**
     * LineItem's createTypedArrayList uses this to rebuild its add-on list.
     */
    public static final Parcelable.Creator<LineItemAddon> CREATOR = new Parcelable.Creator<LineItemAddon>() {
        @Override
        public LineItemAddon createFromParcel(Parcel source) {
            return new LineItemAddon(source);
        }

        @Override
        public LineItemAddon[] newArray(int size) {
            return new LineItemAddon[size];
        }
    };
}
