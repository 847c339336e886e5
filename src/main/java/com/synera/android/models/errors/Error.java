/*
 * Reads the "error" string of a JSON object; getError returns null when that key is absent.
 */
package com.synera.android.models.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
