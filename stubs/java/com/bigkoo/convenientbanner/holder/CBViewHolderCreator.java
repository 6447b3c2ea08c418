package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner 2.0.x's CBViewHolderCreator, written for this app from its calls;
 * not the library's code.
 * <p>
 * Gives a new Holder for each page (the app implements it raw, so the type is unbounded).
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
