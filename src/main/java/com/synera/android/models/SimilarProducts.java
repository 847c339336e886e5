/*
 * Wraps the "designs" array as a list of Recents.Design, a different Design type from the one the
 * wishlist models use.
 */
package com.synera.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.Recents.Design;

import java.util.List;

public class SimilarProducts {

    @Expose
    @SerializedName("designs")
    private List<Design> designs;

    public List<Design> getDesigns() {
        return designs;
    }
}
