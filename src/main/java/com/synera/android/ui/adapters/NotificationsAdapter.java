/*
 * Binds notification Bundles to cards showing an unread dot, a title, a message and an optional
 * image sized according to the notification type. Each card's ripple view is tagged with its row
 * position. When the ripple finishes, the holder looks the Bundle up in the static list and has
 * NotificationsManager mark notifications seen and act on the data. It also tags an analytics
 * event. If the notification was unread, the holder sets the Bundle to "read", hides the dot after
 * 1.5 s and runs ChangeNotificationStatusAsync on its rowId. When exactly one row is updated, the
 * unread count on TabbedHomeActivity goes down by one.
 */
package com.synera.android.ui.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.ChangeNotificationStatusAsync;
import com.synera.android.database.NotificationsManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * This class is for the handling of list items in My Notifications screen of the application
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private static final String TAG = NotificationsAdapter.class.getSimpleName();
    /**
     * Set to a new task on each unread tap, since the task is run once per instance.
     */
    private ChangeNotificationStatusAsync mChangeNotificationStatusAsync;
    private Activity mActivity;
    /**
     * Static, so each new adapter replaces the list for every adapter and holder. Holders read it
     * by the ripple view's tag instead of keeping a Bundle reference.
     */
    private static List<Bundle> sNotificationBundleList;

    public NotificationsAdapter(List<Bundle> notificationBundleList, FragmentActivity activity) {
        sNotificationBundleList = notificationBundleList;
        mActivity = activity;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_notification, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Every Bundle must carry "status" and "type", because both are dereferenced without a
        // null check. A status other than "read" or "unread" leaves the dot as it was on the
        // recycled view.
        if (sNotificationBundleList.get(position).getString("status").equalsIgnoreCase("read")) {
            viewHolder.mNotificationStatusIndicator.setVisibility(View.GONE);
        } else if (sNotificationBundleList.get(position).getString("status").equalsIgnoreCase("unread")) {
            viewHolder.mNotificationStatusIndicator.setVisibility(View.VISIBLE);
        }

        String mainTitle = sNotificationBundleList.get(position).getString("notificationMainTitle");

        // Only Rate_Dropped_Cart titles are prefixed with a currency symbol, which
        // Utils.getCurrencySymbol builds from the Bundle's "hex_symbol" and "symbol" values.
        if (sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Rate_Dropped_Cart")) {

            String currencyCode = Utils.getCurrencySymbol(
                    sNotificationBundleList.get(position).getString("hex_symbol"),
                    null,
                    sNotificationBundleList.get(position).getString("symbol")
            );

            viewHolder.mNotificationTitle.setText(currencyCode + mainTitle);
        } else {
            viewHolder.mNotificationTitle.setText(mainTitle);
        }

        viewHolder.mNotificationMessageBody.setText(sNotificationBundleList.get(position).getString("message"));
        String imageUrl = sNotificationBundleList.get(position).getString("PushImageHandler");

        // TextUtils.isEmpty treats both null and "" as no image, and in that case the image view
        // is hidden.
        if (!TextUtils.isEmpty(imageUrl)) {
            viewHolder.mNotificationImageView.setVisibility(View.VISIBLE);

            // For these product and cart types the image gets a fixed 150 dp height and is fitted
            // inside it without distortion.
            if (sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyCategory") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyProduct") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("followers_wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("followers_ratings") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Price_Dropped_Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Price_Dropped_Wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Quantity_Dropped_Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Quantity_Dropped_Wishlist") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("Cart") ||
                    sNotificationBundleList.get(position).getString("type").equalsIgnoreCase("mostLikelyToBuyDesigner")) {
                viewHolder.mNotificationImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolder.mNotificationImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

                // New layout params are built on every bind, so a recycled card does not keep the
                // previous type's size. The BELOW rule has to be added again each time because it
                // lives on the params.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.getPxFromDp(150));
                lp.addRule(RelativeLayout.BELOW, R.id.notification_message_body);
                viewHolder.mNotificationImageView.setLayoutParams(lp);
                viewHolder.mNotificationImageView.setAdjustViewBounds(true);
            } else {
                // All other types use full width and wrap_content height, and the image is
                // stretched with FIT_XY to fill the view.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, R.id.notification_message_body);
                viewHolder.mNotificationImageView.setLayoutParams(lp);
                viewHolder.mNotificationImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.mNotificationImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
            // A scheme is added before parsing when the stored URL lacks one.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            viewHolder.mNotificationImageView.setCallingClass(TAG);
            viewHolder.mNotificationImageView.setImageURI(uri);
        } else {
            viewHolder.mNotificationImageView.setVisibility(View.GONE);
        }

        // Tagging on every bind keeps a recycled card pointing at its current row. onComplete
        // casts this tag to int to find the Bundle.
        viewHolder.mNotificationRippleContainer.setTag(position);
    }

    @Override
    public int getItemCount() {
        return sNotificationBundleList.size();
    }


    /**
     * Sub-class for ViewHolder Implementation.
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener, ChangeNotificationStatusAsync.ChangeNotificationStatusLoader {

        TextView mNotificationTitle;
        TextView mNotificationMessageBody;
        WrapContentDraweeView mNotificationImageView;
        ImageView mNotificationStatusIndicator;
        RippleView mNotificationRippleContainer;
        Activity mActivity;

        public ViewHolder(View view) {
            super(view);

            mNotificationTitle = (TextView) view.findViewById(R.id.notification_title);
            mNotificationMessageBody = (TextView) view.findViewById(R.id.notification_message_body);
            mNotificationImageView = (WrapContentDraweeView) view.findViewById(R.id.notification_image);
            mNotificationStatusIndicator = (ImageView) view.findViewById(R.id.notification_status);
            mNotificationRippleContainer = (RippleView) view.findViewById(R.id.notification_ripple_container);
            mNotificationRippleContainer.setOnRippleCompleteListener(this);
            // Assumes the inflating context is an Activity; onChangeNotificationStatusSuccess
            // later checks whether it is TabbedHomeActivity.
            mActivity = (Activity) view.getContext();

        }

        @Override
        public void onComplete(final RippleView rippleView) {
            NotificationsManager notificationsManager = new NotificationsManager();
            Logger.d("debuglogging", TAG + " : ViewHolder : onComplete()");

            // Any exception in the click handling is printed, logged and sent to
            // CrashReportManager, and the rest of the handling is skipped.
            try {
                // These two NotificationsManager calls and the analytics event run on every tap,
                // whether the notification was read or unread.
                notificationsManager.updateNotificationStatusAsSeen();

                notificationsManager.parseNotificationData(
                        sNotificationBundleList.get((int) rippleView.getTag()), rippleView.getContext());

                tagEventForNotificationClickFromNotificationFragment(sNotificationBundleList.get((int) rippleView.getTag()));

                // The status change and database update happen only for unread notifications, so
                // tapping a read card does not lower the unread count again.
                if (sNotificationBundleList.get((int) rippleView.getTag()).getString("status").equalsIgnoreCase("unread")) {

                    // The Handler is created on the thread running onComplete. It hides the dot
                    // 1500 ms later, so the change shows after the ripple.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            rippleView.findViewById(R.id.notification_status).setVisibility(View.GONE);
                        }
                    }, 1500);

                    Bundle b = sNotificationBundleList.get((int) rippleView.getTag());

                    Logger.d("debuglogging", TAG + " : ViewHolder : onComplete() : bundle : " + b.toString());

                    // Changes the shared Bundle in place. The set() call then stores that same
                    // Bundle back at its position.
                    b.putString("status", "read");

                    sNotificationBundleList.set((int) rippleView.getTag(), b);

                    // A fresh task is made for each tap because an AsyncTask-style task can be
                    // executed only once.
                    mChangeNotificationStatusAsync = new ChangeNotificationStatusAsync(this);

                    // The int rowId is widened to long. The call chain goes
                    // onPreChangeNotificationStatus, then changeNotificationStatus, then
                    // execute(rowId).
                    onPreChangeNotificationStatus(
                            sNotificationBundleList.get((int) rippleView.getTag()).getInt("rowId"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : ViewHolder : onComplete() : exception : " + e.toString());
                CrashReportManager.logException(TAG + " : ViewHolder : onComplete()\n" + e.toString());
            }
        }

        private void tagEventForNotificationClickFromNotificationFragment(Bundle bundle) {
            HashMap<String, String> objectHashMap = new HashMap<>();
            objectHashMap = putNotificationDataToHashMap(bundle);
            // The user's email key and value are added to every event, even when no notification
            // fields were copied.
            objectHashMap.put(EventManager.getEmailIdKey(),
                    EventManager.getEmailIdValue());
            EventManager.tagEvent("Notification click from Notification screen",
                    objectHashMap);
        }

        private HashMap<String, String> putNotificationDataToHashMap(Bundle bundle) {
            HashMap<String, String> objectHashMap = new HashMap<>();
            // Fields are copied only for Bundles from "localytics" or "Clevertap" and only for the
            // types ProductListing, ProductDetail, Cart and Web. Any other Bundle gives an empty
            // map.
            if (bundle.getString("bundleFrom") != null) {
                if (bundle.getString("bundleFrom").equalsIgnoreCase("localytics") || bundle.getString("bundleFrom").equalsIgnoreCase("Clevertap")) {
                    if (bundle.getString("type").equalsIgnoreCase("ProductListing")) {
                        objectHashMap.put("type", bundle.getString("type"));
                        objectHashMap.put("PushImageHandler", bundle.getString("PushImageHandler"));
                        objectHashMap.put("value", bundle.getString("value"));
                        objectHashMap.put("key", bundle.getString("key"));
                        objectHashMap.put("title", bundle.getString("title"));
                        objectHashMap.put("message", bundle.getString("message"));
                    } else if (bundle.getString("type").equalsIgnoreCase("ProductDetail")) {
                        objectHashMap.put("type", bundle.getString("type"));
                        objectHashMap.put("productId", bundle.getString("productId"));
                        objectHashMap.put("productTitle", bundle.getString("productTitle"));
                    } else if (bundle.getString("type").equalsIgnoreCase("Cart")) {
                        objectHashMap.put("type", bundle.getString("type"));
                    } else if (bundle.getString("type").equalsIgnoreCase("Web")) {
                        objectHashMap.put("type", bundle.getString("type"));
                        objectHashMap.put("webLink", bundle.getString("webLink"));
                    }
                }
            }
            return objectHashMap;
        }

        @Override
        public void onPreChangeNotificationStatus(long rowId) {
            changeNotificationStatus(rowId);
        }

        @Override
        public void changeNotificationStatus(long rowId) {
            // The null check guards against being called before onComplete has created the task.
            if (mChangeNotificationStatusAsync != null) {
                mChangeNotificationStatusAsync.execute(rowId);
            }
        }

        @Override
        public void onChangeNotificationStatusComplete(Integer rowsAffected) {
            // Only a result of exactly one updated row counts as success, so 0 or several rows
            // leave the unread count unchanged.
            if (rowsAffected == 1) {
                onChangeNotificationStatusSuccess();
            }
        }

        @Override
        public void onChangeNotificationStatusSuccess() {
            // The unread count is decremented only when the host Activity is TabbedHomeActivity.
            // Any other host is left unchanged.
            if (mActivity instanceof TabbedHomeActivity) {
                ((TabbedHomeActivity) mActivity).decrementOnceUnreadNotificationCount();
            }
        }
    }
}
