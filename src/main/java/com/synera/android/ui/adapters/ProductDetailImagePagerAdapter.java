package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.Image;

import java.util.ArrayList;

/**
 * The product's pictures (their large size) in the detail pager. A looping adapter has a page count
 * far beyond the picture count and shows picture position % count, so the pictures repeat as the
 * user swipes on. Each page is tagged with its position, so the page on screen can be found with
 * findViewWithTag(currentItem).
 */
public class ProductDetailImagePagerAdapter extends PagerAdapter {
    private final ArrayList<Image> mImages;
    private final boolean mLoop;
    private final Context mContext;
    private final boolean mSyneraCertified;

    public ProductDetailImagePagerAdapter(ArrayList<Image> images, boolean loop, Context context, Boolean syneraCertified) {
        mImages = images;
        mLoop = loop;
        mContext = context;
        mSyneraCertified = syneraCertified != null && syneraCertified;
    }

    @Override
    public int getCount() {
        return mLoop ? Integer.MAX_VALUE : mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_product_image_page, container, false);
        page.setTag(position);
        SimpleDraweeView imageView = (SimpleDraweeView) page.findViewById(R.id.productImageView);
        String large = mImages.get(position % mImages.size()).getSizes().getLarge();
        imageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(large)));
        ImageView certifiedImageView = (ImageView) page.findViewById(R.id.syneraCertifiedImageView);
        certifiedImageView.setVisibility(mSyneraCertified ? View.VISIBLE : View.GONE);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
