/*
 * Lists the line items passed in the launching intent and opens a product detail page for the
 * tapped one, tagged as coming from the returns listing.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ProductsListAdapter;

import java.util.ArrayList;

/**
 * The products of one returned designer order ("Products List" extra, from the pending or
 * completed returns tab named by "Source"); a tapped product opens its detail page.
 */
public class ProductsListActivity extends BaseMenuActivity implements ProductsListAdapter.ProductClickListener {
    private static final String TAG = ProductsListActivity.class.getSimpleName();
    private ArrayList<LineItem> mProductsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        initToolbar();
        setTitle("Products");
        setupActionBarBackButton();

        mProductsList = getIntent().getParcelableArrayListExtra("Products List");
        // A missing extra becomes an empty list, so the adapter and the bounds check in
        // onProductClicked never see null.
        if (mProductsList == null) {
            mProductsList = new ArrayList<>();
        }
        // The "Source" extra is only logged; it does not change what the screen shows.
        Logger.d("debuglogging", TAG + " : onCreate() : source : " + getIntent().getStringExtra("Source"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.productsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ProductsListAdapter(mProductsList, this));
    }

    @Override
    public void onProductClicked(int position) {
        // Positions outside the list, such as RecyclerView's -1 for an item no longer laid out,
        // are ignored instead of throwing.
        if (position < 0 || position >= mProductsList.size()) {
            return;
        }
        LineItem product = mProductsList.get(position);
        Bundle bundle = new Bundle();
        // The numeric design id is sent as a string, e.g. 1234 becomes "1234".
        bundle.putString("productId", String.valueOf(product.getDesignId()));
        bundle.putString("productTitle", product.getTitle());
        bundle.putString("listingType", "Returns Products Listing");
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
