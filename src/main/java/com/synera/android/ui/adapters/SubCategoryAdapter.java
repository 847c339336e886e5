/*
 * Shows category blocks as image tiles with an optional caption. Binding sets the caption from the
 * block name and loads the main size of the block photo. If any part of that fails, the image is
 * cleared and the block, serialized with Gson, is reported along with the error. Each holder
 * carries the click listener and reports its position once the ripple animation completes.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.subcategory.Block;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Block> mBlocks;
    private final String TAG = SubCategoryAdapter.class.getSimpleName();
    private SubCategoryClickListener mSubCategoryClickListener;

    public SubCategoryAdapter(List<Block> blocks, SubCategoryClickListener subCategoryClickListener) {
        this.mBlocks = blocks;
        this.mSubCategoryClickListener = subCategoryClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_block, parent, false);
        // The listener is handed to each holder, which calls it directly on clicks.
        RecyclerView.ViewHolder viewHolder = new SubCategoryViewHolder(view, mSubCategoryClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Block block = mBlocks.get(position);
            String strTitle = block.getName();

            // TextUtils.isEmpty treats null and "" alike, so a block without a name shows no
            // caption.
            if (!TextUtils.isEmpty(strTitle)) {
                ((SubCategoryViewHolder) holder).blockTextView.setText(strTitle);
                ((SubCategoryViewHolder) holder).blockTextView.setVisibility(View.VISIBLE);
            } else {
                ((SubCategoryViewHolder) holder).blockTextView.setVisibility(View.GONE);
            }

            // A missing photo or sizes object throws here and sends the row to the catch block.
            String photoUrl = Utils.addHttpSchemeIfMissing(block.getPhoto().getSizes().getMain());

            Uri uri = Uri.parse(photoUrl);
            ((SubCategoryViewHolder) holder).blockImageView.setCallingClass(TAG);
            ((SubCategoryViewHolder) holder).blockImageView.setImageURI(uri);
        } catch (Exception e) {
            ((SubCategoryViewHolder) holder).blockImageView.setController(null);
            // The full JSON of the block goes into the report so the data that broke binding can
            // be inspected.
            String blockJson = new Gson().toJson(mBlocks.get(position));
            Crashlytics.logException(new Throwable(TAG + " JSON:\n" + blockJson + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " JSON:\n" + blockJson + "\n" + e.toString()));
        }
    }

    @Override
    public int getItemCount() {
        return mBlocks.size();
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public WrapContentDraweeView blockImageView;
        public TextView blockTextView;
        RippleView rippleView;

        private SubCategoryClickListener mSubCategoryClickListener;

        public SubCategoryViewHolder(View itemView, SubCategoryClickListener subCategoryClickListener) {
            super(itemView);
            blockImageView = (WrapContentDraweeView) itemView.findViewById(R.id.blockImageView);
            blockTextView = (TextView) itemView.findViewById(R.id.blocktextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            mSubCategoryClickListener = subCategoryClickListener;
            // The layout must contain the ripple view; without one this throws when the holder is
            // created.
            rippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Uses the position at the time the ripple finishes, not the one from binding.
            mSubCategoryClickListener.onSubCategoryBlockClicked(this.getPosition());
        }
    }

    public interface SubCategoryClickListener {
        void onSubCategoryBlockClicked(int position);
    }
}
