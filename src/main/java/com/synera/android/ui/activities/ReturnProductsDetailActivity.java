/*
 * Runs a step-by-step return flow. The pager holds one detail page per selected line item plus a
 * final refund page, and it moves only through onPrevButtonClicked and onNextButtonClicked.
 * onCreate copies the intent extras into static fields. Fragments and other code then read and
 * update the shared state (product list, bank and branch choices, pager) through static members
 * without holding this activity. Lifecycle callbacks toggle mIsActivityRunning, which gates the
 * delayed page changes. onDestroy clears the static view references only when they belong to this
 * instance's layout.
 */
package com.synera.android.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.badoualy.stepperindicator.StepperIndicator;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.models.banks.BankDetail;
import com.synera.android.models.orders.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.ReturnsViewPagerAdapter;
import com.synera.android.ui.fragments.RefundFragment;
import com.synera.android.ui.fragments.ReturnProductsDetailFragment;
import com.synera.android.ui.widgets.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnProductsDetailActivity extends AppCompatActivity {

    private static final String TAG = ReturnProductsDetailActivity.class.getSimpleName();

    /**
     * Static, so it outlives this instance and is shared with the fragments;
     * saveSelectedReturnableProductsList writes edited items back into it by position.
     */
    public static ArrayList<LineItem> mSelectedReturnableProductsList;
    public static String mOrderId = "";
    public static String[] mRefundTypes;
    public static boolean mRequireBankInfo;
    public static ArrayList<String> mReturnReasons;
    /**
     * Maps each return reason to whether an image is required, as read by isImageRequired.
     */
    private HashMap<String, Boolean> mReturnReasonsHashMap;

    private StepperIndicator mViewPagerIndicator;
    private RefundFragment mRefundTypeSelectionFragment;
    /**
     * Set only when the pager has more than five pages; the prev/next runnables skip indicator
     * scrolling while it is null.
     */
    private static HorizontalScrollView mReturnProductsViewPagerIndicatorLayout;
    /**
     * True between onStart/onResume and onPause/onStop; posted page changes are dropped while it
     * is false.
     */
    private static boolean mIsActivityRunning = false;

    public static ArrayList<String> mSelectedBankNamesList;
    public static ArrayList<BankDetail> mSelectedBankDetailsList;
    public static ArrayList<String> mSelectedBranchNamesList;

    //return details fields variables
    public static String mSelectedBankName = "";
    public static String mSelectedBranchName = "";
    public static String mSelectedIfscCode;
    public static String mSelectedAccountHoldersName = "";
    public static String mSelectedAccountNumber = "";
    /**
     * Spinner positions kept beside the names; unlike the three bank lists, onCreate never resets
     * these or the bank/branch strings.
     */
    public static int mSelectedBankNamePosition;
    public static int mSelectedBranchNamePosition;

    public static NonSwipeableViewPager mProductsViewPager;
    public static ReturnsViewPagerAdapter mReturnsViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_products_detail);

        mSelectedReturnableProductsList = getIntent().getParcelableArrayListExtra("Selected Returnable Products List");
        Logger.d("debuglogging", TAG + " : onCreate : selected returnable products : " + mSelectedReturnableProductsList);

        mReturnReasonsHashMap = new HashMap<>();
        mReturnReasonsHashMap = (HashMap<String, Boolean>) getIntent().getSerializableExtra("Return Reasons");
        // Order of the real reasons follows HashMap iteration, not the sender's order; if the
        // "Return Reasons" extra is missing, the cast yields null and keySet() throws here.
        mReturnReasons = new ArrayList(mReturnReasonsHashMap.keySet());
        // Placeholder at index 0, so real reasons start at index 1; it is not a map key, so
        // isImageRequired returns false for it.
        mReturnReasons.add(0, "Select a Reason");

        Logger.d("debuglogging", TAG + " : onCreate() : return reasons : " + mReturnReasons.toString());

        mRefundTypes = getIntent().getStringArrayExtra("Refund Types");
        // Defaults to true when the extra is absent.
        mRequireBankInfo = getIntent().getBooleanExtra("Require Bank Info", true);
        mOrderId = getIntent().getStringExtra("Order ID");

        // Fresh empty lists each launch, so bank choices made in an earlier instance are not
        // carried into the lists.
        mSelectedBankNamesList = new ArrayList<>();
        mSelectedBankDetailsList = new ArrayList<>();
        mSelectedBranchNamesList = new ArrayList<>();

        // With a null or empty product list, neither the toolbar nor the pager is set up, and the
        // static pager stays as it was (null on a first launch); getCurrentPage and getTotalPages
        // would then throw.
        if (mSelectedReturnableProductsList != null && mSelectedReturnableProductsList.size() > 0)
            initViews();
    }

    @Override
    protected void onStart() {
        mIsActivityRunning = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mIsActivityRunning = true;
        super.onResume();
    }

    // Dismiss SearchableSpinnerDialog if its open on screen
    private void dismissSpinner() {
        // Looks the dialog up by the literal tag "TAG" in the platform fragment manager, not the
        // support one used for the pager.
        Fragment searchableSpinnerDialog = getFragmentManager().findFragmentByTag("TAG");
        if (searchableSpinnerDialog != null && searchableSpinnerDialog.isAdded())
            getFragmentManager().beginTransaction().remove(searchableSpinnerDialog).commit();
    }

    @Override
    protected void onPause() {
        mIsActivityRunning = false;
        dismissSpinner(); // Dismiss SearchableSpinnerDialog if its open on screen
        super.onPause();
    }

    @Override
    protected void onStop() {
        mIsActivityRunning = false;
        super.onStop();
    }

    private void initViews() {
        Logger.d("debuglogging", TAG + " : initViews()");
        initToolbar();
        initProductsViewPager();
    }

    private void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Return Process");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        // Still returns the superclass result after finish().
        return super.onOptionsItemSelected(item);
    }

    private void initProductsViewPager() {
        Logger.d("debuglogging", TAG + " : initProductsViewPager()");

        mProductsViewPager = (NonSwipeableViewPager) findViewById(R.id.selectedReturnableProductsViewPager);
        mReturnsViewPagerAdapter = new ReturnsViewPagerAdapter(getSupportFragmentManager());
        // Declared outside the loop so that after it i equals the product count; with 3 products
        // the pages are titled "1", "2", "3" and the refund page "4".
        int i = 0;

        for (i = 0; i < mSelectedReturnableProductsList.size(); i++) {
            ReturnProductsDetailFragment mReturnProductsDetailFragment = new ReturnProductsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("Selected Returnable Product", mSelectedReturnableProductsList.get(i));
            bundle.putInt("Position", i);
            mReturnProductsDetailFragment.setArguments(bundle);

            Logger.d("debuglogging", TAG + " : initProductsViewPager() : " + i + ". product title : " + mSelectedReturnableProductsList.get(i).getTitle());

            mReturnsViewPagerAdapter.addFragment(mReturnProductsDetailFragment, String.valueOf(i + 1));
        }

        mRefundTypeSelectionFragment = new RefundFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("Refund Types", mRefundTypes);
        bundle.putBoolean("Require Bank Info", mRequireBankInfo);
        bundle.putString("Order ID", mOrderId);
        mRefundTypeSelectionFragment.setArguments(bundle);

        // The refund page is always last, so the last index is the product count.
        mReturnsViewPagerAdapter.addFragment(mRefundTypeSelectionFragment, String.valueOf(i + 1));
        mProductsViewPager.setAdapter(mReturnsViewPagerAdapter);

        // initialize ViewPagerIndicator...
        mViewPagerIndicator = (StepperIndicator) findViewById(R.id.return_products_viewpager_indicator);
        // One step per page, so products plus one.
        mViewPagerIndicator.setStepCount(mReturnsViewPagerAdapter.getCount());

        // Width tiers by page count: 2 pages (one product) gives 180dp, 3 to 5 pages give 320dp,
        // and above 5 it grows at 50dp per step, for example 8 pages give 400dp. Only the last
        // tier sets the scroll view reference, which enables indicator scrolling.
        if (mReturnsViewPagerAdapter.getCount() < 3) {
            int minWidth = DensityUtils.getPxFromDp(180);
            mViewPagerIndicator.setMinimumWidth(minWidth);
        } else if (mReturnsViewPagerAdapter.getCount() <= 5) {
            int minWidth = DensityUtils.getPxFromDp(320);
            mViewPagerIndicator.setMinimumWidth(minWidth);
        } else {
            int minWidth = DensityUtils.getPxFromDp(mReturnsViewPagerAdapter.getCount() * 50);
            mViewPagerIndicator.setMinimumWidth(minWidth);
            mReturnProductsViewPagerIndicatorLayout = (HorizontalScrollView) findViewById(R.id.return_products_viewpager_indicator_layout);
        }

        mViewPagerIndicator.setViewPager(mProductsViewPager);
        Logger.d("debuglogging", TAG + " : initProductsViewPager() : total view pages : " + mReturnsViewPagerAdapter.getCount());
    }

    public ArrayList<String> getReturnReasons() {
        return mReturnReasons;
    }

    public boolean isImageRequired(String reason) {

        boolean imageRequired = false;

        try {
            // get returns null for an unknown reason such as the placeholder; unboxing it throws,
            // the catch logs it, and false is returned.
            imageRequired = mReturnReasonsHashMap.get(reason);
        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : isImageRequired() : exception : " + e.toString());
        }

        return imageRequired;
    }

    /**
     * Static, so callers need no activity reference; throws if the pager was never set up or has
     * been cleared in onDestroy.
     */
    public static int getCurrentPage() {
        return mProductsViewPager.getCurrentItem();
    }

    public static int getTotalPages() {
        return mReturnsViewPagerAdapter.getCount();
    }

    public LineItem getSelectedReturnableProduct(int position) {
        return mSelectedReturnableProductsList.get(position);
    }

    public static ArrayList<LineItem> getSelectedReturnableProductsList() {
        return mSelectedReturnableProductsList;
    }

    /**
     * Replaces the item in place; throws IndexOutOfBoundsException if position is outside the
     * list.
     */
    public static void saveSelectedReturnableProductsList(LineItem savedReturnableProduct, int position) {
        mSelectedReturnableProductsList.set(position, savedReturnableProduct);
        Logger.d("debuglogging", TAG + " : saveSelectedReturnableProductsList() : position : " + position + " : product title : " + savedReturnableProduct.getTitle() + ", products list : " + mSelectedReturnableProductsList.toString());
    }

    /**
     * These instance accessors read and write the static fields, so a value set through one
     * instance is seen by every other.
     */
    public String getmSelectedBankName() {
        return mSelectedBankName;
    }

    public void setmSelectedBankName(String selectedBankName) {
        this.mSelectedBankName = selectedBankName;
    }

    public String getmSelectedBranchName() {
        return mSelectedBranchName;
    }

    public void setmSelectedBranchName(String selectedBranchName) {
        this.mSelectedBranchName = selectedBranchName;
    }

    public String getmSelectedIfscCode() {
        return mSelectedIfscCode;
    }

    public void setmSelectedIfscCode(String selectedIfscCode) {
        this.mSelectedIfscCode = selectedIfscCode;
    }

    public String getmSelectedAccountHoldersName() {
        return mSelectedAccountHoldersName;
    }

    public void setmSelectedAccountHoldersName(String selectedAccountHoldersName) {
        this.mSelectedAccountHoldersName = selectedAccountHoldersName;
    }

    public String getmSelectedAccountNumber() {
        return mSelectedAccountNumber;
    }

    public void setmSelectedAccountNumber(String SelectedAccountNumber) {
        this.mSelectedAccountNumber = SelectedAccountNumber;
    }

    public int getmSelectedBankNamePosition() {
        return mSelectedBankNamePosition;
    }

    public void setmSelectedBankNamePosition(int selectedBankNamePosition) {
        this.mSelectedBankNamePosition = selectedBankNamePosition;
    }

    public int getmSelectedBranchNamePosition() {
        return mSelectedBranchNamePosition;
    }

    public void setmSelectedBranchNamePosition(int selectedBranchNamePosition) {
        this.mSelectedBranchNamePosition = selectedBranchNamePosition;
        Logger.d("debuglogging", TAG + " : setmSelectedBranchNamePosition() : branch name position : " + mSelectedBranchNamePosition);
    }

    public ArrayList<String> getmSelectedBankNamesList() {
        return mSelectedBankNamesList;
    }

    /**
     * Logging the size means a null list throws here after the field is already assigned.
     */
    public void setmSelectedBankNamesList(ArrayList<String> selectedBankNamesList) {
        this.mSelectedBankNamesList = selectedBankNamesList;
        Logger.d("debuglogging", TAG + " : setmSelectedBankNamesList() : bank names list size : " + mSelectedBankNamesList.size());
    }

    public ArrayList<String> getmSelectedBranchNamesList() {
        return mSelectedBranchNamesList;
    }

    public void setmSelectedBranchNamesList(ArrayList<String> selectedBranchNamesList) {
        this.mSelectedBranchNamesList = selectedBranchNamesList;
        Logger.d("debuglogging", TAG + " : setmSelectedBranchNamesList() : branch names list size : " + mSelectedBranchNamesList.size());
    }

    public ArrayList<BankDetail> getmSelectedBankDetailsList() {
        return mSelectedBankDetailsList;
    }

    public void setmSelectedBankDetailsList(ArrayList<BankDetail> SelectedBankDetailsList) {
        this.mSelectedBankDetailsList = SelectedBankDetailsList;
    }

    /**
     * Captures the page at click time and moves back one page 200 ms later, only if the activity
     * is still running. Indicator: a new index of 5 or less scrolls fully left; otherwise, if more
     * than five pages lie to the right, it scrolls 300px left. With 10 pages, going 7 to 6 leaves
     * 4 to the right, so there is no scroll; going 4 to 3 scrolls fully left.
     */
    public static void onPrevButtonClicked() {
        final int currentPage = mProductsViewPager.getCurrentItem();
        Logger.d("debuglogging", TAG + " : onPrevButtonClicked() : current page : " + currentPage + " > " + (currentPage - 1));

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mIsActivityRunning) {
                    mProductsViewPager.setCurrentItem(currentPage - 1, true);

                    if (mReturnProductsViewPagerIndicatorLayout != null) {
                        if (mProductsViewPager.getCurrentItem() <= 5)
                            mReturnProductsViewPagerIndicatorLayout.fullScroll(View.FOCUS_LEFT);
                        else if (mReturnsViewPagerAdapter.getCount() - mProductsViewPager.getCurrentItem() > 5)
                            mReturnProductsViewPagerIndicatorLayout.smoothScrollBy(-300, 0); // scroll indicator to the left

                    }
                }
            }
        }, 200);
    }

    /**
     * Mirror of onPrevButtonClicked. With 10 pages, going 3 to 4 leaves 6 ahead and 4 is not above
     * 5, so there is no scroll; going 5 to 6 leaves 4, so it scrolls fully right.
     */
    public static void onNextButtonClicked() {
        final int currentPage = mProductsViewPager.getCurrentItem();
        Logger.d("debuglogging", TAG + " : onNextButtonClicked() : current page : " + currentPage + " > " + (currentPage + 1));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mIsActivityRunning) {
                    mProductsViewPager.setCurrentItem(currentPage + 1, true);

                    if (mReturnProductsViewPagerIndicatorLayout != null) {
                        if (mReturnsViewPagerAdapter.getCount() - mProductsViewPager.getCurrentItem() <= 5)
                            mReturnProductsViewPagerIndicatorLayout.fullScroll(View.FOCUS_RIGHT);
                        else if (mProductsViewPager.getCurrentItem() > 5)
                            mReturnProductsViewPagerIndicatorLayout.smoothScrollBy(300, 0); // scroll indicator to the right

                    }
                }
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        Logger.d("debuglogging", TAG + " : onBackPressed()");

        // Back steps to the previous page instead of leaving while past the first page; the
        // identity check ensures the static pager is this instance's view.
        if (mProductsViewPager != null && mProductsViewPager == findViewById(R.id.selectedReturnableProductsViewPager)
                && mProductsViewPager.getCurrentItem() > 0)
            onPrevButtonClicked();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Logger.d("debuglogging", TAG + " : onDestroy()");
        // Clears the statics only if they point at this instance's view, so destroying an older
        // instance cannot wipe a newer one's references.
        if (mProductsViewPager != null && mProductsViewPager == findViewById(R.id.selectedReturnableProductsViewPager)) {
            mProductsViewPager = null;
            mReturnsViewPagerAdapter = null;
            mReturnProductsViewPagerIndicatorLayout = null;
        }
        super.onDestroy();
    }
}
