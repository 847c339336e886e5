package com.synera.android.models.productDetail;

public class TabDetails {
}
