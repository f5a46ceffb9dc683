/*
 * Serves ViewPager pages from a list of ready views. instantiateItem attaches the view at a
 * position and returns that view as the page key, and destroyItem detaches it, so views are reused
 * and none are created here. isViewFromObject relies on that identity. Titles are read by the same
 * index, so both lists need the same order and at least as many titles as views.
 */
package com.dravolio.enterprise.widgets.viewbigimage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 大图浏览的分页适配器：每页一张已建好的图片视图
 */
public class ShowImagesAdapter extends PagerAdapter {
    private final List<View> views;
    private final List<String> titles;

    public ShowImagesAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must have removed it before it is added
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
