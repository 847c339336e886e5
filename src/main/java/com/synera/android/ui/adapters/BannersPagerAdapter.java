/*
 * Shows banner images in a pager, either once each or as a looping strip of 1000 pages mapped onto
 * the banner list by remainder. Each page keeps a holder in its view tag, and shows the banner
 * photo from its URL (with a scheme added if missing) or, when the photo is null, the launcher
 * icon fit-centred on black. The holder keeps the ripple view's first background and the image's
 * first scale type, so a recycled page that showed the fallback is reset before it shows a photo.
 * The banner index is stored in the ripple view's tag and handed to the click listener once the
 * ripple finishes.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.BannersTags.Banner;
import com.synera.android.ui.widgets.RecyclingPagerAdapter;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class BannersPagerAdapter extends RecyclingPagerAdapter implements RippleView.OnRippleCompleteListener
{
    private static final String TAG = BannersPagerAdapter.class.getSimpleName();
    Context mContext;
    List<Banner> mBanners;
    LayoutInflater mLayoutInflater;
    private BannerClickListener mBannerClickListener;
    /**
     * When true, getCount reports 1000 pages for any non-empty list, and page indexes are reduced
     * modulo the list size.
     */
    boolean isInfiniteLoop;

    public BannersPagerAdapter(List<Banner> banners, boolean isInfiniteLoop, BannerClickListener bannerClickListener)
    {
        this.mBanners = banners;
        this.isInfiniteLoop = isInfiniteLoop;
        this.mBannerClickListener = bannerClickListener;
    }

    /**
     * Maps a pager index to a banner index: with 3 banners in looping mode, page 7 gives 7 % 3 =
     * 1. It is reached only when getCount is above zero, so the list is non-empty here.
     */
    private int getPosition(int position)
    {
        final int count = getCount();
        return isInfiniteLoop ? position % mBanners.size() : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container)
    {
        BannerViewHolder bannerViewHolder;
        if (convertView == null)
        {
            bannerViewHolder = new BannerViewHolder();
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_images, container, false);
            bannerViewHolder.bannerRippleView = (RippleView) convertView.findViewById(R.id.bannerRippleView);
            bannerViewHolder.bannerImageView = (WrapContentDraweeView) convertView.findViewById(R.id.bannerImageView);
            // Read right after inflation, before any page changes them, so these are the layout's
            // own defaults used later to undo the fallback look.
            bannerViewHolder.defaultBackground = bannerViewHolder.bannerRippleView.getBackground();
            bannerViewHolder.defaultScaleType = bannerViewHolder.bannerImageView.getHierarchy().getActualImageScaleType();
            convertView.setTag(bannerViewHolder);
        } else
        {
            bannerViewHolder = (BannerViewHolder) convertView.getTag();
        }

        int positionNew = getPosition(position);

        if (mBanners.get(positionNew).getPhoto() != null)
        {
            String url = mBanners.get(positionNew).getPhoto();

            // The tag holds the banner index rather than the pager page, so the listener gets a
            // list position even in looping mode.
            bannerViewHolder.bannerRippleView.setTag(positionNew);
            bannerViewHolder.bannerRippleView.setOnRippleCompleteListener(this);
            String strUrl = Utils.addHttpSchemeIfMissing(url);

            Uri uri = Uri.parse(strUrl);
            // Restoring the saved background and scale type undoes the black background and
            // FIT_CENTER a recycled view may carry from the fallback branch.
            bannerViewHolder.bannerRippleView.setBackgroundDrawable(bannerViewHolder.defaultBackground);
            bannerViewHolder.bannerImageView.getHierarchy().setActualImageScaleType(bannerViewHolder.defaultScaleType);
            bannerViewHolder.bannerImageView.setCallingClass(TAG);
            bannerViewHolder.bannerImageView.setImageURI(uri);

        } else
        {
            // No photo: the launcher icon is set both as a resource and as a res-scheme URI, then
            // fit-centred on a black background.
            bannerViewHolder.bannerRippleView.setTag(positionNew);
            bannerViewHolder.bannerRippleView.setOnRippleCompleteListener(this);
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.mipmap.ic_launcher_new))
                    .build();
            bannerViewHolder.bannerImageView.setImageResource(R.mipmap.ic_launcher_new);
            bannerViewHolder.bannerRippleView.setBackgroundColor(Color.parseColor("#000000"));
            bannerViewHolder.bannerImageView.setImageURI(uri);
            bannerViewHolder.bannerImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }

        return convertView;
    }

    @Override
    public int getCount()
    {
        // In looping mode the pager gets 1000 pages whenever there is at least one banner. A null
        // or empty banner list gives zero pages.
        return mBanners != null ? isInfiniteLoop() && !mBanners.isEmpty() ? 1000 : mBanners.size() : 0;
    }

    public boolean isInfiniteLoop()
    {
        return isInfiniteLoop;
    }

    @Override
    public void onComplete(RippleView rippleView)
    {
        if (mBannerClickListener != null)
        {
            // The tag was set to an Integer banner index in getView and is unboxed here.
            int position = (int) rippleView.getTag();
            mBannerClickListener.bannerClicked(position);

        }
    }

    /**
     * Caches a page's views and their original background and scale type so recycled pages skip
     * findViewById and can be reset.
     */
    private class BannerViewHolder
    {
        WrapContentDraweeView bannerImageView;
        RippleView bannerRippleView;
        Drawable defaultBackground;
        ScalingUtils.ScaleType defaultScaleType;
    }

    /**
     * Receives the banner list index of the tapped banner after its ripple animation finishes.
     */
    public interface BannerClickListener
    {
        void bannerClicked(int position);
    }
}
