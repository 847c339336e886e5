/*
 * Holds one add-on attached to an order line item: a name and a price snapshot, both kept as
 * strings with no parsing. Gson fills the fields from JSON, and the object travels between Android
 * components as a Parcelable.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineItemAddon implements Parcelable {

    @Expose
    private String name;
    /**
     * {"snapshot_price":"500", "name":"Rocker Slip Ons::61.5"}
     */
    @Expose
    @SerializedName("snapshot_price")
    private String snapshotPrice;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSnapshotPrice() {
        return snapshotPrice;
    }

    public void setSnapshotPrice(String snapshotPrice) {
        this.snapshotPrice = snapshotPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name and then snapshotPrice. The protected Parcel constructor reads them back in that
     * same order, so reordering either side would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.snapshotPrice);
    }

    public LineItemAddon() {
    }

    protected LineItemAddon(Parcel in) {
        this.name = in.readString();
        this.snapshotPrice = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. newArray only
     * allocates, leaving every slot null.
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
