/*
 * Supplies pages to a FragmentPagerAdapter from a fixed list of fragments. Tab titles come from a
 * parallel titles array, with optional per-tab counts. The five-argument constructor also keeps a
 * Context and the counts, both of which getTabItemView needs. The three-argument constructor
 * leaves both null.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravolio.enterprise.R;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> list;
    private Context mContext;
    private List<Integer> counts;

    public FragmentAdapter(Context context, FragmentManager fm, List<Fragment> list, String[] titles, List<Integer> counts) {
        super(fm);
        this.mContext = context;
        this.list = list;
        this.titles = titles;
        this.counts = counts;
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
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
        // Without counts, the title is the plain text from titles.
        if (counts == null) {
            return titles[position];
        }

        int count = counts.size();
        // A count is appended only when the list covers this position. For example, counts [3, 0]
        // gives title plus (3) at position 0 and title plus (0) at position 1, and position 2
        // gives the bare title.
        return count > position ? titles[position] + ( count == 0 ? "" : "(" + String.valueOf(counts.get(position)) + ")") : titles[position];
    }

    public View getTabItemView(int position) {

        // The view is inflated without a parent, so layout parameters declared on the root of
        // item_tab_layout are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab_layout, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.textview);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
        tvTitle.setText(titles[position]);

        // counts must be non-null here, which needs the five-argument constructor. A zero count
        // leaves tv_count blank, and a position beyond the list leaves it as inflated.
        if (counts.size() > position) {
            int value = counts.get(position);
            tvCount.setText(value == 0 ? "": ("(" + String.valueOf(counts.get(position)) + ")"));
        }

        return view;
    }
}
