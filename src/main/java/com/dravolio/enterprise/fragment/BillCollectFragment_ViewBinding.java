/*
 * Binds the fragment's view fields through ButterKnife. The constructor finds each required view
 * in source by id and stores it, cast to the field's type. unbind sets those fields back to null
 * and clears the target.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class BillCollectFragment_ViewBinding implements Unbinder {

    private BillCollectFragment target;

    public BillCollectFragment_ViewBinding(BillCollectFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with that id is missing from the layout; the
        // quoted name is used in its error message.
        target.ll_filter_house = Utils.findRequiredViewAsType(source, R.id.ll_filter_house, "field 'll_filter_house'", LinearLayout.class);
        target.tv_filter_house_title = Utils.findRequiredViewAsType(source, R.id.tv_filter_house_title, "field 'tv_filter_house_title'", TextView.class);

        target.tv_rent = Utils.findRequiredViewAsType(source, R.id.tv_rent, "field 'tv_rent'", TextView.class);
        target.iv_filter_house_arrow = Utils.findRequiredViewAsType(source, R.id.iv_filter_house_arrow, "field 'iv_filter_house_arrow'", ImageView.class);
        target.rv_bills = Utils.findRequiredViewAsType(source, R.id.rv_bills, "field 'rv_bills'", XRecyclerView.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.mEmpty, "field 'mEmpty'", EmptyStatusView.class);
    }

    @Override
    public void unbind() {
        BillCollectFragment target = this.target;
        // Because target is cleared just below, a second unbind fails here instead of setting the
        // fields to null again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_filter_house = null;
        target.tv_filter_house_title = null;
        target.tv_rent = null;
        target.iv_filter_house_arrow = null;
        target.rv_bills = null;
        target.mEmpty = null;
    }
}
