/*
 * Shows a product's size chart in a full-width dialog anchored to the bottom of the screen. It
 * builds a table in code from the chart's heads and sizes and shows an optional image. The chart
 * arrives through newInstance into a static field; it is saved as Gson JSON in the saved state and
 * read back in onCreate when the static field is empty. After onAttach stores the context,
 * onViewCreated binds the views and fills the table and the image from that static chart. The
 * cancel button dismisses the dialog.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.productDetail.VariantSize;
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class VariantSizeChartDialogFragment extends DialogFragment {

    private final String TAG = VariantSizeChartDialogFragment.class.getSimpleName();

    Bundle mBundle;
    /**
     * Held in a static field rather than in the arguments. It is shared by every instance, and
     * each newInstance call replaces it for all of them. The saved state keeps a copy for a
     * dialog restored after the process was killed.
     */
    static VariantSizeChart sSizeChart;
    /**
     * Stored in onAttach and used to create every row, cell and drawable of the table, so the
     * table can only be built after the fragment is attached.
     */
    Context mContext;

    private TableLayout mSizeChartTableLayout;
    private WrapContentDraweeView mSizeChartImageView;
    private ImageButton cancelBt;

    /**
     * The chart is stored before the arguments are set; a null bundle leaves the fragment with no
     * arguments.
     */
    public static VariantSizeChartDialogFragment newInstance(Bundle bundle, VariantSizeChart sizeChart) {
        VariantSizeChartDialogFragment fragment = new VariantSizeChartDialogFragment();

        sSizeChart = sizeChart;

        if (bundle != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process was killed the static chart is gone, so it comes from the saved state.
        if (sSizeChart == null && savedInstanceState != null) {
            sSizeChart = new Gson().fromJson(savedInstanceState.getString("size_chart"), VariantSizeChart.class);
        }

        // setStyle must run before onCreateDialog builds the dialog, so it is called here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BorderlessDialogAnimated);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save so that a recreated instance can rebuild the chart in onCreate.
        outState.putString("size_chart", new Gson().toJson(sSizeChart));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to run before the dialog gets its content, so it is called as
        // soon as the dialog exists.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the window's current attributes and overrides only width, gravity and window
        // animations. The dialog therefore spans the screen width, sits at the bottom and uses the
        // SlideUpDownDialog animations.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.SlideUpDownDialog;

        mDialog.getWindow().setAttributes(layoutParams);

        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set again in onStart, once the window is shown, so the dialog keeps full
            // width and its height wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_variant_size_chart_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBundle = getArguments();

        initViews(view);
    }

    private void initViews(View view) {
        initContentView(view);
        initTableLayout(view);
        initImageView(view);

        // Both methods read the static chart, so it must already be set by newInstance or restored
        // in onCreate.
        showSizeChart();
        showSizeChartImage();
    }

    private void initContentView(View view) {

        cancelBt = (ImageButton) view.findViewById(R.id.cancel_button);

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initTableLayout(View view) {
        mSizeChartTableLayout = (TableLayout) view.findViewById(R.id.sizeChartTableLayout);
    }

    private void initImageView(View view) {
        mSizeChartImageView = (WrapContentDraweeView) view.findViewById(R.id.sizeChartImageView);
    }

    private void showSizeChart() {

        // Header row: cell 0 holds the "size" label, and each later cell i shows head i-1.
        // Example: the heads ["Chest", "Waist Size"] give three cells: the size label, "Chest" and
        // "Waist\nSize".
        TableRow headerRow = new TableRow(mContext);

        // noinspection deprecation

        headerRow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.variant_size_chart_hearder));

        for (Integer i = 0; i < sSizeChart.getHeads().size() + 1; i++) {
            LinearLayout sizeLL = new LinearLayout(mContext);
            sizeLL.setMinimumHeight(DensityUtils.getPxFromDp(45));

            TextView textView = new TextView(mContext);
            if (i == 0)
                textView.setText(mContext.getResources().getString(R.string.size));
            else if (sSizeChart != null && sSizeChart.getHeads() != null && sSizeChart.getHeads().get(i - 1) != null)
                textView.setText(sSizeChart.getHeads().get(i - 1).replace(" ", "\n"));
            else
                textView.setText("");

            textView.setMaxWidth(DensityUtils.getPxFromDp(55));

            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams sizeTextViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            sizeTextViewLP.setMargins(DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5));

            textView.setLayoutParams(sizeTextViewLP);

            // Each cell is pinned to table column i, so header cells line up with the body cells
            // placed at the same column index.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(i);
            sizeLL.setLayoutParams(lp);
            sizeLL.addView(textView);
            headerRow.addView(sizeLL);
        }

        mSizeChartTableLayout.addView(headerRow); // add head ruler in the table view

        // One row per size: column 0 holds the size name, and the following columns hold that
        // size's values in order.
        for (Integer i = 0; i < sSizeChart.getSizes().size(); i++) {
            LinearLayout sizeLL = new LinearLayout(mContext);
            sizeLL.setMinimumHeight(DensityUtils.getPxFromDp(45));

            TableRow tableRow = new TableRow(mContext);

            TextView textView = new TextView(mContext);
            // Padding is 8 raw pixels, while heights, widths and margins are converted through
            // DensityUtils.getPxFromDp.
            textView.setPadding(8, 8, 8, 8);
            textView.setText(sSizeChart.getSizes().get(i).getSize());
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams sizeTextViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            sizeTextViewLP.setMargins(DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5)
                    , DensityUtils.getPxFromDp(5));

            textView.setLayoutParams(sizeTextViewLP);

            TableRow.LayoutParams lp = new TableRow.LayoutParams(0);

            sizeLL.setLayoutParams(lp);
            sizeLL.addView(textView);
            tableRow.addView(sizeLL);

            // Even-indexed rows (0, 2, 4 and so on) get a translucent grey background, so the
            // first size row is shaded.
            if (i % 2 == 0)
                tableRow.setBackgroundColor(getResources().getColor(R.color.material_grey_500_translucent));


            List<String> columns = sSizeChart.getSizes().get(i).getColumns();

            // The number of cells comes from each size's own column list, not from the heads, and
            // cell j is placed in table column j+1.
            for (Integer j = 0; j < columns.size(); j++) {

                LinearLayout columnLL = new LinearLayout(mContext);
                columnLL.setMinimumHeight(DensityUtils.getPxFromDp(45));

                TextView textViewColumn = new TextView(mContext);
                textViewColumn.setPadding(8, 8, 8, 8);
                textViewColumn.setText(String.valueOf(columns.get(j)));
                textViewColumn.setGravity(Gravity.CENTER);
                // A value wraps to at most three lines within a 70 dp width.
                textViewColumn.setMaxLines(3);
                textViewColumn.setMaxWidth(DensityUtils.getPxFromDp(70));

                LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                textViewLP.setMargins(DensityUtils.getPxFromDp(5)
                        , DensityUtils.getPxFromDp(5)
                        , DensityUtils.getPxFromDp(5)
                        , DensityUtils.getPxFromDp(5));

                textViewColumn.setLayoutParams(textViewLP);

                TableRow.LayoutParams lpColumn = new TableRow.LayoutParams(j + 1);
                columnLL.setLayoutParams(lpColumn);
                columnLL.addView(textViewColumn);
                tableRow.addView(columnLL);
            }
            mSizeChartTableLayout.addView(tableRow);
        }
    }

    /**
     * The image view is shown only for a non-null, non-empty image string, which gets a scheme
     * from Utils.addHttpSchemeIfMissing before parsing. Otherwise the view is hidden and only the
     * table is shown.
     */
    private void showSizeChartImage() {

        if (sSizeChart.getImage() != null && !sSizeChart.getImage().equalsIgnoreCase("")) {
            String imageUrl = sSizeChart.getImage();

            mSizeChartImageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            mSizeChartImageView.setImageURI(uri);

        } else
            mSizeChartImageView.setVisibility(View.GONE);
    }
}
