/*
 * Empty Gson model: with no fields, every key of the JSON it is read from is ignored.
 */
package com.synera.android.models.BlocksBannersTags;

public class Block {
}
