/*
 * Shows one item of a multi-page return flow and collects its return quantity, reason, comment
 * and, for some reasons, a photo. The host ReturnProductsDetailActivity supplies the item for
 * mPosition, the reason list, the rule for which reasons need an image, and the paging. A gallery
 * pick or camera shot is shrunk when its JPEG form passes 1,000,000 bytes, then kept as a base64
 * string paired with a filename. When Next passes valid(), the choices are written onto the
 * activity's item and saved back through the activity before it moves to the next page.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.ReturnImage;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ReturnProductsDetailFragment extends Fragment {

    private static final String TAG = ReturnProductsDetailFragment.class.getSimpleName();

    /**
     * Index of this page's item in the host activity's list. It is used both to fetch the item and
     * to save it back.
     */
    private int mPosition;
    /**
     * Static, so it holds the item of whichever instance assigned it last. It is reassigned from
     * the activity in initViews and again on Next before it is edited.
     */
    public static LineItem mSelectedReturnableProduct;

    private ScrollView mReturnProductDetailScrollView;
    private WrapContentDraweeView mProductImage;
    private TextView mTitleTextView;
    private TextView mDesignerTextView;
    private LinearLayout mVariantsLinearLayout;
    private TextView mSubtotalTextView;
    private TextView mQuantityTextView;
    private TextView mAddonsTextView;
    private LinearLayout mLineItemAddons;
    private TextView mTotalTextView;

    private RelativeLayout mReturnQuantityLayout;
    private Spinner mReturnQuantitySpinner;
    /**
     * Starts at 1 and stays 1 when the item's quantity is 1 or less, because the quantity spinner
     * is then hidden and its listener is never set.
     */
    private int mReturnQuantity = 1;

    private Spinner mReturnReasonSpinner;
    private ArrayList<String> mReturnReasons;
    /**
     * Stays empty until the reason spinner reports a selection, so valid() rejects it before then.
     */
    private String mReturnReason = "";

    private RelativeLayout mImproperProductImageLayout;
    private WrapContentDraweeView mImproperProductImage;
    private Bitmap mImproperProductImageBitmap;
    /**
     * The filename and mImageBase64String together form the attachment. Both must be non-blank for
     * valid() to pass, and for Next to build a ReturnImage, when the reason needs an image.
     */
    private String mFilename = "";
    private RippleView mUploadRippleView;
    private RippleView mCaptureRippleView;

    private EditText mReturnCommentEditText;

    private RippleView mPrevRippleView;
    private RippleView mNextRippleView;

    private Context mContext;
    private String[] mRefundTypes;
    private View mView;
    private boolean showBank;
    /**
     * Static, and replaced with a new instance on each onCreate.
     */
    private static SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Request codes that route results back into onActivityResult and onRequestPermissionsResult.
     */
    private static final int IMAGE_REQUEST = 1001;
    private static final int CAMERA_REQUEST = 1002;
    private static final int STORAGE_PERMISSION_REQUEST = 1003;
    private static final int CAMERA_PERMISSION_REQUEST = 1004;

    /**
     * Static bounds for getScaledBitmap. onCreate overwrites both with the same stored return
     * image size, so each instance changes them for all instances.
     */
    private static int maxWidth = 1000;
    private static int maxHeight = 1000;
    private String mImageBase64String = "";

    /**
     * Written by valid() and read by the Next listener to choose the toast text.
     */
    private String mErrorToastMessage = "";

    @Override
    public void onAttach(Context context) {
        // Kept because onCreate needs a Context for SharedPreferencesManager.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the arguments without a null check, so the fragment must be created with both the
        // "Selected Returnable Product" parcelable and the "Position" int.
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);

        //Getting arguments passed to this fragment, which is basically a single line item that is to be returned
        mSelectedReturnableProduct = getArguments().getParcelable("Selected Returnable Product");
        mPosition = getArguments().getInt("Position");

        mSharedPreferencesManager = new SharedPreferencesManager(mContext);

        // Scaling always uses a square bound, so a picture is limited by this one value on both
        // sides.
        maxWidth = maxHeight = mSharedPreferencesManager.getReturnImageSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_return_products_detail, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before initViews because every init method looks up its views through mView.
        mView = view;
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        // The activity's item for this position replaces the parcelable from the arguments, so
        // edits land on the activity's copy.
        mSelectedReturnableProduct = ((ReturnProductsDetailActivity)getActivity()).getSelectedReturnableProduct(mPosition);

        initScrollView();

        initProductDetails();

        // Must run before initReturnReasonSpinner, because the reason listener shows or hides
        // mImproperProductImageLayout and scrolls mReturnProductDetailScrollView.
        initImproperProductImage();

        initReturnQuantitySpinner();

        initReturnReasonSpinner();

        initCommentEditText();

        initPrevButton();

        initNextButton();
    }

    private void initScrollView() {
        mReturnProductDetailScrollView = (ScrollView)mView.findViewById(R.id.returnReasonsScrollView);
        mReturnProductDetailScrollView.setSmoothScrollingEnabled(true);

        // Starts each page at the top of the form.
        mReturnProductDetailScrollView.fullScroll(View.FOCUS_UP);
    }

    private void initProductDetails() {
        // Builds the image URI from the item's small image path, with an http scheme added when it
        // has none.
        String imageUriString = mSelectedReturnableProduct.getSizes().getSmallM();
        Uri imageUri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUriString));
        mProductImage = (WrapContentDraweeView) mView.findViewById(R.id.imgProduct);
        mProductImage.setCallingClass("RETURNS");
        mProductImage.setImageURI(imageUri);

        // One currency symbol is derived from the item's three currency fields and is used for
        // both the price and total labels.
        String currencySymbol = Utils.getCurrencySymbol(mSelectedReturnableProduct.getHexSymbol(), mSelectedReturnableProduct.getStrCurrencySymbol(), mSelectedReturnableProduct.getCurrencySymbol());

        mTitleTextView = (TextView) mView.findViewById(R.id.txtTitle);
        mTitleTextView.setText("Title: "+mSelectedReturnableProduct.getTitle());

        mDesignerTextView = (TextView) mView.findViewById(R.id.txtDesigner);
        mDesignerTextView.setText("Designer: "+mSelectedReturnableProduct.getDesignerName());

        mVariantsLinearLayout = (LinearLayout) mView.findViewById(R.id.variantsLL);
        // The variants and add-ons sections are always hidden on this screen.
        mVariantsLinearLayout.setVisibility(View.GONE);

        mSubtotalTextView = (TextView) mView.findViewById(R.id.currentPriceTextView);
        mSubtotalTextView.setText("Price: "+currencySymbol+mSelectedReturnableProduct.getPrice());

        mQuantityTextView = (TextView) mView.findViewById(R.id.txtQuantity);
        mQuantityTextView.setText("Quantity: "+mSelectedReturnableProduct.getQuantity());

        mAddonsTextView = (TextView) mView.findViewById(R.id.txtAddons);
        mAddonsTextView.setVisibility(View.GONE);

        mLineItemAddons = (LinearLayout)mView.findViewById(R.id.lineItemAddonsLL);
        mLineItemAddons.setVisibility(View.GONE);

        mTotalTextView = (TextView) mView.findViewById(R.id.txtTotal);
        mTotalTextView.setText("Total: "+currencySymbol+mSelectedReturnableProduct.getTotal());
    }

    private void initReturnQuantitySpinner() {
        mReturnQuantityLayout = (RelativeLayout)mView.findViewById(R.id.returnQuantityLayout);
        mReturnQuantitySpinner = (Spinner) mView.findViewById(R.id.returnQuantitySpinner);

        int quantity = mSelectedReturnableProduct.getQuantity();

        // Only an item with more than one unit gets a picker. For quantity 3 the list is [1, 2,
        // 3], and choosing position 2 sets mReturnQuantity to 3.
        if(quantity > 1) {
            mReturnQuantityLayout.setVisibility(View.VISIBLE);

            ArrayList<Integer> quantities = new ArrayList<>();

            for(int i=0; i<quantity; i++) {
                quantities.add(i+1);
            }

            ArrayAdapter<Integer> quantitySpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, quantities);
            quantitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mReturnQuantitySpinner.setAdapter(quantitySpinnerAdapter);
            mReturnQuantitySpinner.setPrompt("Select Quantity");
            mReturnQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Spinner positions are zero-based and the list starts at 1, hence the +1.
                    mReturnQuantity = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    mReturnQuantity = 1;
                }
            });
        }
        else {
            mReturnQuantityLayout.setVisibility(View.GONE);
        }
    }

    private void initReturnReasonSpinner() {
        mReturnReasonSpinner = (Spinner) mView.findViewById(R.id.orderCancelReasonSpinner);

        // Positions in the spinner match indices in this list, which onItemSelected relies on.
        mReturnReasons = ((ReturnProductsDetailActivity)getActivity()).getReturnReasons();

        ArrayAdapter<String> reasonSpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mReturnReasons);
        reasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReturnReasonSpinner.setAdapter(reasonSpinnerAdapter);
        mReturnReasonSpinner.setPrompt("Reason for Return");
        mReturnReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each selection re-runs the image rule, so switching to a reason that needs no
                // image hides the photo section. It keeps any picture already chosen.
                mReturnReason = mReturnReasons.get(position);

                if(((ReturnProductsDetailActivity)getActivity()).isImageRequired(mReturnReason)) {
                    mImproperProductImageLayout.setVisibility(View.VISIBLE);

                    // The 150 ms delay lets the newly visible image section take part in layout
                    // before the scroll. isAdded() skips the scroll if the fragment has left its
                    // activity by then.
                    new Handler().postDelayed(new Runnable() { // Scroll down after the image section has been shown
                        @Override
                        public void run() {
                            if (isAdded() ) {
                                // Scrolls down by 1000 dp converted to pixels, aiming at the image
                                // section near the bottom of the form.
                                int heightDifference = DensityUtils.getPxFromDp(1000);
                                mReturnProductDetailScrollView.smoothScrollTo(0, heightDifference);
                            }
                        }
                    }, 150);

                }
                else {
                    mImproperProductImageLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // This placeholder is rejected by valid() through its case-insensitive "select a
                // reason" check.
                mReturnReason = "Select a Reason";
                mImproperProductImageLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initCommentEditText() {
        mReturnCommentEditText = (EditText) mView.findViewById(R.id.orderCancelCommentEditText);

        // A raw text input class without the multi-line flag keeps the keyboard's Done action,
        // while disabling horizontal scrolling lets the text wrap over the three lines.
        mReturnCommentEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mReturnCommentEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mReturnCommentEditText.setHorizontallyScrolling(false);
        mReturnCommentEditText.setLines(3);
    }

    private void initImproperProductImage() {
        mImproperProductImageLayout = (RelativeLayout)mView.findViewById(R.id.improperProductImageLayout);
        mImproperProductImage = (WrapContentDraweeView) mView.findViewById(R.id.improperProductImageView);

        // If an image was already attached to this line item, decode and display it again
        if(mSelectedReturnableProduct.getReturnImage() != null && mSelectedReturnableProduct.getReturnImage().getContent() != null) {
            mImageBase64String = mSelectedReturnableProduct.getReturnImage().getContent();
            mFilename = mSelectedReturnableProduct.getReturnImage().getFilename();
            byte[] decodedString = Base64.decode(mImageBase64String, Base64.NO_WRAP);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            mImproperProductImage.setImageBitmap(decodedBitmap);
        }
        else {
            // Clears only the image data. mFilename keeps its previous value, but valid() still
            // needs both to be non-blank.
            mImageBase64String = "";
        }

        mUploadRippleView = (RippleView) mView.findViewById(R.id.improperProductImageUploadRippleView);
        mUploadRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // From API 23, storage access is checked at runtime. When permission is missing,
                // the chooser opens later from onRequestPermissionsResult if it is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
                    }
                    else {
                        showFileChooser();
                    }
                }
                else { // For devices whose build version is less than android 23 => Marshmallow
                    showFileChooser();
                }
            }
        });

        mCaptureRippleView = (RippleView) mView.findViewById(R.id.improperProductImageCaptureRippleView);
        mCaptureRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Same runtime check as the upload button, but for the camera. The camera opens
                // from the permission callback when access is granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                    else {
                        openCamera();
                    }
                }
                else {
                    openCamera();
                }
            }
        });

        // Hidden until the reason spinner selects a reason that needs an image.
        mImproperProductImageLayout.setVisibility(View.GONE);
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image URI. The result comes back
        // under IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_REQUEST);
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an output URI, the camera result carries a small bitmap in the "data" extra,
        // which the CAMERA_REQUEST branch reads.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void showCameraPermissionDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setMessage(R.string.take_picture_permission_text).setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                Logger.d("debuglogging", TAG + " : showCameraPermissionDailog() : on positive button clicked");
                // Uses the same request code as the camera button, so the answer is handled by the
                // camera branch of onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        }).setNegativeButton("Deny", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Denying only shows a toast and requests nothing.
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == STORAGE_PERMISSION_REQUEST) {
            // The storage branch re-reads the current permission state instead of using
            // grantResults. The camera branch uses the first entry of grantResults and treats an
            // empty array as a denial.
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            }
            else {
                Toast.makeText(getContext(), "Need Storage Permission to upload image", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == CAMERA_PERMISSION_REQUEST) {
            if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            } else {
                Toast.makeText(getContext(), "Need Camera Permission to capture image", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result counts only when it is OK and carries a URI. A cancelled pick leaves
        // the current image, filename and base64 as they are.
        if (requestCode == IMAGE_REQUEST && resultCode == getActivity().RESULT_OK && data != null && data.getData() != null ) {
            Uri filePath = data.getData();

            String filePathString = filePath.toString();

            Logger.d("debuglogging", TAG + " : onActivityResult() : image from gallery : file path : "+filePathString);

            // The filename is the last path segment of the URI string. For ".../media/42" it
            // becomes "42", and the next step turns it into "42.jpg".
            String[] filenamesArray = filePathString.split("/");

            String previousFilename = mFilename;

            mFilename = filenamesArray[filenamesArray.length - 1].trim();

            // Any name without a jpg or jpeg extension in these cases gets ".jpg" appended,
            // matching the JPEG bytes produced by getBase64StringImage.
            if(!(mFilename.endsWith(".jpg") || mFilename.endsWith(".jpeg") || mFilename.endsWith(".JPG") || mFilename.endsWith(".JPEG"))) {
                mFilename = mFilename+".jpg";
            }

            Logger.d("debuglogging", TAG + " : onActivityResult() : image file name : "+mFilename);

            // The bitmap is read in full from the content resolver. Its JPEG size at quality 100
            // decides whether it is scaled down to maxWidth by maxHeight before display and
            // encoding.
            try {
                //Getting the Bitmap from Gallery
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);

                //Setting the Bitmap to ImageView

                if(getImageSize(mImproperProductImageBitmap) > 1000000L) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, maxWidth, maxHeight);
                }

                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);

                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
            } catch (IOException e) {
                Logger.d("debuglogging", TAG + " : OnActivityResult() : IOException : "+e.toString());
                e.printStackTrace();
                // Restores the old filename so it still matches mImageBase64String, which is only
                // set after a successful read.
                mFilename = previousFilename;
                Toast.makeText(mContext, "Could not read the selected image", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == CAMERA_REQUEST) {
            Logger.d("debuglogging", TAG + " : onActivityResult() : CAMERA REQUEST : result code : "+resultCode);

            // Only an OK result replaces the attachment. Any other result code leaves the previous
            // image in place.
            if (resultCode == getActivity().RESULT_OK) {

                // Every camera capture uses the same filename, built from
                // EventManager.getEmailIdValue().
                mFilename = EventManager.getEmailIdValue()+"cameraimage"+".jpg";
                // The broad catch also covers a missing result intent or extras, or a non-bitmap
                // "data" value. In that case mFilename has already been changed while the base64
                // keeps its earlier value.
                try {
                    //Getting the Bitmap from the camera result
                    mImproperProductImageBitmap = (Bitmap)data.getExtras().get("data");

                    //Setting the Bitmap to ImageView
                    if(getImageSize(mImproperProductImageBitmap) > 1000000L) {
                        mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, maxWidth, maxHeight);
                    }
                    mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);

                    mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
                } catch (Exception e) {
                    Logger.d("debuglogging", TAG + " : OnActivityResult() : CAMERA REQUEST : Exception : "+e.toString());
                    e.printStackTrace();

                    Toast.makeText(mContext,"Oops! Try using default camera app",Toast.LENGTH_LONG).show();


                }
            }
        }
    }

    /**
     * Measures the bitmap by compressing it to JPEG at quality 100 and counting the bytes. The
     * result is compared with the 1,000,000-byte limit in onActivityResult.
     */
    private long getImageSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return getByteArraySize(baos);
    }

    private long getByteArraySize(ByteArrayOutputStream baos) {
        byte[] imageInByte = baos.toByteArray();
        long lengthbmp = imageInByte.length;
        return lengthbmp;
    }

    /**
     * Scales the bitmap so its shorter side fits within required_width and its height within
     * required_height, keeping its aspect ratio (rounded down). Example with 3000x4000 and
     * 1000x1000: the width step gives 1000x1333, the height step then 750x1000.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap,int required_width, int required_height)
    {
        int original_width = bitmap.getWidth(), resized_width;
        int original_height = bitmap.getHeight(), resized_height;

        // For a landscape bitmap the two sides are swapped, so the steps below always treat the
        // width as the shorter side.
        boolean swapped = original_width > original_height;
        if(swapped) {
            // An XOR swap of the two int values without a temporary variable.
            original_width = original_width ^ original_height;
            original_height = original_width ^ original_height;
            original_width = original_width ^ original_height;
        }

        resized_width = original_width;
        resized_height = original_height;

        if(resized_width > required_width)
        {
            resized_width = required_width;
            // The product is computed in long so that large dimensions times the bound cannot
            // overflow int before the division, which rounds down.
            resized_height = (int) ((long) original_height * required_width / original_width);
        }

        if(resized_height > required_height)
        {
            // The width is recomputed from the original size, keeping the aspect ratio.
            resized_height = required_height;
            resized_width = (int) ((long) original_width * required_height / original_height);
        }
        Logger.d("debuglogging", TAG+" : getScaledBitmap() : width : "+resized_width+", height : "+resized_height);
        // Swaps the sides back for a landscape input. For 4000x3000 and a 1000 bound, the steps
        // give 750x1000, and the bitmap is created at 1000x750.
        return Bitmap.createScaledBitmap(bitmap, swapped ? resized_height : resized_width, swapped ? resized_width : resized_height, true);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as base64 with NO_WRAP so the string has no
     * line breaks. This is the form stored in ReturnImage content and decoded again in
     * initImproperProductImage.
     */
    private String getBase64StringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        long sizeInBytes = 0;
        Logger.d("imagesize", "Compressed 100% : "+sizeInBytes);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
        Logger.d("debuglogging", TAG+" : getBase64StringImage() : encodedImage string : "+encodedImage);

        return encodedImage;
    }

    private void initPrevButton() {
        mPrevRippleView = (RippleView) mView.findViewById(R.id.prev_ripple_view);
        mPrevRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // On the first page Prev acts as Back. On any later page the activity moves to the
                // previous page.
                if(((ReturnProductsDetailActivity)getActivity()).getCurrentPage() > 0) {
                    ((ReturnProductsDetailActivity)getActivity()).onPrevButtonClicked();
                }
                else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void initNextButton() {
        mNextRippleView = (RippleView) mView.findViewById(R.id.next_ripple_view);
        mNextRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // valid() also sets mErrorToastMessage, which the else branch uses when validation
                // fails.
                if (valid()) {
                    // Fetched again so the fields are set on the activity's current item for this
                    // position.
                    mSelectedReturnableProduct = ((ReturnProductsDetailActivity) getActivity()).getSelectedReturnableProduct(mPosition);
                    mSelectedReturnableProduct.setReturnQuantity(mReturnQuantity);
                    mSelectedReturnableProduct.setReturnReason(mReturnReason);

                    String comment = mReturnCommentEditText.getText().toString().trim();
                    mSelectedReturnableProduct.setReturnComment(comment);

                    // An image is attached only for reasons that need one. A reason without that
                    // need leaves any ReturnImage already on the item untouched.
                    if (((ReturnProductsDetailActivity) getActivity()).isImageRequired(mReturnReason)) {
                        if (mFilename != null && !mFilename.trim().equals("") && mImageBase64String != null && !mImageBase64String.trim().equals("")) {
                            ReturnImage returnImage = new ReturnImage();
                            returnImage.setFilename(mFilename);
                            returnImage.setContent(mImageBase64String);
                            // The content type is fixed to image/jpeg because every stored image
                            // was JPEG-compressed by getBase64StringImage or restored from an
                            // earlier save.
                            returnImage.setContent_type("image/jpeg");

                            Logger.d("debuglogging", TAG + " : initNextButton() : filename : " + mFilename);

                            mSelectedReturnableProduct.setReturnImage(returnImage);
                        }
                    }

                    ((ReturnProductsDetailActivity) getActivity()).saveSelectedReturnableProductsList(mSelectedReturnableProduct, mPosition);

                    // The activity pages forward only when this is not the last page. On the last
                    // page, Next only saves the item.
                    if (((ReturnProductsDetailActivity) getActivity()).getCurrentPage() + 1 < ((ReturnProductsDetailActivity) getActivity()).getTotalPages()) {
                        ((ReturnProductsDetailActivity) getActivity()).onNextButtonClicked();
                    }
                }
                else {
                    if(mErrorToastMessage != null && !mErrorToastMessage.trim().equals("")) {
                        Toast.makeText(getActivity(), mErrorToastMessage, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Fallback text used when valid() failed without setting a message.
                        Toast.makeText(getActivity(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and only the first failure is reported: quantity, then reason, then the
     * image pair. When nothing fails, mErrorToastMessage is cleared for the Next listener.
     */
    private boolean valid() {
        boolean valid = true;

        if(mReturnQuantity <= 0) {
            mErrorToastMessage = "Return Quantity is Mandatory";
            valid = false;
        }
        else if(mReturnReason == null || mReturnReason.trim().equals("") || mReturnReason.trim().equalsIgnoreCase("select a reason")) {
            mErrorToastMessage = "Return Reason is mandatory";
            valid = false;
        }
        else if(((ReturnProductsDetailActivity) getActivity()).isImageRequired(mReturnReason)) {
            // Both the filename and the base64 data must be non-blank. A filename kept without
            // image data still fails.
            if (mFilename != null && !mFilename.trim().equals("") && mImageBase64String != null && !mImageBase64String.trim().equals("")) {
                mErrorToastMessage = "";
                valid = true;
            }
            else {
                mErrorToastMessage = "Please upload proper image";
                valid = false;
            }
        }
        else {
            mErrorToastMessage = "";
        }

        return valid;
    }
}
