/*
 * Pairs a status string with one BranchDetail under "data", so the IFSC is reached through
 * getData().getIFSC(); getData() is null when the key is absent.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class fetchIFSCfromBranch {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("data")
    private BranchDetail data;

    public String getStatus() {
        return status;
    }

    public BranchDetail getData() {
        return data;
    }
}
