/*
 * Shows one button in a shared designer tab layout. A tap starts ProductListingActivity with a
 * title, the filter key "designer_id", the designer id from this fragment's arguments and
 * "Designer Home" as the source.
 */
package com.synera.android.ui.fragments.designer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.synera.android.R;
import com.synera.android.ui.activities.ProductListingActivity;

/**
 * The designer home's Products tab: opens the listing of the designer ("designer_id" argument).
 */
public class DesignerProductsListingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button = (Button) view.findViewById(R.id.designerTabButton);
        // The layout is shared with other designer tabs, so this tab sets its own button text.
        button.setText(R.string.designer_view_products);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                intent.putExtra("title", getString(R.string.designer_products));
                intent.putExtra("key", "designer_id");
                // Read when tapped; getString returns null if the argument was absent or stored as
                // a non-String type, and the listing then gets a null value.
                intent.putExtra("value", getArguments().getString("designer_id"));
                intent.putExtra("Source", "Designer Home");
                startActivity(intent);
            }
        });
    }
}
