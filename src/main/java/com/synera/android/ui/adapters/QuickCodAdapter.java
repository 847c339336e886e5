/*
 * Lays out the cash-on-delivery checkout list: one row per cart line item, then a single footer
 * with the delivery address, the coupon entry and the price summary. The constructor moves items
 * whose design id is in the non-COD list to the end. Binding then goes by position: positions
 * below the item count fill product rows, and the last position fills the footer. User actions are
 * passed to the fragment given to the constructor, which receives quantity changes, removals and
 * coupon codes as data-changed callbacks and add or change address clicks through
 * AddressChangedListener. Footer views are kept in adapter fields when the footer is created and
 * reused when it is bound, and static counters gather stock warnings as rows are bound.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.address.Address;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.AddAddressActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ViewAddressActivity;
import com.synera.android.ui.fragments.QuickCodFragment;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener for the footer's change-address link (onClick) and its own ripple
 * listener for the add-address button (onComplete); both only forward to mAddressChanged or show a
 * message.
 */
public class QuickCodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RippleView.OnRippleCompleteListener,View.OnClickListener {

    public final String TAG = QuickCodAdapter.class.getSimpleName();
    /**
     * Static, so they are shared by every instance of the adapter and can be read without one; the
     * constructor sets them to zero and setCodCartDetails adds to them on each bind of a row with
     * limited or no stock, so they count binds since the last construction, not distinct items.
     */
    public static int outOfStockItems = 0, limitedStockItems = 0, scrollToPosition = 0;
    /**
     * Request codes for startActivityForResult; the hosting QuickCodActivity receives the results
     * with these codes.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    private static final int EDIT_ADDRESS_INTENT = 1412;
    private List<LineItem> mLineItems;
    private Context mContext;
    /**
     * Filled only when the footer holder is created in onCreateViewHolder; setFooter and
     * setAddress use several of these cached views, so they point at the views of the last footer
     * created.
     */
    private LinearLayout container, mainContainer, expandableContent;
    private ImageButton arrows;
    private CartAdapterRecycler.DataChanged mDataChanged;
    private AddressChangedListener mAddressChanged;
    private EditText mCouponEditText;
    private RippleView mApplyRippleView;
    private TextView mPriceHeader;
    private TextView changeAddressLink;
    private Cart mCart;
    private TextView mCouponAppliedText;
    /**
     * Shared between row binding and footer binding; each bind recomputes it from its own item or
     * the cart before use, so it holds whatever the most recent bind produced.
     */
    private String currencyCode;
    /**
     * A non-null, non-empty value makes setAddress flag the phone number in red.
     */
    private String mInvalidPhoneMessage = "";
    /**
     * Computed once in the constructor, so a later change to the billing or shipping ids is not
     * reflected until a new adapter is built.
     */
    private boolean isBillingShipping = false;
    /**
     * Design ids that cannot be paid for by cash on delivery; they drive the reordering, the
     * per-row badge and the "--" COD total in the footer.
     */
    private List<Integer> mNonCodIds;
    private Address mAddress;
    private SharedPreferencesManager mAppSharedPrefs;
    private RippleView addNewAddressButton;
    private LocationManager mLocationManager;
    RelativeLayout mPriceDetailHeader;

    /**
     * The fragment argument is used twice, as the data-changed callback and as the address
     * listener, so it must implement both interfaces.
     */
    public QuickCodAdapter(Context context, Cart cart, QuickCodFragment quickCodFragment,
                           Address address,List<Integer> nonCodIds,String invalidPhoneMessage) {
        mContext = context;
        mCart = cart;
        this.mLineItems = cart.getLineItems();
        mDataChanged = quickCodFragment;
        mAppSharedPrefs = new SharedPreferencesManager(mContext);
        mAddress = address;
        mAddressChanged = quickCodFragment;
        // Resets the shared static counters so stock warnings from an earlier adapter instance do
        // not carry over.
        outOfStockItems = 0;
        limitedStockItems = 0;
        scrollToPosition = 0;
        mNonCodIds = nonCodIds;
        mInvalidPhoneMessage = invalidPhoneMessage;
        // Must run before any binding, because every position used later (binding, quantity
        // dialog, remove) refers to the reordered list.
        sortNonCodLineItems();
        isBillingShipping = checkBillingShippingAddress();
    }

