package com.renvevik.android.adgallery.ui;

/**
 * Makes the holder of one banner page; ConvenientBanner asks for a new one per page.
 *
 * @param <H> the holder type, a {@link ConvenientBanner.Holder}
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
