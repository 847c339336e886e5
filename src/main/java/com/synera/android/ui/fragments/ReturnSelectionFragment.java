/*
 * Lets the user pick which line items of one designer order to return, then sends the picks to the
 * return details screen. onCreate copies the policy points, returnable items, reason map and bank
 * flag from the arguments. onViewCreated builds the views, then fills a grid from the order JSON,
 * which Gson parses. The adapter calls back through the ProductSelectionListener methods, which
 * set each item's checked flag in the shared returnable list, open product details or show a
 * product dialog. onReturnClicked reads those same checked flags, so the selection is held on the
 * LineItem objects themselves.
 */
package com.synera.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.adapters.ReturnSelectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnSelectionFragment extends Fragment implements ReturnSelectionAdapter.ProductSelectionListener {

    private static final String TAG = ReturnSelectionFragment.class.getSimpleName();
    private RecyclerView mOrderDetailsReturnRecyclerView;
    private Context mContext;

    DesignerOrder mDesignerOrder;
    OrderDetails mOrderDetails;
    ReturnSelectionAdapter mReturnSelectionAdapter;
    private ArrayList<LineItem> mReturnableProductsList;
    private String[] mReturnsPolicyArray;
    private ImageView mReturnsPolicyImageView;
    /**
     * Starts empty so initReturnsPolicy builds the bulleted text once; a later view creation on
     * the same instance reuses it instead of appending the points again.
     */
    private String mReturnsPolicyString = "";
    private HashMap<String, Boolean> mReturnReasonsHashMap;
    private boolean mRequireBankInfo;
    private ProductDialogFragment mProductDialogFragment;
    private ArrayList<LineItem> mSelectedReturnableProductsList;

    int returnableCounter = 0;


    ArrayList<String> successMsgs = new ArrayList<>();
    /**
     * Index of the last returnable item the adapter reported as toggled, or -1 before any toggle;
     * it records only the most recent one, not the whole selection.
     */
    private int mProductPositionSelectedToReturn = -1;
    ArrayList<Integer> mProductsPositionsSelectedToReturn = new ArrayList<>();

    /**
     * Attaches args unchanged; onCreate and setRecyclerViewContent expect keys such as "Returnable
     * Products List", "Return Reasons", "designerOrder", "orderDetails" and "position" to be
     * present.
     */
    public static ReturnSelectionFragment newInstance(Bundle args) {
        Logger.d("debuglogging", TAG + " : newInstance()");
        ReturnSelectionFragment fragment = new ReturnSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // Only the policy is optional; when it is absent mReturnsPolicyArray stays null and the
        // policy icon is hidden. The other keys are read unconditionally, so a missing list leaves
        // mReturnableProductsList null.
        if (getArguments().containsKey("Returns Policy")) {
            mReturnsPolicyArray = getArguments().getStringArray("Returns Policy");
        }
        mReturnableProductsList = getArguments().getParcelableArrayList("Returnable Products List");
        // The unchecked cast relies on the caller having stored a HashMap<String, Boolean> under
        // this key.
        mReturnReasonsHashMap = (HashMap<String, Boolean>) getArguments().getSerializable("Return Reasons");
        mRequireBankInfo = getArguments().getBoolean("Require Bank Info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreateView()");
        return inflater.inflate(R.layout.fragment_order_details_return, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // A null savedInstanceState means a fresh open, so item state is reset; after a restore
        // the parcelled items keep their checks, quantities and reasons.
        setRecyclerViewContent(savedInstanceState == null);
    }

    private void initViews(View view) {
        mOrderDetailsReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderDetailsReturnRecyclerView);
        // This linear manager is replaced by a grid in setRecyclerViewContent once the item count
        // is known.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderDetailsReturnRecyclerView.setLayoutManager(linearLayoutManager);
        initReturnsPolicy(view);
    }

    private void initReturnsPolicy(View view) {
        mReturnsPolicyImageView = (ImageView) view.findViewById(R.id.returns_policy_imageview);
        if (mReturnsPolicyArray != null && mReturnsPolicyArray.length > 0) {
            // Guard keeps the text from being built a second time when the view is recreated on
            // the same instance.
            if (mReturnsPolicyString == null || mReturnsPolicyString.trim().equals("")) {
                for (String point : mReturnsPolicyArray) {
                    // Each point becomes a bullet, two spaces, the text and a blank line; points A
                    // and B give "• A\n\n• B\n\n", and the trim below drops the final blank line.
                    mReturnsPolicyString += "\u2022" + "  " + point + "\n\n";
                }
                mReturnsPolicyString = mReturnsPolicyString.trim();
            }
            mReturnsPolicyImageView.setVisibility(View.VISIBLE);
            mReturnsPolicyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customDialogView = inflater.inflate(R.layout.dialog_tnc, null);
                    alertDialogBuilder.setView(customDialogView);
                    final TextView titleTextView = (TextView) customDialogView.findViewById(R.id.titleTextView);
                    titleTextView.setText("Returns Policy");
                    final TextView tnCTextView = (TextView) customDialogView.findViewById(R.id.tnCTextView);
                    tnCTextView.setText(mReturnsPolicyString);
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    Button bOk = (Button) customDialogView.findViewById(R.id.okButton);
                    bOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    // Tapping outside the dialog or pressing back also dismisses it, not only the
                    // OK button.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                }
            });
        } else {
            mReturnsPolicyImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the order and the designer order from their JSON argument strings, optionally resets
     * the items, and binds the adapter with the designer position. Any exception is logged and
     * sent to three crash reporters instead of propagating. This includes a null list or a host
     * that is not ReturnSelectionActivity, and it can leave the grid without an adapter.
     */
    private void setRecyclerViewContent(boolean resetItems) {
        try {
            Bundle bundle = getArguments();
            String designerOrderString = bundle.getString("designerOrder");
            String orderDetailsString = bundle.getString("orderDetails");
            // Replaces the field's initial empty list, and becomes null if the key is absent.
            successMsgs = bundle.getStringArrayList("successMessages");
            int position = bundle.getInt("position");
            Gson gson = new Gson();
            mDesignerOrder = gson.fromJson(designerOrderString, DesignerOrder.class);
            mOrderDetails = gson.fromJson(orderDetailsString, OrderDetails.class);
            // On a fresh open every item starts unchecked, with quantity 1 and an empty reason,
            // comment and image. A restored screen keeps the state saved on the parcelled items.
            for (int i = 0; resetItems && i < mReturnableProductsList.size(); i++) {
                mReturnableProductsList.get(i).setChecked(false);
                mReturnableProductsList.get(i).setReturnQuantity(1);
                mReturnableProductsList.get(i).setReturnReason("");
                mReturnableProductsList.get(i).setReturnComment("");
                mReturnableProductsList.get(i).setReturnImage(null);
            }
            mReturnSelectionAdapter = new ReturnSelectionAdapter(mReturnableProductsList, mOrderDetails, position, getActivity(), this);
            // Fewer than five items use two columns, otherwise three: 4 items give two columns and
            // 5 give three.
            if (mReturnableProductsList.size() < 5) {
                mOrderDetailsReturnRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            } else {
                mOrderDetailsReturnRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            }
            mOrderDetailsReturnRecyclerView.setAdapter(mReturnSelectionAdapter);
            mReturnSelectionAdapter.notifyDataSetChanged();
            // With nothing returnable the host's return button is hidden; this cast requires the
            // host to be ReturnSelectionActivity.
            if (mReturnableProductsList.size() <= 0) {
                ((ReturnSelectionActivity) getActivity()).hideReturnButton();
            }
        } catch (Exception e) {
            Logger.wtf(TAG, e.getMessage());
            CrashReportManager.logException(1, TAG, "setRecyclerViewContent ReturnSelectionFragment", e);
            Crashlytics.logException(new Throwable(TAG + " Set Recycler View Order Details Returns Fragment\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Set Recycler View Order Details Returns Fragment\n" + e.toString()));
        }
    }

    /**
     * A returnable item stores the new checked state on the shared LineItem and remembers the
     * position. Tapping a non-returnable item opens its product dialog instead and changes no
     * state.
     */
    @Override
    public void onProductSelected(int position, Boolean isChecked) {
        Logger.d("debuglogging", TAG + " : onProductSelected() : position : " + position);
        if (mReturnableProductsList.get(position).getReturnable()) {
            mProductPositionSelectedToReturn = position;
            mReturnableProductsList.get(position).setChecked(isChecked);
        } else {
            onProductLongClicked(position);
        }
    }

    @Override
    public void onProductClicked(Integer position) {
        // Index of the designer order within mOrderDetails; it defaults to 0 when the key is
        // absent.
        Integer designerPosition = getArguments().getInt("position");
        // Subtracts one from the adapter position, so position 3 reads line item 2 of the designer
        // order.
        Integer prodPosition = position - 1;
        // Indexes the order's own line items, not mReturnableProductsList, and does nothing when
        // the index is at or past their count.
        if (prodPosition < mOrderDetails.getDesignerOrders().get(designerPosition).getLineItems().size()) {
            Long pid = mOrderDetails.getDesignerOrders().get(designerPosition).getLineItems().get(prodPosition).getDesignId();
            String pTitle = mOrderDetails.getDesignerOrders().get(designerPosition).getLineItems().get(prodPosition).getTitle();
            Logger.d(TAG, "Design ID: " + pid);
            Bundle bundle = new Bundle();
            bundle.putString("productId", String.valueOf(pid));
            bundle.putString("productTitle", pTitle);
            bundle.putString("listingType", "Order Details Return Listing");
            Intent productDetailsIntent = new Intent(getActivity(), ProductDetailActivity.class);
            productDetailsIntent.putExtras(bundle);
            startActivity(productDetailsIntent);
        }
    }

    @Override
    public void onProductLongClicked(int position) {
        Logger.d("debuglogging", TAG + " : onProductLongClicked() : position : " + position);
        // Positions past the end of the returnable list are ignored.
        if (position < mReturnableProductsList.size()) {
            LineItem returnableProduct = mReturnableProductsList.get(position);
            mProductDialogFragment = new ProductDialogFragment(returnableProduct);
            if (!mProductDialogFragment.isAdded()) {
                // Shown through the activity's framework FragmentManager, not the support manager
                // this fragment belongs to.
                mProductDialogFragment.show(getActivity().getFragmentManager(), "ProductDialogFragment");
            }
        }
    }

    /**
     * Builds a fresh list of every item whose checked flag is set, so both earlier taps and
     * restored state count. With no selection it only shows a toast. Otherwise the items, reasons,
     * refund types, bank flag and order id go to ReturnProductsDetailActivity. The analytics event
     * is tagged first, even when nothing is selected.
     */
    public void onReturnClicked() {
        tagReturnProductsClickedEvent();
        mSelectedReturnableProductsList = new ArrayList<>();
        for (LineItem returnableProduct : mReturnableProductsList) {
            if (returnableProduct.getChecked()) {
                mSelectedReturnableProductsList.add(returnableProduct);
            }
        }
        if (mSelectedReturnableProductsList.size() <= 0) {
            Toast.makeText(getActivity(), "No product selected!", Toast.LENGTH_LONG).show();
        } else {
            Intent productDetailsIntent = new Intent(getActivity(), ReturnProductsDetailActivity.class);
            // SINGLE_TOP reuses the detail activity if it is already on top instead of stacking a
            // second copy.
            productDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            productDetailsIntent.putParcelableArrayListExtra("Selected Returnable Products List", mSelectedReturnableProductsList);
            productDetailsIntent.putExtra("Return Reasons", mReturnReasonsHashMap);
            productDetailsIntent.putExtra("Refund Types", mOrderDetails.getRefundType());
            productDetailsIntent.putExtra("Require Bank Info", mRequireBankInfo);
            // Read from the "Order ID" key, which is distinct from the "orderId" key the analytics
            // event uses.
            productDetailsIntent.putExtra("Order ID", getArguments().getString("Order ID"));
            startActivity(productDetailsIntent);
        }
    }

    /**
     * Sends one analytics event with the user's email and the designer and order ids, using "Not
     * available" for either id whose argument key is missing.
     */
    private void tagReturnProductsClickedEvent() {
        Bundle bundle = getArguments();
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("Email Id", NewEventManager.getEmailId());
        infoMap.put("Source", "Return Products Selection");
        infoMap.put("Designer Id", bundle.getString("designerId", "Not available"));
        infoMap.put("Order ID", bundle.getString("orderId", "Not available"));
        NewEventManager.tagNewEvent("Return Products Clicked", infoMap);
    }
}
