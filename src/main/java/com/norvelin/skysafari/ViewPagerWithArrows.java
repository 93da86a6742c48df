/*
 * Gives fragments that hold a ViewPager one-step paging to the next or previous page, clamped to
 * the adapter's range. Subclasses must assign viewPager, with an adapter, before either method is
 * called.
 */
package com.norvelin.skysafari;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWithArrows extends CustomTitleFragment {
    protected ViewPager viewPager;


    //--------------------------------------------------
    // Routines to do the actual pagination
    //--------------------------------------------------

    void pageRight() {
        int currentPage = viewPager.getCurrentItem();
        // The move is clamped to the last page. With three pages, a current item of 2 makes this a
        // no-op.
        if (currentPage < (viewPager.getAdapter().getCount() - 1)) {
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    void pageLeft() {
        int currentPage = viewPager.getCurrentItem();
        // On the first page nothing happens, so the index never goes below 0.
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage - 1);
        }
    }
 }
