/*
 * Reuses ReviewsListActivity's review list but points it at the followed user's reviews, using the
 * "user_id" extra. Each row is relabelled so that the user-name slot shows the reviewed product's
 * title. When the row's ripple finishes, ProductDetailActivity opens for that product. Without a
 * "user_name" extra, the title falls back to the plain reviews string.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.models.ratings.Review;

/**
 * The ratings and reviews a followed user has written, opened by the "followers_ratings" push (its
 * extras "user_id", and "user_name" for the title): each row shows the product it rates, and a tap
 * opens that product.
 */
public class UserReviewNotificationActivity extends ReviewsListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userName = getIntent().getStringExtra("user_name");
        setTitle(userName == null ? getString(R.string.reviews) : getString(R.string.users_reviews, userName));
    }

    @Override
    protected String getReviewsUrl() {
        // This override supplies the list's source, built from the push's user id with no further
        // checks.
        return "https://api.shop.example/api/v1/users/" + getIntent().getStringExtra("user_id") + "/reviews";
    }

    @Override
    protected View getReviewView(final Review review) {
        View view = super.getReviewView(review);
        ((TextView) view.findViewById(R.id.user_name)).setText(review.getTitle());
        ((RippleView) view).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Bundle bundle = new Bundle();
                // The design id travels as a string under "productId", along with the title and a
                // listing type that names where the tap came from.
                bundle.putString("productId", String.valueOf(review.getDesignId()));
                bundle.putString("productTitle", review.getTitle());
                bundle.putString("listingType", "User Reviews Listing");
                Intent intent = new Intent(UserReviewNotificationActivity.this, ProductDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }
}
