/*
 * Runs the screen where a customer picks a quantity, a reason and an optional photo for each item
 * of an order, then submits one return request. The RecyclerView shows a header at position 0, one
 * product row per line item at positions 1 through totalItems, and a footer with the return-method
 * radio group and a notes field last. So a row's position minus one is its item index into every
 * per-item list. Spinner listeners record choices into lists indexed by item and into maps keyed
 * by design id, and the host feeds photos back through onImageSelected. onReturnProductClicked
 * validates, builds the JSON body with createReturnObject, posts it with Volley, and then shows a
 * success dialog or an error snackbar with Retry.
 */
package com.synera.android.ui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context must be a ReturnReasonsActivity, because the submit, success and failure paths cast
 * it to that type to show snackbars and to finish it.
 */
public class ReturnReasonsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ReturnReasonsListAdapter.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private Context context;
    /**
     * Number of line items; lineItemArray and imageUrlArray must hold at least this many entries,
     * since fillIdArrays and the binds read them at indexes 0 to totalItems minus one.
     */
    private int totalItems = 1;
    private TextView madditionalNoteTextView;
    private RadioGroup mChoiceRadioGroup;
    /**
     * Chosen return quantity per item index. It stays empty until the first quantity selection
     * event fills it with 1 for every item, and createReturnObject sends 1 while it is still
     * empty.
     */
    private ArrayList<Integer> mQuantityInteger = new ArrayList<>();
    /**
     * Line item ids as whole-number strings, one per item index, parsed back to int when the
     * request is built.
     */
    private ArrayList<String> strIdArray = new ArrayList<>();
    /**
     * Design id per item index, null where the item has none; createReturnObject uses it to look
     * up photo data in imageHash.
     */
    private ArrayList<String> desginIdArray = new ArrayList<>();
    /**
     * Reason text per item index. The first reason selection event fills it with "Default Reason"
     * for every item, so any item the user never touches is sent with that text.
     */
    private ArrayList<String> mReason = new ArrayList<>();
    private ArrayList<String> lineItemArray, imageUrlArray;
    /**
     * Return method set by getRadioClicked; it stays empty until a known radio button is read, and
     * keeps its value between submit attempts.
     */
    private String strChoice = "";
    private String selectedImagePosition;
    private ImageChooserListener mImageChooserListener;
    /**
     * Parallel arrays: mReasonsArray holds the reason labels shown in the spinner, and
     * mReasonsShowImageArray holds, at the same index, whether that reason needs a product photo.
     */
    private JSONArray mReasonsArray, mReasonsShowImageArray;
    private boolean intializedReasons = false;
    private String designerId, orderId, notes;
    private String source;
    private boolean showBank = false;
    private SharedPreferencesManager mSharedPreferencesManager;
    private int mNextReasonSpinnerTag = 0;
    private int mNextQuantitySpinnerTag = 0;
    /**
     * These flags make the default filling of mQuantityInteger and mReason run once for the whole
     * adapter, not once per row.
     */
    private Boolean firstTime = true;
    private Boolean firstTimeReasons = true;
    /**
     * Zero-based reason spinner position per design id, used to put a row's selection back when a
     * recycled view is bound again. quantityHash does the same for the quantity spinner.
     */
    private HashMap<String, Integer> reasonsHash = new HashMap<>();
    private HashMap<String, Integer> quantityHash = new HashMap<>();
    /**
     * Per design id, a two-entry list of file name and base64 content. Its size is compared with
     * the number of true flags in checkForImageHash before a submit is allowed.
     */
    private HashMap<String, ArrayList<String>> imageHash = new HashMap<>();
    /**
     * Per design id, whether the reason currently chosen for that item needs a photo.
     */
    private HashMap<String, Boolean> checkForImageHash = new HashMap<>();
    /**
     * Chosen photo bitmaps per design id, shown again when a row is rebound.
     */
    private HashMap<String, Bitmap> imageBitmapHash = new HashMap<>();
    /**
     * Latest product holder bound at each adapter position; onImageSelected finds the row to
     * update through it.
     */
    private HashMap<Integer, ProductDetailsViewHolder> holderHash = new HashMap<>();
    private ProductDetailsViewHolder selectedHolder;
    private ArrayList<String> successMessages = new ArrayList<>();
    private RecyclerView mReturnReasonRecyclerView;

    /**
     * Request body. createReturnObject overwrites its "return" and "return_designer_order" keys on
     * each submit, so a retry sends data built from the current selections.
     */
    JSONObject mMainObject = new JSONObject();
    /**
     * Last line item parsed in onBindViewHolder, replaced on every product bind.
     */
    private LineItem mLineItem;

    /**
     * Stores the inputs and fills the id lists right away, so they hold one entry per item before
     * any row is bound. successMessages is read at indexes 0 to 3 after a successful return,
     * depending on the path taken.
     */
    public ReturnReasonsListAdapter(Context context, int mTotalItems, ArrayList<String> lineItemArray,
                                    ArrayList<String> imageUrlArray, JSONArray mReasons, JSONArray mReasonsShowImage,
                                    SharedPreferencesManager mSharedPreferencesManager, String designerId,
                                    String orderId, String source, ImageChooserListener mImageChooserListener, boolean showBank,
                                    ArrayList<String> successMessages, RecyclerView mReturnReasonRecyclerView) {
        this.totalItems = mTotalItems;
        this.lineItemArray = lineItemArray;
        this.imageUrlArray = imageUrlArray;
        this.context = context;
        this.mReasonsArray = mReasons;
        this.mReasonsShowImageArray = mReasonsShowImage;
        this.mSharedPreferencesManager = mSharedPreferencesManager;
        this.designerId = designerId;
        this.orderId = orderId;
        this.source = source;
        this.mImageChooserListener = mImageChooserListener;
        this.showBank = showBank;
        this.successMessages = successMessages;
        this.mReturnReasonRecyclerView = mReturnReasonRecyclerView;
        fillIdArrays();

    }

    /**
     * Parses each line item JSON with Gson and appends its design id and line item id at that
     * item's index. A missing design id is added as null rather than skipped, which keeps the
     * indexes aligned. The id goes through a double and "%.0f" formatting, so 4512.0 becomes
     * "4512".
     */
    private void fillIdArrays() {
        Gson gson = new Gson();
        for (int i = 0; i < totalItems; i++) {
            LineItem item = gson.fromJson(lineItemArray.get(i), LineItem.class);
            desginIdArray.add(item.getDesignId() != null ? String.valueOf(item.getDesignId()) : null);
            strIdArray.add(String.format("%.0f", BigDecimal.valueOf(item.getLineItemId().doubleValue())));
        }
    }

    /**
     * These values match the case labels in onCreateViewHolder and the values returned by
     * getItemViewType.
     */
    private static class VIEW_TYPES {
        static int HEADER = 0;
        static int NORMAL = 1;
        static int FOOTER = 2;
    }

    /**
     * Inflates the header, product row or footer layout for view types 0, 1 and 2; any other type
     * falls back to a product row. Creating the footer holder is what assigns mChoiceRadioGroup
     * and the notes field, so the footer must have been created before a submit reads the radio
     * group.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders_header, parent, false);
                viewHolder = new NoteViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_reason_order, parent, false);
                viewHolder = new ProductDetailsViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_reasons_list_footer, parent, false);
                viewHolder = new ReasonViewHolder(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_reason_order, parent, false);
                viewHolder = new ProductDetailsViewHolder(view);
                break;

        }

        return viewHolder;
    }

    /**
     * Only product rows are filled here; the header and footer set themselves up in their holder
     * constructors. The item index is position minus one, so position 1 is item 0. Each bind also
     * records the ids again, tags both spinners with the item index, attaches the reason listener
     * and saves the holder in holderHash.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProductDetailsViewHolder) {

            final ProductDetailsViewHolder detailsHolder = (ProductDetailsViewHolder) holder;
            Gson gson = new Gson();

            // The row's line item JSON is parsed again on every bind rather than cached.
            mLineItem = gson.fromJson(lineItemArray.get(position - 1), LineItem.class);
            String strSymbol = "";

            try {
                // The line item's hex code is parsed in base 16 and turned into a character, so
                // "41" would give 'A'. If parsing throws, the error is reported and the symbol
                // falls back to the plain currency symbol fields.
                strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                strSymbol = mLineItem.getStrCurrencySymbol();
                // The second symbol field is used only when the first is null or empty.
                if (strSymbol == null || TextUtils.isEmpty(strSymbol)) {
                    strSymbol = mLineItem.getCurrencySymbol();
                }
            }

            String strTitle = "";
            if (mLineItem.getTitle() != null)
                strTitle = mLineItem.getTitle();
            String strTotal = "";
            if (String.valueOf(mLineItem.getTotal()) != null)
                strTotal = String.valueOf(mLineItem.getTotal());

            if (!strTitle.equalsIgnoreCase("")) {
                detailsHolder.titleTextView.setText(strTitle);
                detailsHolder.titleTextView.setVisibility(View.VISIBLE);
            } else
                detailsHolder.titleTextView.setVisibility(View.GONE);
            // The amount line joins symbol and total, so symbol "$" and total 250 show "Amount: $
            // 250".
            if (!strTotal.equalsIgnoreCase(""))
                detailsHolder.totalTextView.setText("Amount: " + strSymbol + " " + strTotal);
            else
                detailsHolder.totalTextView.setVisibility(View.GONE);

            String strQuantity = "";
            if (String.valueOf(mLineItem.getQuantity()) != null)
                strQuantity = String.valueOf(mLineItem.getQuantity());

            if (!strQuantity.equalsIgnoreCase("")) {
                // The ordered quantity sets the spinner's range, so 3 offers 1, 2 and 3. parseInt
                // throws on non-numeric text, and this method does not catch it.
                int quantity = Integer.parseInt(strQuantity.trim());
                // The tag is the item index; the quantity listener writes mQuantityInteger at this
                // index.
                detailsHolder.mQuantitySpinner.setTag(position - 1);
                initQuantitySpinner(detailsHolder, quantity);
            } else {
                detailsHolder.mQuantityRelativeLayout.setVisibility(View.GONE);
            }

            if (mLineItem.getDesignId() != null) {
                detailsHolder.selectedDesignId = String.valueOf(mLineItem.getDesignId());
                // desginIdArray and strIdArray hold one entry per item, filled in the constructor.
                // createReturnObject reads them by item index, so a bind sets the entry at that index.
                desginIdArray.set(position - 1, String.valueOf(mLineItem.getDesignId()));
            }
            // Formats the line item id again as a whole number; if formatting throws, the entry
            // written by fillIdArrays stays in place.
            BigDecimal lineItemId = BigDecimal.valueOf(mLineItem.getLineItemId().doubleValue());
            try {
                strIdArray.set(position - 1, String.format("%.0f", lineItemId));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Line Item ID\n" + lineItemId + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Error creating Line Item ID\n" + lineItemId + "\n" + e.toString()));
            }

            // initialize return reasons layout


            detailsHolder.mOrderCancelReasonSpinner.setAdapter(new ReturnReasonsAdapter(context, mReasonsArray));
            // A fresh reason adapter is set on every bind. The tag is the item index, and
            // onItemSelected writes mReason at that index.
            detailsHolder.mOrderCancelReasonSpinner.setTag(position - 1);
            setSpinnerItemSelectedListener(detailsHolder, position);

            // Keyed by adapter position, which is the same value showFileChooser receives, so
            // onImageSelected can find this row. A later bind of another item at the same position
            // replaces the entry.
            holderHash.put(position, detailsHolder);

            // An http scheme is added to the image URL when it has none, before the image is
            // loaded.
            String strProductImageUrl = imageUrlArray.get(position - 1);
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strProductImageUrl));
            detailsHolder.productImage.setCallingClass(TAG);
            detailsHolder.productImage.setImageURI(uri);
        }


    }

    /**
     * A touch sets a per-holder flag, so the next selection counts as the user's choice.
     * Selections without a touch, such as the one a Spinner fires when first laid out, only put
     * back the saved state. positionOriginal is the adapter position and is used only for logging.
     */
    private void setSpinnerItemSelectedListener(final ProductDetailsViewHolder detailsHolder, final int positionOriginal) {

        detailsHolder.mOrderCancelReasonSpinner.getTag();
        Logger.d("TAG IS ", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
        // A one-entry array lets the anonymous listeners change the flag; each bind creates a new
        // one.
        final Boolean[] userTouchedReasons = {false};

        detailsHolder.mOrderCancelReasonSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouchedReasons[0] = true;
                return false;
            }
        });
        detailsHolder.mOrderCancelReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Logger.d("TAG IS ", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
                    Logger.d("Position selected is ", String.valueOf(position) + "Item Position is" + String.valueOf(positionOriginal));
                    // The first event from any row fills mReason with one default per item, so the
                    // set calls below always have a slot to write to.
                    if (firstTimeReasons && mReason != null) {
                        //setting default values if the user doesnt select
                        firstTimeReasons = false;
                        for (int j = 0; j < totalItems; j++) {
                            mReason.add(j, "Default Reason");
                        }
                    }
                    // Each spinner's slot in mReason is its item index, which the bind sets as its
                    // tag. The counter mNextReasonSpinnerTag below is only a fallback for an untagged spinner.
                    if (detailsHolder.mOrderCancelReasonSpinner.getTag() == null && mNextReasonSpinnerTag < totalItems) {
                        detailsHolder.mOrderCancelReasonSpinner.setTag(mNextReasonSpinnerTag);
                        mNextReasonSpinnerTag++;
                    }
                    Logger.d("Printtag", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));
                    // A touch choice is saved only when it is not the "Select a Reason"
                    // placeholder. Picking the placeholder by touch falls through to the last
                    // branch, which hides the photo area.
                    if (mReasonsArray != null && !mReasonsArray.getString(position).
                            equalsIgnoreCase("Select a Reason") && detailsHolder.mOrderCancelReasonSpinner.getTag() != null && userTouchedReasons[0]) {
                        // The flag is cleared so that later selections made by code put back the
                        // saved state instead of recording a new choice.
                        userTouchedReasons[0] = false;
                        mReason.set((Integer) detailsHolder.mOrderCancelReasonSpinner.getTag(), mReasonsArray.getString(position));
                        Logger.d("For ID Saving", detailsHolder.selectedDesignId + "The position is " + String.valueOf(position));
                        // The spinner position is kept per design id, which lets a recycled view
                        // show this item's choice again.
                        reasonsHash.put(detailsHolder.selectedDesignId, position);
                        // The flag at the same index as the reason decides whether a photo is
                        // needed. A true flag makes submit require an image for this item.
                        if (mReasonsShowImageArray.getBoolean(position)) {
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.VISIBLE);
                            // The capture button is wired only after a photo reason is picked, and
                            // it passes the holder itself to openCamera.
                            detailsHolder.mimproperProductImageCaptureRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                                @Override
                                public void onComplete(RippleView rippleView) {
                                    mImageChooserListener.openCamera(detailsHolder);
                                }
                            });
                            selectedHolder = detailsHolder;
                            selectedImagePosition = detailsHolder.selectedDesignId;
                            checkForImageHash.put(selectedImagePosition, true);
                        } else {
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                            // check if image data exists, remove if existing
                            if (imageHash.get(detailsHolder.selectedDesignId) != null) {
                                // Dropping the data keeps the image count checked in
                                // onReturnProductClicked equal to the true flags, and no photo is
                                // sent for this item.
                                imageHash.remove(detailsHolder.selectedDesignId);
                            }
                            checkForImageHash.put(detailsHolder.selectedDesignId, false);
                        }
                    } else if (!userTouchedReasons[0] && detailsHolder.mOrderCancelReasonSpinner.getTag() != null) {
                        // On a selection without a touch, the saved position is applied to this
                        // possibly recycled view. The photo area then shows the stored bitmap, or
                        // an 80 by 100 placeholder when a photo is needed but none has been chosen
                        // yet.
                        if (reasonsHash.get(detailsHolder.selectedDesignId) != null) {
                            int selectedPosition = reasonsHash.get(detailsHolder.selectedDesignId);
                            Logger.d("For ID ", detailsHolder.selectedDesignId + "The position is " + String.valueOf(selectedPosition));
                            detailsHolder.mOrderCancelReasonSpinner.setSelection(selectedPosition);
                            if (checkForImageHash != null && checkForImageHash.get(detailsHolder.selectedDesignId) != null && checkForImageHash.get(detailsHolder.selectedDesignId)) {
                                detailsHolder.mimproperProductImageLayout.setVisibility(View.VISIBLE);
                                if (imageBitmapHash != null && imageBitmapHash.get(detailsHolder.selectedDesignId) != null) {
                                    Bitmap mImageBitmap = imageBitmapHash.get(detailsHolder.selectedDesignId);
                                    detailsHolder.mImproperProductImage.setImageBitmap(mImageBitmap);
                                } else {
                                    // The placeholder is filled with the placeholder background
                                    // color from resources.
                                    Bitmap bmp = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bmp);
                                    canvas.drawColor(context.getResources().getColor(R.color.placeholder_background));
                                    detailsHolder.mImproperProductImage.setImageBitmap(bmp);
                                }
                            } else {
                                detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // With no saved reason for this design id, the photo area stays
                            // hidden.
                            detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);
                        }
                    } else {
                        detailsHolder.mimproperProductImageLayout.setVisibility(View.GONE);

                    }

                    Logger.d("Printtag", String.valueOf(detailsHolder.mOrderCancelReasonSpinner.getTag()));


                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the choices 1 through quantity and uses the same touch-then-select scheme as the
     * reason spinner. A selection at zero-based position p stores quantity p plus one, so position
     * 1 records 2. A quantity of zero or less leaves the spinner hidden, as the holder constructor
     * set it, and shows "Quantity: 1".
     */
    private void initQuantitySpinner(final ProductDetailsViewHolder detailsHolder, int quantity) {

        final Boolean[] userTouchedQuantity = {false};
        if (quantity > 0) {
            detailsHolder.mQuantitySpinner.setVisibility(View.VISIBLE);
            ArrayList<Integer> quantities = new ArrayList<>();
            for (int i = 0; i < quantity; i++)
                quantities.add(i + 1);
            ArrayAdapter<Integer> quantitySpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, quantities);
            quantitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            detailsHolder.mQuantitySpinner.setAdapter(quantitySpinnerAdapter);
            detailsHolder.mQuantitySpinner.setPrompt("Quantity");

            detailsHolder.mQuantitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userTouchedQuantity[0] = true;
                    return false;
                }
            });

            detailsHolder.mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Logger.d("TAG IS ", String.valueOf(detailsHolder.mQuantitySpinner.getTag()));
                    // The first event from any row fills mQuantityInteger with 1 for every item.
                    if (firstTime && mQuantityInteger != null) {
                        //setting default values if the user doesnt select
                        firstTime = false;
                        for (int j = 0; j < totalItems; j++) {
                            mQuantityInteger.add(j, 1);
                        }
                    }
                    // Quantity slots are the item index, which the bind sets as the tag. The
                    // counter mNextQuantitySpinnerTag below is only a fallback for an untagged spinner.
                    if (detailsHolder.mQuantitySpinner.getTag() == null && mNextQuantitySpinnerTag < totalItems) {
                        detailsHolder.mQuantitySpinner.setTag(mNextQuantitySpinnerTag);
                        mNextQuantitySpinnerTag++;
                    }
                    // A touch choice is recorded twice: by design id, so it can be shown again,
                    // and by item index, for the request.
                    if (detailsHolder.mQuantitySpinner.getTag() != null && userTouchedQuantity[0]) {
                        userTouchedQuantity[0] = false;
                        quantityHash.put(detailsHolder.selectedDesignId, position);
                        mQuantityInteger.set((Integer) detailsHolder.mQuantitySpinner.getTag(), (position + 1));
                    } else if (!userTouchedQuantity[0] && detailsHolder.mQuantitySpinner.getTag() != null) {
                        // Without a touch, the saved position for this design id is applied to the
                        // spinner.
                        if (quantityHash != null && quantityHash.get(detailsHolder.selectedDesignId) != null) {
                            detailsHolder.mQuantitySpinner.setSelection(quantityHash.get(detailsHolder.selectedDesignId));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            detailsHolder.mreturnQuantityTextView.setText("Quantity: 1");
        }

    }

    /**
     * One header, one row per item and one footer, so 3 items give 5 rows.
     */
    @Override
    public int getItemCount() {
        return totalItems + 2;
    }

    /**
     * With 3 items, position 0 is the header, position 4 is the footer and positions 1 to 3 are
     * product rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPES.HEADER :
                position == getItemCount() - 1 ? VIEW_TYPES.FOOTER : VIEW_TYPES.NORMAL;
    }

    /**
     * Submit entry point, also run again by the Retry snackbar. It checks photos first, then the
     * return method, then builds the body and posts it. Any exception, including one passed on
     * from createReturnObject, is reported here and stops the submit with no request sent.
     */
    public void onReturnProductClicked() {

        try {

            if (checkForImageHash != null && checkForImageHash.containsValue(true)) {//at-least one image is needed to be uploaded
                if (imageHash == null) {
                    Utils.showSnackBar("Please input image for your product", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
                    return;
                } else {
                    // If two items need photos and only one has been chosen, count is 2 and the
                    // size is 1, so a snackbar shows and nothing is sent.
                    int count = 0;
                    for (Boolean needsImage : checkForImageHash.values()) {
                        if (needsImage != null && needsImage) {
                            count++;
                        }
                    }
                    if (count != imageHash.size()) {
                        Utils.showSnackBar("Please input image for your product", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
                        return;
                    }
                }
            }

            // Reads the radio group into strChoice before it is checked.
            getRadioClicked();
            // check for user selection of return method
            if (strChoice.equalsIgnoreCase("")) {
                Utils.showSnackBar("Please select your preferred return method", (ReturnReasonsActivity) context, Snackbar.LENGTH_SHORT);
            } else {
                createReturnObject();
                String strUrl;
                // The staging flag picks the base URL; both URLs end in the user returns path.
                if (mSharedPreferencesManager.getStagingApkTest())
                    strUrl = ApiUrls.BASE_URL_STAGING + "user/returns";
                else
                    strUrl = "https://api.store.example" + "/api/v1"
                            + "/user/returns";

                //Call network service here to start process.
                startReturn(strUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }

    }

    /**
     * Builds two parts: "return" holds the notes, the first item's reason, the order id and one
     * designer-order entry with the line item ids and return type, and "return_designer_order"
     * holds the designer id, return type and per-item attributes. It reads mReason,
     * mQuantityInteger, strIdArray and desginIdArray at indexes 0 to totalItems minus one. mReason
     * must already hold totalItems entries, which the first reason event provides.
     */
    private void createReturnObject() {
        //step 1 start creating JSON objects

        try {
            // Notes come from the footer text field; when they are empty or never typed, "Default
            // Notes" is sent.
            String strNotes = "Default Notes";
            if (notes != null && !notes.equalsIgnoreCase(""))
                strNotes = notes;

            // The top-level reason is only item 0's reason; each item's own reason goes in its
            // attributes.
            String strReason = mReason.get(0);
            JSONObject returnOrderAttribute = new JSONObject();
            JSONArray returnOrderAttributeArray = new JSONArray();
            JSONArray lineItemIds = new JSONArray();
            JSONArray lineItemAttributesArray = new JSONArray();
            JSONObject returnObject = new JSONObject();
            JSONObject returnDesignerOrder = new JSONObject();

            for (int i = 0; i < totalItems; i++) {

                JSONObject lineItemAttributes = new JSONObject();
                JSONObject returnImageObject = new JSONObject();

                // The ids are parsed as int, so an id beyond the int range throws and stops the
                // build.
                lineItemIds.put(i, Integer.parseInt(strIdArray.get(i)));
                lineItemAttributes.put("id", Integer.parseInt(strIdArray.get(i)));
                // The recorded quantity is used when the list is filled and the value is non-zero;
                // otherwise 1 is sent.
                if (mQuantityInteger != null && mQuantityInteger.size() > 0 && mQuantityInteger.get(i) != 0)
                    lineItemAttributes.put("return_quantity", mQuantityInteger.get(i));
                else
                    lineItemAttributes.put("return_quantity", 1);
                lineItemAttributes.put("return_reason", mReason.get(i));

                // A photo is attached when this item's design id has image data; the stored file
                // name gets ".jpg" appended.
                if (imageHash.get(desginIdArray.get(i)) != null) {
                    ArrayList<String> imageData = imageHash.get(desginIdArray.get(i));
                    if (imageData.get(0) != null && imageData.get(1) != null) {
                        String mFileName = imageData.get(0);
                        String mImageBase64 = imageData.get(1);
                        returnImageObject.put("filename", mFileName + ".jpg");
                        returnImageObject.put("content_type", "image/jpeg");
                        returnImageObject.put("content", mImageBase64);
                        Logger.d("Filename is ", mFileName);
                        lineItemAttributes.put("return_image", returnImageObject);
                    }

                }

                lineItemAttributesArray.put(i, lineItemAttributes);


            }

            returnOrderAttribute.put("notes", strNotes);
            returnOrderAttribute.put("designer_id", designerId);
            returnOrderAttribute.put("line_item_ids", lineItemIds);
            returnOrderAttribute.put("return_type", strChoice);

            // The designer-order array always holds one entry, at index 0.
            returnOrderAttributeArray.put(0, returnOrderAttribute);

            returnObject.put("notes", strNotes);
            returnObject.put("reason", strReason);
            returnObject.put("order_id", orderId);
            returnObject.put("return_designer_orders_attributes", returnOrderAttributeArray);

            returnDesignerOrder.put("designer_id", designerId);
            returnDesignerOrder.put("line_items_attributes", lineItemAttributesArray);
            returnDesignerOrder.put("return_type", strChoice);

            // Setting these keys replaces the values from any earlier attempt.
            mMainObject.put("return", returnObject);
            mMainObject.put("return_designer_order", returnDesignerOrder);

            Logger.d("MainObject", mMainObject.toString());

        } catch (Exception e) {
            // A failure here is logged and passed on, so no request is sent.
            Logger.d("Exception caught", e.toString());
            throw new RuntimeException(e);
        }

    }

    /**
     * Shows a progress dialog the user cannot cancel, then queues a POST of mMainObject on the
     * shared Volley queue. Both callbacks close the dialog before passing on to onReturnSuccess or
     * onReturnFailed.
     */
    private void startReturn(String strUrl) {

        mProgressDialog = ProgressDialog.show(context, "Please wait...", "Creating return request", true, false);

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, strUrl, mMainObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("Volley", "Response: " + response.toString());
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        onReturnSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                onReturnFailed(error);
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Device-ID and Token are always added; the Token resource depends on the staging
                // flag.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(context));
                if (new SharedPreferencesManager(context).getStagingApkTest()) {
                    headers.put("Token", context.getString(R.string.staging_token));
                } else {
                    headers.put("Token", context.getString(R.string.token));
                }

                try {
                    // The login headers come from the stored login response's "mHeaders" object,
                    // using the first entry of each array. If anything in this block throws, the
                    // remaining headers, including app_source, app_version and Sub-App, are left
                    // out and the request is sent with the headers added so far.
                    JSONObject head = new JSONObject(new SharedPreferencesManager(context).getLoginResponse()).getJSONObject("mHeaders");

                    headers.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headers.put("Client", head.getJSONArray("Client").get(0).toString());
                    headers.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    headers.put("Uid", head.getJSONArray("Uid").get(0).toString());

                    headers.put("app_source", NetworkUtil.getSource());
                    headers.put("app_version", NetworkUtil.getAppVersion());
                    headers.put("Sub-App", EventManager.SUB_APP);

                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }

                // only header names are logged, the values hold credentials
                Logger.d("Volley", "" + headers.keySet());

                return headers;
            }
        };

        // A 30 second timeout with 0 retries means Volley does not resend a timed-out request; the
        // user retries through the snackbar.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * A response containing "id" counts as success. Refund with showBank goes to the bank form
     * with the return id and uses message 3 if any photo was attached, otherwise 2. Source
     * "orders" goes to the pending returns tab with message 1 or 0. Any other source goes to home
     * notifications with an empty message. Exceptions here are only logged.
     */
    private void onReturnSuccess(JSONObject response) {

        try {
            if (response.has("id")) {
                Intent orderDetailIntent;
                Bundle bundle = new Bundle();
                Logger.d("SOURCE", source);
                String successMsg = "";

                if (strChoice != null && strChoice.equalsIgnoreCase("Refund") && showBank) {

                    bundle.putString("Return Id", String.valueOf(response.get("id")));
                    bundle.putString("source","returns");
                    orderDetailIntent = new Intent(context, BankFormActivity.class);
                    if (imageHash != null && imageHash.size() > 0)
                        successMsg = successMessages.get(3);
                    else
                        successMsg = successMessages.get(2);

                } else {
                    if (source.equalsIgnoreCase("orders")) {
                        orderDetailIntent = new Intent(context, OrdersActivity.class);
                        bundle.putString("target", "pending_returns");
                        if (imageHash != null && imageHash.size() > 0)
                            successMsg = successMessages.get(1);
                        else
                            successMsg = successMessages.get(0);
                    } else {
                        orderDetailIntent = new Intent(context, TabbedHomeActivity.class);
                        bundle.putString("target", "notifications");
                    }
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The dialog reuses the dialog_tnc layout, with its title and text replaced.
                View dialogView = factory.inflate(R.layout.dialog_tnc, null);
                alertDialogBuilder.setView(dialogView);

                TextView title = (TextView) dialogView.findViewById(R.id.titleTextView);
                title.setText("Return Success");
                TextView disclaimerTextView = (TextView) dialogView.findViewById(R.id.tnCTextView);
                disclaimerTextView.setText(successMsg);

                final AlertDialog dialog = alertDialogBuilder.create();
                // Back in the dialog opens OrdersActivity with CLEAR_TOP and SINGLE_TOP instead of
                // just closing it; the screen chosen above is started only by the OK button.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Intent returnBackIntent = new Intent(context, OrdersActivity.class);
                            returnBackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            returnBackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(returnBackIntent);
                            return true;
                        }
                        return false;
                    }
                });
                Button okButton = (Button) dialogView.findViewById(R.id.okButton);
                okButton.setText("Got It!");
                final Intent intent = orderDetailIntent;

                // OK closes the dialog, starts the chosen screen with the bundle and finishes the
                // return screen.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        ((ReturnReasonsActivity) context).finish();
                    }
                });

                dialog.show();
                // Touching outside closes the dialog without navigating; the back key is handled
                // by the key listener above.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

            } else {
                // Without "id", the request is treated as failed: a toast shows, home opens and
                // this screen finishes.
                Toast.makeText(context, "There seems to be an issue. Please try again later.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, TabbedHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((ReturnReasonsActivity) context).finish();
            }

        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * The status stays 0 when Volley has no network response, for example with no connection or
     * after a timeout. A 401 means the session ended: home opens and this screen finishes. Other
     * codes map to a message shown with Retry: 0 for connection, 500 for server error, 422 for
     * check details, and anything else for a general error.
     */
    private void onReturnFailed(VolleyError error) {

        int status_code = 0;
        if (error != null) {
            try {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    status_code = error.networkResponse.statusCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Status code null from Volley", e);
                Crashlytics.logException(new Throwable(TAG + " Status code null from volley\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Status code null from volley\n" + e.toString()));
            }
        }
        // The null check on context runs before any toast, snackbar or navigation.
        if (context == null) { // User is not on activity
            return;
        }
        String message;

        if (status_code == 401) {
            Toast.makeText(context, "You have been logged out", Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, TabbedHomeActivity.class);
            bundle.putString("target", "home");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((ReturnReasonsActivity) context).finish();
        } else {
            if (status_code == 0) {
                message = context.getResources().getString(R.string.check_connection);
            } else if (status_code == 500) {
                message = context.getResources().getString(R.string.internal_server_error);
            } else if (status_code == 422) {
                message = context.getResources().getString(R.string.check_details);
            } else {
                message = context.getResources().getString(R.string.some_error_occured);
            }
            showSnackbar(message);
        }

    }

    /**
     * The snackbar stays up until it is dismissed. Retry runs onReturnProductClicked again, which
     * rebuilds the body from the current selections.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar;
        snackbar = Snackbar.make(((ReturnReasonsActivity) context).findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReturnProductClicked();
            }
        });
        snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.dark_grey));
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }

    /**
     * Maps the checked button id to a return method label. An unmatched id, including the -1
     * RadioGroup returns when nothing is checked, leaves strChoice unchanged.
     */
    private void getRadioClicked() {
        switch (mChoiceRadioGroup.getCheckedRadioButtonId()) {
            case R.id.replacementRadioButton: // replacement
                strChoice = "Replacement";
                break;
            case R.id.couponRadioButton: // coupon
                strChoice = "Coupon";
                break;
            case R.id.refundRadioButton: // refund
                strChoice = "Refund";
                break;
        }
    }

    /**
     * Implemented by the host. showFileChooser receives the row's adapter position, which is the
     * key onImageSelected uses in holderHash; openCamera receives the holder directly.
     */
    public interface ImageChooserListener {
        void showFileChooser(Integer position);


        void openCamera(ProductDetailsViewHolder holder);
    }

    /**
     * The footer's constructor assigns the adapter's mChoiceRadioGroup and madditionalNoteTextView
     * fields, so submit reads the most recently created footer.
     */
    private class ReasonViewHolder extends RecyclerView.ViewHolder {
        public ReasonViewHolder(final View itemView) {
            super(itemView);
            mChoiceRadioGroup = (RadioGroup) itemView.findViewById(R.id.choiceRadioGroup);
            madditionalNoteTextView = (TextView) itemView.findViewById(R.id.additionalNoteTextView);
            madditionalNoteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // notes is updated on every text change, and createReturnObject reads this
                    // field.
                    notes = madditionalNoteTextView.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * The header shows fixed text, set once in the constructor.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder {

        TextView mNoteTextView;

        public NoteViewHolder(final View itemView) {
            super(itemView);
            mNoteTextView = (TextView) itemView.findViewById(R.id.noteTextView);
            mNoteTextView.setText(R.string.customer_return);
        }
    }

    /**
     * selectedDesignId is set during the bind and keys every per-design map for this row. The
     * upload button is wired here to the file chooser with the row's adapter position; the capture
     * button is wired only when a photo reason is chosen.
     */
    public class ProductDetailsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        private TextView titleTextView;
        private TextView totalTextView;
        private WrapContentDraweeView productImage;
        private String selectedDesignId;
        RelativeLayout mQuantityRelativeLayout;
        Spinner mQuantitySpinner;
        private TextView mreturnQuantityTextView;

        RelativeLayout mreturnReasonLayout;
        Spinner mOrderCancelReasonSpinner;

        RelativeLayout mimproperProductImageLayout;
        private RippleView mImproperProductImageUploadRippleView, mimproperProductImageCaptureRippleView;
        private WrapContentDraweeView mImproperProductImage;

        public ProductDetailsViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.txtTitle);
            totalTextView = (TextView) itemView.findViewById(R.id.txtTotal);
            productImage = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);

            mQuantityRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.returnQuantityLayout);
            mQuantitySpinner = (Spinner) itemView.findViewById(R.id.returnQuantitySpinner);
            // Hidden until initQuantitySpinner finds a quantity above zero.
            mQuantitySpinner.setVisibility(View.GONE);
            mreturnQuantityTextView = (TextView) itemView.findViewById(R.id.returnQuantityTextView);


            mreturnReasonLayout = (RelativeLayout) itemView.findViewById(R.id.returnReasonLayout);
            mOrderCancelReasonSpinner = (Spinner) itemView.findViewById(R.id.orderCancelReasonSpinner);
            mOrderCancelReasonSpinner.setPrompt("Reason");

            // if needed they will be shown
            mimproperProductImageLayout = (RelativeLayout) itemView.findViewById(R.id.improperProductImageLayout);
            mimproperProductImageLayout.setVisibility(View.GONE);
            mImproperProductImageUploadRippleView = (RippleView) itemView.findViewById(R.id.improperProductImageUploadRippleView);
            mimproperProductImageCaptureRippleView = (RippleView) itemView.findViewById(R.id.improperProductImageCaptureRippleView);
            mImproperProductImage = (WrapContentDraweeView) itemView.findViewById(R.id.improperProductImageView);
            mImproperProductImageUploadRippleView.setOnRippleCompleteListener(this);

        }

        /**
         * getAdapterPosition gives the row's current position, which matches the holderHash keys
         * saved during the bind.
         */
        @Override
        public void onComplete(RippleView rippleView) {
            mImageChooserListener.showFileChooser(getAdapterPosition());
        }
    }


    /**
     * postionId must be a bound row position in holderHash, since the holder is looked up there.
     * The bitmap is kept for showing again and the file name and base64 for the request, both
     * under the holder's design id.
     */
    public void onImageSelected(Bitmap mImproperProductImageBitmap, String mFilename, String mImageBase64String, Integer postionId) {
        // Order matters: index 0 is the file name and index 1 the base64 content, as
        // createReturnObject reads them.
        ArrayList<String> mImageData = new ArrayList<>();
        mImageData.add(mFilename);
        mImageData.add(mImageBase64String);
        ProductDetailsViewHolder newHolder = holderHash.get(postionId);
        newHolder.mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
        imageBitmapHash.put(newHolder.selectedDesignId, mImproperProductImageBitmap);
        imageHash.put(newHolder.selectedDesignId, mImageData);

    }

}
