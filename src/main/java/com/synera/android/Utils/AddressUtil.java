package com.synera.android.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing and shipping address chosen for the order being placed, kept for the payment and
 * order screens. Both ids are -1 until an address is chosen.
 */
public class AddressUtil {

    private static Address billingAddress, shippingAddress;
    private static int billing_id = -1, shipping_id = -1;

    public static Address getBillingAddress() {
        return billingAddress;
    }

    public static Address getShippingAddress() {
        return shippingAddress;
    }

    public static int getBilling_id() {
        return billing_id;
    }

    public static int getShipping_id() {
        return shipping_id;
    }

    public static void setBillingAddress(Address address) {
        billingAddress = address;
        billing_id = address.getId();
    }

    public static void setShippingAddress(Address address) {
        shippingAddress = address;
        shipping_id = address.getId();
    }

    /**
     * The address an order goes with. The first entry is the fallback, the first entry flagged
     * default (getDefault() == 1) overrides it, and the first entry with ship-address status
     * overrides both. For [A, B(default 1), C(ship true)] the result is C. The list must not be
     * empty.
     */
    public static Address pickShippingAddress(List<Address> addresses) {
        for (Address address : addresses) {
            if (address.getShipAddressStatus()) {
                return address;
            }
        }
        for (Address address : addresses) {
            if (address.getDefault() == 1) {
                return address;
            }
        }
        return addresses.get(0);
    }

    /**
     * Makes the address both billing and shipping, and the ship address of the stored address
     * list (added to it when new), which is the one the quick COD screen picks.
     */
    public static void chooseAddress(Context context, Address chosen) {
        SharedPreferencesManager prefs = new SharedPreferencesManager(context);
        Gson gson = new Gson();
        AddressArray stored = gson.fromJson(prefs.getAddresses(), AddressArray.class);
        if (stored == null || stored.getAddresses() == null) {
            stored = new AddressArray();
            stored.setAddresses(new ArrayList<Address>());
        }
        boolean found = false;
        for (Address address : stored.getAddresses()) {
            boolean same = address.getId().equals(chosen.getId());
            address.setShipAddressStatus(same);
            found |= same;
        }
        if (!found) {
            chosen.setShipAddressStatus(true);
            stored.getAddresses().add(chosen);
        }
        prefs.setAddresses(gson.toJson(stored));
        setBillingAddress(chosen);
        setShippingAddress(chosen);
    }
}
