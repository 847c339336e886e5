package com.synera.android.models.BlocksBannersTags;

/**
 * A menu tag as the stored menu is read back: the same keys as the home answer's tag.
 */
public class Tag extends com.synera.android.models.BannersTags.Tag {
}
