/*
 * Wires LeaseFeesFragment to its layout. The constructor looks up eight views, stores them in the
 * fragment's fields, and attaches click listeners to the reading-history and deposit-return links
 * that forward to the fragment's onClick. unbind nulls those fields and detaches both listeners.
 */
package com.dravolio.enterprise.fragment.lease;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyStatusView;

public class LeaseFeesFragment_ViewBinding implements Unbinder {
    private LeaseFeesFragment target;

    /**
     * The two clickable views are kept here so unbind can remove their listeners.
     */
    private View view7f09073e;
    private View view7f09064b;

    public LeaseFeesFragment_ViewBinding(final LeaseFeesFragment target, View source) {
        this.target = target;

        target.ll_deposits = Utils.findRequiredViewAsType(source, R.id.ll_deposits, "field 'll_deposits'", LinearLayoutCompat.class);
        // The untyped lookup is used because the same view serves both as the field and as the
        // listener host; castView then checks its type before assignment.
        View view = Utils.findRequiredView(source, R.id.tv_reading_his, "field 'tv_reading_his' and method 'onClick'");
        target.tv_reading_his = Utils.castView(view, R.id.tv_reading_his, "field 'tv_reading_his'", TextView.class);
        view7f09073e = view;
        // DebouncingOnClickListener drops a click that arrives right after another handled one, so
        // a double tap does not launch the target screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ll_hydropower_base = Utils.findRequiredViewAsType(source, R.id.ll_hydropower_base, "field 'll_hydropower_base'", LinearLayout.class);
        target.ll_fees = Utils.findRequiredViewAsType(source, R.id.ll_fees, "field 'll_fees'", LinearLayoutCompat.class);
        target.group_deposit = Utils.findRequiredViewAsType(source, R.id.group_deposit, "field 'group_deposit'", Group.class);
        target.group_hydropower = Utils.findRequiredViewAsType(source, R.id.group_hydropower, "field 'group_hydropower'", Group.class);
        target.view_empty = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'view_empty'", EmptyStatusView.class);
        view = Utils.findRequiredView(source, R.id.tv_deposit_return, "field 'tv_deposit_return' and method 'onClick'");
        target.tv_deposit_return = Utils.castView(view, R.id.tv_deposit_return, "field 'tv_deposit_return'", TextView.class);
        view7f09064b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LeaseFeesFragment target = this.target;
        // Throws on a second call, since target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_deposits = null;
        target.tv_reading_his = null;
        target.ll_hydropower_base = null;
        target.ll_fees = null;
        target.group_deposit = null;
        target.group_hydropower = null;
        target.view_empty = null;
        target.tv_deposit_return = null;

        // Listeners are removed after the fields are nulled, because the views are still held in
        // these binding fields.
        view7f09073e.setOnClickListener(null);
        view7f09073e = null;
        view7f09064b.setOnClickListener(null);
        view7f09064b = null;
    }
}
