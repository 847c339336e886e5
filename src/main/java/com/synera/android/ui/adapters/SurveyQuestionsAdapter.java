/*
 * Lists yes/no survey questions and records each answer in a JSONObject keyed by the question id
 * as a string. Binding restores any saved answer into the row's radio group. It then installs a
 * listener that captures the bound position and records each new answer. When a
 * RadioCheckedListener was given, that listener also forwards the answer with the question id and
 * the parent question id. Rows slide in from the right with a delay that grows with position, and
 * getAnswers hands out the collected answers.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.R;
import com.synera.android.models.surveys.Question;
import com.synera.android.sharedresources.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = SurveyQuestionsAdapter.class.getSimpleName();
    private RadioCheckedListener mRadioCheckedListner;
    /**
     * Values are "yes" or "no"; a key is added the first time its question is answered and
     * overwritten after that.
     */
    private JSONObject answersMap;
    private List<Question> mQuestions;
    private Context mContext;
    /**
     * Stays null with the two-argument constructor, which also leaves the listener null.
     */
    private Integer mParentQuestionId;

    public SurveyQuestionsAdapter(Context context, List<Question> questions) {
        this.mContext = context;
        this.mQuestions = questions;
        this.answersMap = new JSONObject();
    }

    public SurveyQuestionsAdapter(Context context, Integer parentQuestionId, List<Question> questions, RadioCheckedListener radioCheckedListener) {
        this.mContext = context;
        this.mQuestions = questions;
        this.mRadioCheckedListner = radioCheckedListener;
        this.mParentQuestionId = parentQuestionId;
        this.answersMap = new JSONObject();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question, parent, false);
        RecyclerView.ViewHolder viewHolder = new QuestionsHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Question question = mQuestions.get(position);
        ((QuestionsHolder) holder).mQuestionText.setText(question.getQuestion());
        ((QuestionsHolder) holder).mRadioGroup.setOnCheckedChangeListener(null);
        // A question with no saved answer gives null, which clears the group.
        String savedAnswer = answersMap.optString(String.valueOf(question.getId()), null);
        if ("yes".equals(savedAnswer)) {
            ((QuestionsHolder) holder).mRadioGroup.check(R.id.radio_yes);
        } else if ("no".equals(savedAnswer)) {
            ((QuestionsHolder) holder).mRadioGroup.check(R.id.radio_no);
        } else {
            ((QuestionsHolder) holder).mRadioGroup.clearCheck();
        }
        ((QuestionsHolder) holder).mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Ids other than the two buttons are ignored.
                switch (checkedId) {
                    case R.id.radio_yes:
                        onRadioChecked("yes", position);
                        break;
                    case R.id.radio_no:
                        onRadioChecked("no", position);
                        break;
                }
            }
        });

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        anim.setInterpolator(new DecelerateInterpolator());
        // Each row starts 100 ms after the previous one; position 3 waits 300 ms.
        anim.setStartOffset(position * 100);
        ((QuestionsHolder) holder).itemView.setAnimation(anim);
    }

    private void onRadioChecked(@Nullable String answer, int position) {
        try {
            // The answer is recorded only when the position lies inside the current list.
            if (position < mQuestions.size()) {
                Logger.d(TAG, "INDIVIDUAL: " + mQuestions.get(position).getId() + " : " + answer);

                answersMap.put(String.valueOf(mQuestions.get(position).getId()), answer);
                Logger.d(TAG, "CUMULATIVE: " + answersMap.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }

        // The listener is optional; with the two-argument constructor, answers are only stored
        // locally.
        if (mRadioCheckedListner != null) {
            mRadioCheckedListner.onRadioChecked(answer, mQuestions.get(position).getId(), mParentQuestionId);
        }

    }

    public JSONObject getAnswers() {
        // Returns the live object, so later answers keep appearing in it and changes made by the
        // caller affect the adapter's record.
        return answersMap;
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    public interface RadioCheckedListener {
        void onRadioChecked(@Nullable String answer, Integer questionId, Integer parentQuestionId);
    }

    /**
     * Static, so holders keep no reference to the adapter; all listeners are attached in
     * onBindViewHolder.
     */
    public static class QuestionsHolder extends RecyclerView.ViewHolder {
        RadioGroup mRadioGroup;
        TextView mQuestionText;

        public QuestionsHolder(View itemView) {
            super(itemView);

            mQuestionText = (TextView) itemView.findViewById(R.id.survey_question);
            mRadioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
        }
    }
}
