/*
 * Lists parent review questions, each with a checkbox that opens a nested, non-scrolling list of
 * its child questions. Checking a parent adds its id to mQuestionsMap and builds a
 * SurveyQuestionsAdapter for the children. Child answers return through onRadioChecked and are
 * stored under the parent id. Unchecking drops the parent's entry and its answers. On every rebind
 * the checkbox state and saved answers are rebuilt from mQuestionsMap, and getQuestionAnswers
 * hands the whole map to the caller.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.models.surveys.Question;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LineItemQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SurveyQuestionsAdapter.RadioCheckedListener {

    static final String TAG = LineItemQuestionsAdapter.class.getSimpleName();
    private List<Question> mReviewQuestion;
    /**
     * Parent question id (as a string) maps to child question id (as a string) maps to answer. A
     * key whose value is null means the parent is checked but has no answers yet.
     */
    private HashMap<String, HashMap<String, String>> mQuestionsMap;

    private Context mContext;

    public LineItemQuestionsAdapter(Context context, List<Question> reviewQuestion) {
        mContext = context;
        mReviewQuestion = reviewQuestion;
        mQuestionsMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_review_question, parent, false);
        RecyclerView.ViewHolder viewHolder = new LineItemQuestionHolder(view, mReviewQuestion);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Question question = mReviewQuestion.get(position);
        ((LineItemQuestionHolder) holder).mQuestionText.setText(question.getQuestion());
        // Restore this question's own checked state, child list and saved answers on the recycled
        // holder before the listener is attached, so the old state does not fire a change for this
        // position.
        ((LineItemQuestionHolder) holder).mCheckBox.setOnCheckedChangeListener(null);
        // The checked state depends only on whether the key is present, so a parent stored with a
        // null value still shows as checked.
        boolean checked = mQuestionsMap.containsKey(String.valueOf(question.getId()));
        ((LineItemQuestionHolder) holder).mCheckBox.setChecked(checked);
        ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter = checked ? new SurveyQuestionsAdapter(mContext, question.getId(), question.getChildQuestions(), this) : null;
        // The answers are null both for unchecked rows and for parents checked with no answers,
        // and the copy loop is skipped in either case.
        HashMap<String, String> answers = mQuestionsMap.get(String.valueOf(question.getId()));
        if (answers != null) {
            // Copies saved answers into the new child adapter. getAnswers() is declared to throw
            // JSONException, which is printed and otherwise ignored.
            try {
                for (String childId : answers.keySet()) {
                    ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter.getAnswers().put(childId, answers.get(childId));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((LineItemQuestionHolder) holder).mChildQuestions.setAdapter(((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter);
        setCheckBoxListener(holder, position, this);
    }

    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, final Integer position, final SurveyQuestionsAdapter.RadioCheckedListener radioCheckedListener) {
        ((LineItemQuestionHolder) holder).mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking starts an empty child adapter. Because addCheckedQuestion stores a null
                // value, answers from any earlier check of this parent are not restored.
                if (isChecked) {
                    ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter = new SurveyQuestionsAdapter(mContext, mReviewQuestion.get(position).getId(), mReviewQuestion.get(position).getChildQuestions(), radioCheckedListener);
                    ((LineItemQuestionHolder) holder).mChildQuestions.setAdapter(((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter);
                    addCheckedQuestion(position);
                    mReviewQuestion.get(position).setSelected(true);
                } else {
                    ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter = null;
                    ((LineItemQuestionHolder) holder).mChildQuestions.setAdapter(null);
                    removeUnCheckedQuestions(position);
                    mReviewQuestion.get(position).setSelected(false);
                }

            }
        });

        ((LineItemQuestionHolder) holder).mHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header flips the checkbox, which runs the checked-change listener
                // above.
                if (((LineItemQuestionHolder) holder).mCheckBox.isChecked()) {
                    ((LineItemQuestionHolder) holder).mCheckBox.setChecked(false);
                } else {
                    ((LineItemQuestionHolder) holder).mCheckBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onRadioChecked(@Nullable String answer, Integer questionId, Integer parentQuestionId) {

        // A parent with a null value, such as one just checked, takes the else branch, so its
        // first answer creates the child map. For example, answering child 7 of parent 3 turns
        // {"3": null} into {"3": {"7": answer}}.
        if (mQuestionsMap.get(String.valueOf(parentQuestionId)) != null) {

            HashMap<String, String> existingChildMap = mQuestionsMap.get(String.valueOf(parentQuestionId));
            // The answer is @Nullable and is stored even when null. A repeated child id overwrites
            // that child's earlier answer.
            existingChildMap.put(String.valueOf(questionId), answer);
            mQuestionsMap.put(String.valueOf(parentQuestionId), existingChildMap);
            Logger.d(TAG, "Added Child Question (EXISTING): " + questionId + " to Parent: " + parentQuestionId);

        } else {

            HashMap<String, String> newChildMap = new HashMap<>();
            newChildMap.put(String.valueOf(questionId), answer);
            mQuestionsMap.put(String.valueOf(parentQuestionId), newChildMap);
            Logger.d(TAG, "Added Child Question (NEW): " + questionId + " to Parent: " + parentQuestionId);
        }
    }

    private void addCheckedQuestion(Integer position) {
        // The null value marks the parent as checked without answers. It also wipes any child
        // answers already stored for it.
        mQuestionsMap.put(String.valueOf(mReviewQuestion.get(position).getId()), null);
        Logger.d(TAG, "ADDED PARENT QUESTION: " + String.valueOf(mReviewQuestion.get(position)));
    }

    private void removeUnCheckedQuestions(Integer position) {
        if (mQuestionsMap.containsKey(String.valueOf(mReviewQuestion.get(position).getId()))) {
            mQuestionsMap.remove(String.valueOf(mReviewQuestion.get(position).getId()));
            Logger.d(TAG, "REMOVED PARENT QUESTION: " + String.valueOf(mReviewQuestion.get(position)));
        }
    }

    public HashMap<String, HashMap<String, String>> getQuestionAnswers() {

        if (mQuestionsMap != null) {
            // JSONObject turns the nested maps into JSON for the debug log only. The map returned
            // is the live field, not a copy.
            Logger.d(TAG, "QUESTIONMAP: " + new JSONObject(mQuestionsMap).toString());
        }

        return mQuestionsMap;
    }

    @Override
    public int getItemCount() {
        return mReviewQuestion.size();
    }

    public static class LineItemQuestionHolder extends RecyclerView.ViewHolder {

        SurveyQuestionsAdapter mSurveyQuestionsAdapter = null;
        List<Question> mReviewQuestion;
        RelativeLayout mHeaderLayout;
        TextView mQuestionText;
        CheckBox mCheckBox;
        RecyclerView mChildQuestions;

        public LineItemQuestionHolder(View v, List<Question> question) {
            super(v);

            // Stored on the holder but not read within this holder.
            this.mReviewQuestion = question;

            mHeaderLayout = (RelativeLayout) v.findViewById(R.id.header_layout);
            mQuestionText = (TextView) v.findViewById(R.id.item_question);
            mCheckBox = (CheckBox) v.findViewById(R.id.item_checkbox);
            mChildQuestions = (RecyclerView) v.findViewById(R.id.item_child_recycler_view);
            // Vertical scrolling is turned off for the nested list so that scroll gestures go to
            // the outer list.
            CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(v.getContext());
            customLinearLayoutManager.setScrollEnabled(false);
            mChildQuestions.setLayoutManager(customLinearLayoutManager);
        }


        public class CustomLinearLayoutManager extends LinearLayoutManager {

            private boolean isScrollEnabled = true;

            public CustomLinearLayoutManager(Context context) {
                super(context);
            }

            public void setScrollEnabled(boolean flag) {
                this.isScrollEnabled = flag;
            }

            @Override
            public boolean canScrollVertically() {
                //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                return isScrollEnabled && super.canScrollVertically();
            }
        }
    }
}
