/*
 * ViewPager that adds no behaviour; its only constructor takes attributes, so it is built by
 * layout inflation.
 */
package com.renmetor.myapplication2.utils.imageselector.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SuperViewPager extends ViewPager {
    public SuperViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