    /**
     * Moves each line item whose design id appears in mNonCodIds to the end of mLineItems, in
     * place, keeping the original relative order of both groups. Trace with [A(non-COD), B,
     * C(non-COD)], n=3: at i=0 A moves to give [B,C,A], with i back to 0 and n=2; B stays; at i=1
     * C moves to give [B,A,C] and n=1, so the loop ends. Nothing happens when either list is null.
     */
    private void sortNonCodLineItems() {
        if(mLineItems != null && mNonCodIds != null) {
            for (int i = 0, n = mLineItems.size(); i < n; i++) {
                if (mNonCodIds.contains(mLineItems.get(i).getDesignId())) {
                    LineItem item = mLineItems.get(i);
                    mLineItems.remove(i);
                    mLineItems.add(item);
                    // Removing shifts the next item into index i, so i is stepped back to examine
                    // it. n shrinks so the moved items at the tail are not visited again, which
                    // would otherwise loop forever on them.
                    i--;
                    n--;
                }
            }
        }
    }

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        View v;

        switch (viewType) {

            case VIEW_TYPES.Header:
                break;

            case VIEW_TYPES.Normal:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quick_cod, parent, false);
                viewHolder = new QuickCodCartViewHolder(v);
                break;

            // The footer's child views are looked up here and stored in adapter fields instead of
            // only in the holder, because setFooter and setAddress write to those fields directly.
            case VIEW_TYPES.Footer:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_cod_view_footer, parent, false);
                addNewAddressButton = (RippleView) v.findViewById(R.id.add_address_ripple_view);
                changeAddressLink = (TextView) v.findViewById(R.id.change_address_link);
                mCouponEditText = (EditText) v.findViewById(R.id.coupon_code_editText);
                mApplyRippleView = (RippleView) v.findViewById(R.id.apply_coupon_ripple_view);
                mCouponAppliedText = (TextView) v.findViewById(R.id.coupon_applied);
                arrows = (ImageButton) v.findViewById(R.id.expandcollapsebutton);
                mPriceDetailHeader = (RelativeLayout) v.findViewById(R.id.price_details_header);
                mPriceHeader = (TextView) v.findViewById(R.id.price_value_header);
                container = (LinearLayout) v.findViewById(R.id.order_layout);
                mainContainer = (LinearLayout) v.findViewById(R.id.main_container);
                expandableContent = (LinearLayout) v.findViewById(R.id.expandableContent);
                // Listeners are attached once at creation. The coupon apply listener, by contrast,
                // is set again on every footer bind in setFooter.
                changeAddressLink.setOnClickListener(this);
                addNewAddressButton.setOnRippleCompleteListener(this);
                // On this screen the price details are always shown expanded: the collapsed price
                // header and the expand/collapse arrow are hidden and the expandable section is
                // forced visible.
                mPriceHeader.setVisibility(View.GONE);
                arrows.setVisibility(View.GONE);
                expandableContent.setVisibility(View.VISIBLE);
                viewHolder = new QuickCodFooterViewHolder(v);
                break;

        }

        return viewHolder;
    }

    /**
     * The footer, which holds the address, is always the last position (getItemCount() - 1), so
     * this scrolls the address section into view.
     */
    public void scrollToAddress(RecyclerView recyclerView) {
        recyclerView.smoothScrollToPosition(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // Positions 0..size-1 are line items and position size is the footer, matching
            // getItemCount() = size + 1.
            if (position == mLineItems.size()) {
                setFooter(holder);
            } else {
                setCodCartDetails(holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * True only when an address was supplied and AddressUtil reports the same id for shipping and
     * billing; a null address gives false, and so does any exception, which is reported to both
     * crash services.
     */
    private boolean checkBillingShippingAddress() {
        try {
            if ((mAddress != null) && (AddressUtil.getShipping_id() == AddressUtil.getBilling_id())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available "+e.getMessage()));
            FirebaseCrash.report(new Exception("Billing or shipping address not available "+e.getMessage()));
        }
        return false;
    }

    private void setAddress(final RecyclerView.ViewHolder holder) {
        // Shows either the filled address block or the empty-address layout in the footer. The
        // change-address link is shown only when there is an address to change.
        if (mAddress != null) {
            ((QuickCodFooterViewHolder) holder).addressName.setText(mAddress.getName());
            ((QuickCodFooterViewHolder) holder).addressBody.setText(mAddress.getStreetAddress());
            ((QuickCodFooterViewHolder) holder).addressCityWithPincode.setText(mAddress.getCity() + " - " + mAddress.getPincode());
            ((QuickCodFooterViewHolder) holder).addressState.setText(mAddress.getState());
            ((QuickCodFooterViewHolder) holder).addressCountry.setText(mAddress.getCountry());
            ((QuickCodFooterViewHolder) holder).addressMobile.setText(" " + mAddress.getPhone());
            ((QuickCodFooterViewHolder) holder).noAddressLayout.setVisibility(View.GONE);
            ((QuickCodFooterViewHolder) holder).addressLayout.setVisibility(View.VISIBLE);
            changeAddressLink.setVisibility(View.VISIBLE);
            // A non-empty mInvalidPhoneMessage highlights the mobile number with a red background after one
            // second.
            if(mInvalidPhoneMessage != null && !mInvalidPhoneMessage.equalsIgnoreCase("")) {
                // The Handler is tied to the looper of the binding thread, and the runnable keeps
                // the holder it was given, so the red background lands on that holder's mobile
                // view one second later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((QuickCodFooterViewHolder)holder).addressMobile.setBackground(mContext.getResources().getDrawable(R.drawable.bg_red_round_corners));
                    }
                }, 1000);

            }
            // The cod_information text is hidden only when billing and shipping are the same. With
            // no address it is always shown.
            if (isBillingShipping) {
                ((QuickCodFooterViewHolder) holder).billingShippingSame.setVisibility(View.GONE);
            } else {
                ((QuickCodFooterViewHolder) holder).billingShippingSame.setVisibility(View.VISIBLE);
            }
        } else {
            ((QuickCodFooterViewHolder) holder).addressLayout.setVisibility(View.GONE);
            ((QuickCodFooterViewHolder) holder).noAddressLayout.setVisibility(View.VISIBLE);
            // Without an address there is nothing to change, so the link is hidden and only the
            // no-address layout, with its add button, remains.
            changeAddressLink.setVisibility(View.GONE);
            ((QuickCodFooterViewHolder) holder).billingShippingSame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the footer's price summary, coupon state and address. It relies on the fields cached
     * in onCreateViewHolder (mApplyRippleView, mCouponEditText, mCouponAppliedText,
     * changeAddressLink) being set.
     */
    private void setFooter(RecyclerView.ViewHolder holder) {
        QuickCodFooterViewHolder footerHolder  =  (QuickCodFooterViewHolder)holder;
        try {
            // The cart's hex symbol is read as a base-16 code point and turned into a character;
            // for example "24" parses to 36, which becomes "$".
            currencyCode = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "symbol encoding failed", e);
            Crashlytics.logException(new Throwable(TAG + " symbol encoding issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " symbol encoding issue\n" + e.toString()));
            // If parsing fails (for example a null or non-hex string), it falls back to the cart's
            // string symbol when that is non-empty, and otherwise to getSymbol().
            String strcurrencySymbol = mCart.getStrCurrencySymbol();
            if(strcurrencySymbol != null && !TextUtils.isEmpty(strcurrencySymbol))
                currencyCode = strcurrencySymbol;
            else
                currencyCode = mCart.getSymbol();
        }
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(footerHolder.footerTotalAmount.getContext());
        footerHolder.itemTotalAmount.setText(currencyCode + mCart.getItemTotal());
        footerHolder.discountAmount.setText("- "+currencyCode + mCart.getDiscount());
        String currencySymbol = sharedPreferencesManager.getCurrencySymbol();
        // Keeps the stored currency symbol in step with the first line item's symbol, so the
        // comparisons below use the cart's current currency; with an empty cart the stored value
        // is used as is.
        if (mLineItems.size() > 0 && !currencySymbol.equals(mLineItems.get(0).getSymbol())) {
            sharedPreferencesManager.setCurrencySymbol(mLineItems.get(0).getSymbol());
            currencySymbol = mLineItems.get(0).getSymbol();
        }
        Double grandTotal = mCart.getGrandTotal();
        setAddress(holder);
        // For "INR" or "Rs" (any case) amounts show only the character symbol. For other
        // currencies the code text is prefixed unless it already equals the character symbol.
        if (currencySymbol.equalsIgnoreCase("INR") || currencySymbol.equalsIgnoreCase("Rs")) {
            footerHolder.totalCodAmount.setText(currencyCode + mCart.getTotalCodCharges());
            footerHolder.footerTotalAmount.setText(currencyCode + grandTotal);
            footerHolder.priceHeader.setText(currencyCode + grandTotal);
        } else {
            // Example: stored symbol "USD", currencyCode "$" and grand total 12.5 give "USD
            // $12.5"; if both were "$" the text would be "$12.5".
            if (!currencySymbol.equals(currencyCode)) {
                footerHolder.totalCodAmount.setText(currencySymbol + " " + currencyCode + mCart.getTotalCodCharges());
                footerHolder.footerTotalAmount.setText(currencySymbol + " " + currencyCode + grandTotal);
                footerHolder.priceHeader.setText(currencySymbol + " " + currencyCode + grandTotal);
            } else {
                footerHolder.totalCodAmount.setText(currencyCode + mCart.getTotalCodCharges());
                footerHolder.footerTotalAmount.setText(currencyCode + grandTotal);
                footerHolder.priceHeader.setText(currencyCode + grandTotal);
            }
        }

        // The COD charges row is visible only for "INR" or "Rs" and hidden for every other
        // currency.
        if (currencySymbol.equalsIgnoreCase("INR") || currencySymbol.equalsIgnoreCase("Rs")) {
            footerHolder.mTotalCodChargesView.setVisibility(View.VISIBLE);
        }
        else
            footerHolder.mTotalCodChargesView.setVisibility(View.GONE);

        // Set again on each footer bind. It hides the keyboard and passes the trimmed coupon text
        // to the fragment, which applies it.
        mApplyRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.hideSoftKeyboard(mContext, rippleView);
                mDataChanged.couponApply(mCouponEditText.getText().toString().trim());
            }
        });
        // Picks the first cart message containing the applied-coupon marker; if none matches, mesg
        // stays empty and the coupon line is hidden.
        List<String> messages = new ArrayList<String>(Arrays.asList(mCart.getMessages()));
        String mesg = "";
        for (String message : messages) {
            if (message.contains("Applied Discount Coupon - ")) {
                mesg = message;
                break;
            }
        }

        if(!mesg.equalsIgnoreCase(""))
        {
            mCouponAppliedText.setVisibility(View.VISIBLE);
            mCouponAppliedText.setText(mesg);
            Logger.v(TAG, "Coupon Message : " + mesg);
        }
        else {
            mCouponAppliedText.setVisibility(View.GONE);
        }

        mCart.getMinimumOrderDiscount();
        mCart.getShippingDiscountOffer();

        // Runs after the COD amount was set above, so when any item cannot use cash on delivery
        // the COD total is replaced with "--".
        if(mNonCodIds != null && mNonCodIds.size() > 0)
        {
            footerHolder.totalCodAmount.setText("--");
        }

    }

    /**
     * Binds one product row. Besides filling the views it updates the static stock counters and
     * scrollToPosition, and it attaches quantity and remove handlers that capture this bind's
     * position and item.
     */
    private void setCodCartDetails(RecyclerView.ViewHolder holder, final int position) {
        final LineItem productDetail = mLineItems.get(position);

        // With one item or fewer the remove button is hidden, so the last item cannot be removed
        // from this row.
        if (mLineItems.size() <= 1) {
            ((QuickCodCartViewHolder) holder).removeImageButton.setVisibility(View.GONE);
        }
        try {
            // Same hex-then-fallback symbol lookup as the footer, but from this line item's own
            // fields.
            currencyCode = String.valueOf(Character.toChars((char) Integer.parseInt(productDetail.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "symbol encoding failed", e);
            Crashlytics.logException(new Throwable(TAG + " Currency encoding failed\n" + e.toString()));
            Logger.d(TAG, " Currency encoding failed\n" + e.toString());
            FirebaseCrash.report(new Exception(TAG + " Currency encoding failed\n" + e.toString()));
            String strcurrencySymbol = productDetail.getStrCurrencySymbol();
            if(strcurrencySymbol != null && !TextUtils.isEmpty(strcurrencySymbol) )
                currencyCode = strcurrencySymbol;
            else
                currencyCode = productDetail.getSymbol();
        }

        // getImageUrl returns "" when the item's sizes cannot be read; that value still goes
        // through the scheme helper and Uri.parse.
        String imageUrl = Utils.addHttpSchemeIfMissing(getImageUrl(productDetail));
        Uri uri = Uri.parse(imageUrl);
        ((QuickCodCartViewHolder) holder).productImageView.setCallingClass(TAG);
        ((QuickCodCartViewHolder) holder).productImageView.setImageURI(uri);

        if (productDetail.getSyneraCertified()) {
            ((QuickCodCartViewHolder) holder).syneraCertifiedImageView.setVisibility(View.VISIBLE);
            ((QuickCodCartViewHolder) holder).syneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
        } else {
            ((QuickCodCartViewHolder) holder).syneraCertifiedImageView.setVisibility(View.GONE);
        }

        ((QuickCodCartViewHolder) holder).productTitleTextView.setText(productDetail.getTitle());

        ((QuickCodCartViewHolder) holder).designerTextView.setText("by " + productDetail.getDesigner());
        ((QuickCodCartViewHolder) holder).priceTextView.setText(" " + currencyCode + productDetail.getSnapshotPrice());
        ((QuickCodCartViewHolder) holder).subTotalTextView.setText(" " + currencyCode + productDetail.getTotal());

        // The subtotal line is shown only when the quantity is above 1, since for a single unit it
        // would repeat the price.
        if (productDetail.getQuantity() > 1) {
            ((QuickCodCartViewHolder) holder).subTotalTextView.setVisibility(View.VISIBLE);
            ((QuickCodCartViewHolder) holder).subTotalText.setVisibility(View.VISIBLE);
        } else {
            ((QuickCodCartViewHolder) holder).subTotalTextView.setVisibility(View.GONE);
            ((QuickCodCartViewHolder) holder).subTotalText.setVisibility(View.GONE);
        }

        // When getRequiredStock() is true, both stock warnings are hidden. Otherwise a positive
        // stock shows the "Only N item available." note and zero or less shows out of stock.
        if (productDetail.getRequiredStock()) {
            ((QuickCodCartViewHolder) holder).outOfOrderTextView.setVisibility(View.GONE);
            ((QuickCodCartViewHolder) holder).availableItemTextView.setVisibility(View.GONE);
        } else {
            if (productDetail.getStock() > 0) {
                ((QuickCodCartViewHolder) holder).availableItemTextView.setVisibility(View.VISIBLE);
                ((QuickCodCartViewHolder) holder).availableItemTextView.setText("Only " + productDetail.getStock() + " item available.");
                ((QuickCodCartViewHolder) holder).outOfOrderTextView.setVisibility(View.GONE);

                // scrollToPosition ends up as the last bound row with a stock problem, whether
                // limited or out of stock.
                limitedStockItems += 1;
                scrollToPosition = position;
            } else {
                ((QuickCodCartViewHolder) holder).outOfOrderTextView.setVisibility(View.VISIBLE);
                ((QuickCodCartViewHolder) holder).availableItemTextView.setVisibility(View.GONE);
                outOfStockItems += 1;
                scrollToPosition = position;
            }
        }

        ((QuickCodCartViewHolder) holder).quantitySpinner.setText(productDetail.getQuantity() + " ");
        ((QuickCodCartViewHolder) holder).quantitySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(mContext,v);
                // Builds the choices "1".."stock"; for example stock 3 gives ["1","2","3"]. A
                // stock of 0 gives an empty array and the toast below instead of the dialog.
                CharSequence[] list = new CharSequence[productDetail.getStock()];

                if (list.length > 0) {
                    for (int i = 1; i <= productDetail.getStock(); i++) {
                        list[i - 1] = String.valueOf(i);
                    }
                    // Index of the current quantity in the choices, or -1 (no preselection) when
                    // the quantity is above the stock; for example quantity 2 with stock 3 gives
                    // index 1, and quantity 5 gives -1.
                    int selectedQuantity = -1;

                    for (int i = 0; i < list.length; i++) {
                        if (productDetail.getQuantity() == Integer.parseInt(list[i].toString())) {
                            selectedQuantity = i;
                            break;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle("Choose Quantity")
                            .setSingleChoiceItems(list, selectedQuantity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dialog indexes start at 0, so choice index 1 means quantity
                                    // 2.
                                    int newQuantity = which + 1;
                                    int oldQuantity = mLineItems.get(position).getQuantity();
                                    if (newQuantity != oldQuantity) {
                                        // Only an actual change is sent to the fragment; picking
                                        // the current quantity just closes the dialog.
                                        mDataChanged.updateQuantity(productDetail.getId(), which + 1);
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // Shown instead of the quantity dialog when the item has no stock.
                    Toast.makeText(mContext, "Sorry, we don't have this product in stock right now.", Toast.LENGTH_LONG).show();
                }
            }
        });

        ((QuickCodCartViewHolder) holder).removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(mContext, v);
                // Sends the item at the bind-time position, which holds only as long as the list
                // has not changed since this row was bound.
                mDataChanged.removeItem(mLineItems.get(position));
            }
        });

        if (productDetail.getVariant() != null) {
            // When there are option values, the container is cleared before inflating so a
            // recycled holder does not keep the previous item's variant rows; with no variant or
            // no values it is hidden.
            if (productDetail.getVariant().getOptionTypeValues().size() > 0) {
                ((QuickCodCartViewHolder) holder).variantLayout.setVisibility(View.VISIBLE);
                ((QuickCodCartViewHolder) holder).variantLayout.removeAllViews();
                for (int i = 0; i < productDetail.getVariant().getOptionTypeValues().size(); i++) {
                    // Inflated without a parent and added below, one key/value row per option type
                    // value, such as "Size: " and its value.
                    View variants = LayoutInflater.from(mContext).inflate(R.layout.addon_item, null);
                    TextView optionType = (TextView) variants.findViewById(R.id.addon_key_textview);
                    optionType.setText(productDetail.getVariant().getOptionTypeValues().get(i).getOptionType().toString() + ": ");
                    TextView pName = (TextView) variants.findViewById(R.id.addon_value_textview);
                    pName.setText(productDetail.getVariant().getOptionTypeValues().get(i).getPName().toString());
                    ((QuickCodCartViewHolder) holder).variantLayout.addView(variants);
                }
            } else {
                ((QuickCodCartViewHolder) holder).variantLayout.setVisibility(View.GONE);
            }
        } else {
            ((QuickCodCartViewHolder) holder).variantLayout.setVisibility(View.GONE);
        }

        // The "COD not available" badge matches the same design ids that sortNonCodLineItems moved
        // to the end.
        if(mNonCodIds != null && mNonCodIds.contains(productDetail.getDesignId())) {
            ((QuickCodCartViewHolder) holder).mCodNotAvailable.setVisibility(View.VISIBLE);
        } else {
            ((QuickCodCartViewHolder) holder).mCodNotAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's own list, already reordered with non-COD items last, not a copy.
     */
    public List<LineItem> getProducts() {
        return mLineItems;
    }

    /**
     * Reads the small image URL from the item's sizes; any exception (for example missing sizes)
     * gives "" and reports the item as JSON to both crash services.
     */
    private String getImageUrl(LineItem item) {
        String strImageUrl;
        try {
            strImageUrl = item.getSizes().getSmallM();
        } catch (Exception e) {
            strImageUrl = "";
            Crashlytics.logException(new Throwable(TAG + " Image Url exception\n" + new Gson().toJson(item) + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Image Url exception\n" + new Gson().toJson(item) + "\n" + e.toString()));
        }
        return strImageUrl;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the item count is the footer. Header is never returned.
        return position >= mLineItems.size() ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty cart still shows the footer with the address
        // and totals.
        return mLineItems.size() + 1;
    }

    /**
     * Holds one product row's views. Views found here that are not used in setCodCartDetails (the
     * image ripple and the stock count) are only looked up.
     */
    public static class QuickCodCartViewHolder extends RecyclerView.ViewHolder {

        WrapContentDraweeView productImageView;
        RippleView productImageRippleView;
        ImageView syneraCertifiedImageView;
        TextView productTitleTextView, designerTextView, quantitySpinner, mCodNotAvailable;
        LinearLayout variantLayout;
        ImageButton removeImageButton;
        TextView availableItemTextView, outOfOrderTextView, stockCountTextView, priceTextView, subTotalTextView, subTotalText;

        public QuickCodCartViewHolder(View itemView) {
            super(itemView);
            productImageView = (WrapContentDraweeView) itemView.findViewById(R.id.productImageView);
            productImageRippleView = (RippleView) itemView.findViewById(R.id.productImageRippleView);
            syneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            productTitleTextView = (TextView) itemView.findViewById(R.id.productDescriptionTextView);
            removeImageButton = (ImageButton) itemView.findViewById(R.id.removeImageButton);
            designerTextView = (TextView) itemView.findViewById(R.id.designerTextView);
            quantitySpinner = (TextView) itemView.findViewById(R.id.quantitySpinner);
            variantLayout = (LinearLayout) itemView.findViewById(R.id.variantLayout);
            mCodNotAvailable = (TextView) itemView.findViewById(R.id.cod_not_available);
            outOfOrderTextView = (TextView) itemView.findViewById(R.id.outOfStockTextView);
            stockCountTextView = (TextView) itemView.findViewById(R.id.cartStockCountTextView);
            availableItemTextView = (TextView) itemView.findViewById(R.id.availableItemTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            subTotalTextView = (TextView) itemView.findViewById(R.id.subTotalTextView);
            subTotalText = (TextView) itemView.findViewById(R.id.subTotalText);
            // Optional views start hidden; setCodCartDetails shows them per item on each bind.
            syneraCertifiedImageView.setVisibility(View.GONE);
            variantLayout.setVisibility(View.GONE);
            mCodNotAvailable.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the footer's address, price and coupon views. The coupon views are also held in
     * adapter fields, and setFooter uses those fields rather than these.
     */
    public static class QuickCodFooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout addressLayout,noAddressLayout;
        TextView addressName, addressBody, addressCityWithPincode, addressState, addressCountry, addressMobile;
        TextView billingShippingSame;
        ImageButton arrows;
        TextView priceHeader;
        LinearLayout expandableContent, orderLayout;
         EditText couponCodeEditText;
         RippleView applyCouponRippleView;
         TextView itemTotalAmount, discountAmount, totalCodAmount ,footerTotalAmount, couponAppliedText;
         RelativeLayout mTotalCodChargesView;

        public QuickCodFooterViewHolder(View itemView) {
            super(itemView);
            addressLayout = (RelativeLayout) itemView.findViewById(R.id.choosen_address);
            noAddressLayout = (RelativeLayout) itemView.findViewById(R.id.no_address_view);

            addressName = (TextView) itemView.findViewById(R.id.name);
            addressBody = (TextView) itemView.findViewById(R.id.address);
            addressCityWithPincode = (TextView) itemView.findViewById(R.id.city_with_pincode);
            addressState = (TextView) itemView.findViewById(R.id.state);
            addressCountry = (TextView) itemView.findViewById(R.id.country);
            addressMobile = (TextView) itemView.findViewById(R.id.mobile);
            billingShippingSame = (TextView) itemView.findViewById(R.id.cod_information);
            arrows = (ImageButton) itemView.findViewById(R.id.expandcollapsebutton);
            priceHeader = (TextView) itemView.findViewById(R.id.price_value_header);
            expandableContent = (LinearLayout) itemView.findViewById(R.id.expandableContent);
            orderLayout = (LinearLayout) itemView.findViewById(R.id.order_layout);
            couponCodeEditText = (EditText) itemView.findViewById(R.id.coupon_code_editText);
            applyCouponRippleView = (RippleView)itemView.findViewById(R.id.apply_coupon_ripple_view);
            itemTotalAmount = (TextView) itemView.findViewById(R.id.item_total_amt);
            discountAmount = (TextView) itemView.findViewById(R.id.discount_amt);
            mTotalCodChargesView = (RelativeLayout) itemView.findViewById(R.id.total_cod_charges_view);
            totalCodAmount = (TextView) itemView.findViewById(R.id.total_cod_amount);
            footerTotalAmount = (TextView) itemView.findViewById(R.id.total_amt);
            couponAppliedText = (TextView) itemView.findViewById(R.id.coupon_applied);
        }

    }

    /**
     * Needs mContext to be the QuickCodActivity, which gets the result with ADD_ADDRESS_INTENT;
     * isEnabled is passed on as an extra to the add-address screen.
     */
    private void startAddAddressActivity(boolean isEnabled) {
        Intent intent = new Intent(mContext, AddAddressActivity.class);
        intent.putExtra("Source", TAG);
        intent.putExtra("isEnabled", isEnabled);
        ((QuickCodActivity) mContext).startActivityForResult(intent,ADD_ADDRESS_INTENT);
    }

    /**
     * Passes the stored addresses from preferences to the address list; the result goes to
     * QuickCodActivity with EDIT_ADDRESS_INTENT. It uses mAppSharedPrefs, which onFragmentDestroy
     * sets to null.
     */
    private void startChangeAddressActivity() {
        Intent viewAddressIntent = new Intent(mContext, ViewAddressActivity.class);
        viewAddressIntent.putExtra("getAddress", mAppSharedPrefs.getAddresses());
        ((QuickCodActivity) mContext).startActivityForResult(viewAddressIntent, EDIT_ADDRESS_INTENT);
    }

    /**
     * Only the change-address link is handled. Other ids fall through, and the choice of address
     * is left to the fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.change_address_link:
                mAddressChanged.changeAddressClicked();
                break;
        }
    }

    /**
     * Handles the add-address ripple once its animation completes. Other ripple ids are ignored.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        switch (id) {
            case R.id.add_address_ripple_view:
                // With no connection, the snackbar is shown and the listener is not called.
                if (Utils.isNetworkAvailable(mContext)) {
                    mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = false;
                    boolean networkEnabled = false;

                    // getting GPS status
                    gpsEnabled = mLocationManager
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // getting network status
                    networkEnabled = mLocationManager
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    // The listener gets true when either the GPS or the network location provider
                    // is enabled, and false only when both are off.
                    if (!gpsEnabled && !networkEnabled) {
                        mAddressChanged.addAddressClicked(false);
                    } else {
                        mAddressChanged.addAddressClicked(true);
                    }
                } else {
                    // Casts mContext to QuickCodActivity for the snackbar, so this adapter must be
                    // hosted by that activity.
                    Utils.showSnackBar("No Internet Connection.", ((QuickCodActivity) mContext), Snackbar.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Implemented by the fragment passed to the constructor, which decides how to add or change
     * the address.
     */
    public interface AddressChangedListener
    {
        void addAddressClicked(boolean isEnabled);

        void changeAddressClicked();
    }

    /**
     * Drops the preferences manager reference when the owning fragment is destroyed; the adapter's
     * other references stay in place.
     */
    public void onFragmentDestroy() {
        if(mAppSharedPrefs != null)
            mAppSharedPrefs = null;

    }
}
