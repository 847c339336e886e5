/*
 * Gson parses the "getAddress" extra into a ListOfAddress. Its list becomes mAddresses and is
 * turned into one multi-line string per address for a plain ArrayAdapter, so list positions match
 * mAddresses indices. A row tap hands that Address to AddressUtil.chooseAddress before finishing.
 * The add button launches AddBillingShippingActivity for a result, and only a RESULT_OK reply to
 * that request closes this screen with RESULT_OK too.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.ListOfAddress;

import java.util.ArrayList;

/**
 * Lists the user's addresses (the "getAddress" extra: the stored list as JSON) to choose where to
 * deliver. A tap makes that address the billing and shipping one and closes with RESULT_OK, as
 * does an address added through "Add New Address".
 */
public class ViewAddressActivity extends BaseMenuActivity implements AdapterView.OnItemClickListener {

    /**
     * This request code tags the add-address launch so that onActivityResult can tell its reply
     * apart.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    /**
     * The list starts empty, so a missing extra (Gson returns null for null input) or JSON without
     * a list gives zero rows instead of null.
     */
    private ArrayList<Address> mAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_address);
        initToolbar();
        setTitle(R.string.address_choose);
        ListOfAddress listOfAddress = new Gson().fromJson(getIntent().getStringExtra("getAddress"), ListOfAddress.class);
        if (listOfAddress != null && listOfAddress.getAddresses() != null) {
            mAddresses = listOfAddress.getAddresses();
        }
        ArrayList<String> lines = new ArrayList<>();
        for (Address address : mAddresses) {
            // Each address becomes five lines: the name, the street, "City - pincode", "State,
            // Country", and the phone.
            lines.add(address.getName() + "\n" + address.getStreetAddress() + "\n" + address.getCity() + " - "
                    + address.getPincode() + "\n" + address.getState() + ", " + address.getCountry() + "\n" + address.getPhone());
        }
        ListView listView = (ListView) findViewById(R.id.address_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener(this);
        findViewById(R.id.add_new_address_button).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        setupActionBarBackButton();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mAddresses directly because the row strings were built in the same
        // order.
        AddressUtil.chooseAddress(this, mAddresses.get(position));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, AddBillingShippingActivity.class), ADD_ADDRESS_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled add, leave the user on this list.
        if (requestCode == ADD_ADDRESS_INTENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
