/*
 * Wraps the option_type_values list of a line item's variant, which Gson fills and Parcels carry.
 * The list is written as a typed list and rebuilt element by element through
 * OptionTypeValue.CREATOR.
 */
package com.synera.android.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The variant of a line item (for example its size), parcelled inside LineItem.
 */
public class Variant implements Parcelable {

    @Expose
    @SerializedName("option_type_values")
    private List<OptionTypeValue> optionTypeValues;

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list with -1. A variant with no list therefore comes back
        // null rather than empty.
        dest.writeTypedList(this.optionTypeValues);
    }

    public Variant() {
    }

    protected Variant(Parcel in) {
        // Must read the same element type that writeTypedList wrote. An empty list comes back as a
        // new empty ArrayList.
        this.optionTypeValues = in.createTypedArrayList(OptionTypeValue.CREATOR);
    }

    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel source) {
            return new Variant(source);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
