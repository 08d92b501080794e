/*
 * A ViewPager subclass that only passes through the two standard constructors, so it behaves like
 * ViewPager and can be inflated from XML.
 */
package com.torsaza.mingyida.home.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图的ViewPager
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
