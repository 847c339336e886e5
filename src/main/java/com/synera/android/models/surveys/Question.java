/*
 * Gson model of a survey question. child_questions holds further Question objects, so questions
 * can nest to any depth. selected is the only field the app can change after parsing.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Question {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("question")
    private String question;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("child_questions")
    private List<Question> childQuestions;
    /**
     * A key missing from the JSON leaves this false, because Gson creates the object through its
     * default constructor, which runs this initializer.
     */
    @Expose
    @SerializedName("selected")
    private Boolean selected = false;

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public List<Question> getChildQuestions() {
        return childQuestions;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
