/*
 * Reads the same "addresses" key as AddressArray into an ArrayList, but offers only a getter.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListOfAddress {

    @Expose
    @SerializedName("addresses")
    private ArrayList<Address> addresses;

    public ArrayList<Address> getAddresses() {
        return addresses;
    }
}
