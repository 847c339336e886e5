/*
 * Holds the single "IFSC" string of a branch lookup, read through getIFSC.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BranchDetail {

    @Expose
    @SerializedName("IFSC")
    private String ifsc;

    public String getIFSC() {
        return ifsc;
    }
}
