/*
 * Declares no fields or methods, so as written it holds no data.
 */
package com.synera.android.models.cart;

public class PushCart {
}
