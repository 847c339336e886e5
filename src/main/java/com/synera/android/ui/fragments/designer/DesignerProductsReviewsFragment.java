/*
 * Inflates a tab whose one button, labelled for reading reviews, starts DesignerActivity with the
 * designer id from the fragment arguments and the fixed source "Designer Home".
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
import com.synera.android.ui.activities.DesignerActivity;

/**
 * The designer home's Reviews tab: opens the designer's page ("designer_id" argument), which
 * holds the reviews.
 */
public class DesignerProductsReviewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_designer_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button button = (Button) view.findViewById(R.id.designerTabButton);
        button.setText(R.string.designer_read_reviews);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DesignerActivity.class);
                // The "designer_id" argument is kept as a String but sent as a Long, so it must be
                // a decimal number: "42" becomes 42L, while a non-numeric value throws
                // NumberFormatException when the button is tapped.
                intent.putExtra("designer_id", Long.valueOf(getArguments().getString("designer_id")));
                intent.putExtra("Source", "Designer Home");
                startActivity(intent);
            }
        });
    }
}
