/*
 * Feeds a fixed list of fragments to a pager. Page titles come from a parallel titles array,
 * optionally followed by a per-page total in parentheses: a whole number of rooms or an area in ㎡,
 * depending on isRoomCount.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class RoomListFragmentAdapter extends FragmentPagerAdapter {
    private Context mContext;

    private List<Fragment> list;
    private String[] titles;
    private List<Double> counts;
    private boolean roomCount;


    public RoomListFragmentAdapter(Context context, FragmentManager fm, List<Fragment> list, String[] titles, List<Double> listCount) {
        super(fm);
        this.mContext = context;
        this.list = list;
        this.titles = titles;
        this.counts = listCount;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no counts, the bare title is returned; an empty counts list also adds nothing.
        if (counts == null) {
            return titles[position];
        }
        int count = counts.size();
        StringBuffer tagName = new StringBuffer(titles[position])
                .append(count == 0 ? "" : "(" + (roomCount?counts.get(position).intValue() + "间":counts.get(position) + "㎡") + ")");
        return tagName.toString();
    }


    /**
     * 设置是否为间
     */
    public void isRoomCount(boolean c) {
        // Only the stored flag changes, so titles built after this call use it but the pager is
        // not refreshed here.
        this.roomCount = c;
    }
}
