// Stand-in for the SearchableSpinner widget (not served): a Spinner whose tap opens a dialog (fragment
// tag "TAG") listing its items with a search box; picking one selects it.
package com.toptoche.searchablespinnerlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends Spinner implements View.OnTouchListener {
    private String mTitle;

    public SearchableSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) showSearchDialog();
        return true;
    }

    @Override
    public boolean performClick() {
        showSearchDialog();
        return true;
    }

    private void showSearchDialog() {
        SpinnerAdapter adapter = getAdapter();
        Activity activity = activity(getContext());
        if (!isEnabled() || adapter == null || activity == null || activity.isFinishing()) return;
        if (activity.getFragmentManager().findFragmentByTag("TAG") != null) return;
        SearchableListDialog dialog = new SearchableListDialog();
        dialog.mSpinner = this;
        dialog.show(activity.getFragmentManager(), "TAG");
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class SearchableListDialog extends DialogFragment {
        SearchableSpinner mSpinner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<String> items = new ArrayList<>();
            // When the framework recreates this dialog, mSpinner is null, so the list comes up
            // empty and untitled; the library's dialog gets its items from its arguments and keeps
            // them.
            if (mSpinner != null) {
                for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
                    items.add(String.valueOf(mSpinner.getAdapter().getItem(i)));
                }
            }
            final ArrayAdapter<String> shown = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
            EditText search = new EditText(getActivity());
            search.setHint(android.R.string.search_go);
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    shown.getFilter().filter(s);
                }
            });
            ListView list = new ListView(getActivity());
            list.setAdapter(shown);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int index = items.indexOf(shown.getItem(position));
                    if (mSpinner != null && index >= 0) mSpinner.setSelection(index);
                    dismiss();
                }
            });
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(search);
            content.addView(list);
            // This stub has only a fixed cancel button, and the spinner has no setPositiveButton;
            // the library's dialog has a closing button whose text the spinner sets through
            // setPositiveButton.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(mSpinner != null ? mSpinner.mTitle : null)
                    .setView(content)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
