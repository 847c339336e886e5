/*
 * Holds one page of results: offers and coupons as two lists of the same Offer type, plus
 * totalPages and nextPage for paging.
 */
package com.synera.android.models.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DesignerOffers {

    @Expose
    @SerializedName("offers")
    private List<Offer> offers;
    @Expose
    @SerializedName("coupons")
    private List<Offer> coupons;
    @Expose
    @SerializedName("total_pages")
    private Integer totalPages;
    /**
     * A boxed Integer, so a missing key reads as null; nothing here derives it from totalPages.
     */
    @Expose
    @SerializedName("next_page")
    private Integer nextPage;

    public List<Offer> getOffers() {
        return offers;
    }

    public List<Offer> getCoupons() {
        return coupons;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }
}
