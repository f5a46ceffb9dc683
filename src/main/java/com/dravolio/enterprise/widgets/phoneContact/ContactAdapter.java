/*
 * Feeds a ListView of contacts. Each row is built in code as three stacked TextViews (letter
 * header, name, number) and is reused through the row's tag. The header shows only on the first
 * row of each letter, found through getPositionForSection. updateListView swaps in a new list and
 * redraws, and callers must sort that list so that each letter's rows are contiguous.
 */
package com.dravolio.enterprise.widgets.phoneContact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the address book: name and number, with the letter as a header above the first contact
 * of each letter. The list must be sorted by letter.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference; getCount and getView read it on each call, so it must not change without
     * updateListView.
     */
    private List<ContactModel> list;

    public ContactAdapter(Context context, List<ContactModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<ContactModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    /**
     * First row listed under the letter, or -1 when no contact has it.
     */
    public int getPositionForSection(int section) {
        // Scans linearly and compares the first char of each letter string with section, e.g. 'B'
        // (66); each contact needs a non-empty sortLetters.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView[] views;
        if (convertView == null) {
            // Padding is 12dp in pixels. The header gets half of it above and below, the name only
            // above, and the number only below, so the name and number sit together.
            int pd = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            views = new TextView[3];
            for (int i = 0; i < 3; i++) {
                views[i] = new TextView(context);
                views[i].setPadding(pd, i == 2 ? 0 : pd / 2, pd, i == 1 ? 0 : pd / 2);
                row.addView(views[i]);
            }
            views[0].setBackgroundColor(0xFFF2F2F2);
            views[1].setTextSize(16);
            views[2].setTextColor(0xFF999999);
            // Keeping the three views in the tag lets a recycled row be refilled without being
            // built again.
            row.setTag(views);
            convertView = row;
        } else {
            views = (TextView[]) convertView.getTag();
        }
        ContactModel model = list.get(position);
        // A row is the first of its letter when the scan for that letter stops at it; letters A,
        // A, B give headers on rows 0 and 2.
        boolean first = position == getPositionForSection(model.getSortLetters().charAt(0));
        // GONE rather than INVISIBLE, so rows without a header take no space for it.
        views[0].setVisibility(first ? View.VISIBLE : View.GONE);
        views[0].setText(model.getSortLetters());
        views[1].setText(model.getContactName());
        views[2].setText(model.getPhoneNumber());
        return convertView;
    }
}
