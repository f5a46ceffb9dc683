/*
 * Binds the lease info layout's views into LeaseInfoFragment fields and wires two of them to its
 * onClick. The constructor does all lookups at once. unbind reverses this by nulling every field
 * and removing the click listeners. An instance can be unbound only once; a second unbind throws.
 */
package com.dravolio.enterprise.fragment.lease;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.InvoiceView;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

public class LeaseInfoFragment_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind, which also marks the binding as already unbound.
     */
    private LeaseInfoFragment target;

    /**
     * Kept so unbind can remove the click listeners from the same views.
     */
    private View viewImageAdd;
    private View viewUploadContract;

    public LeaseInfoFragment_ViewBinding(final LeaseInfoFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has another type, and
        // the message names the field.
        target.ll_lease_base = Utils.findRequiredViewAsType(source, R.id.ll_lease_base, "field 'll_lease_base'", LinearLayout.class);
        target.iv_throw_lease = Utils.findRequiredViewAsType(source, R.id.iv_throw_lease, "field 'iv_throw_lease'", ImageView.class);
        target.tv_throw_date = Utils.findRequiredViewAsType(source, R.id.tv_throw_date, "field 'tv_throw_date'", TextView.class);
        target.stv_remind_time = Utils.findRequiredViewAsType(source, R.id.stv_remind_time, "field 'stv_remind_time'", SuperTextView.class);
        target.view_invoice = Utils.findRequiredViewAsType(source, R.id.view_invoice, "field 'view_invoice'", InvoiceView.class);
        target.view_remark = Utils.findRequiredViewAsType(source, R.id.view_remark, "field 'view_remark'", RemarkView.class);
        // The view is looked up once, cast into the field, remembered for unbind and given the
        // click listener.
        View view = Utils.findRequiredView(source, R.id.stv_upload_contract, "field 'stv_upload_contract' and method 'onClick'");
        target.stv_upload_contract = Utils.castView(view, R.id.stv_upload_contract, "field 'stv_upload_contract'", SuperTextView.class);
        viewUploadContract = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ll_housemate = Utils.findRequiredViewAsType(source, R.id.ll_housemate, "field 'll_housemate'", LinearLayoutCompat.class);
        // Reuses the local view variable for the second clickable view.
        view = Utils.findRequiredView(source, R.id.iv_image_add, "field 'iv_image_add' and method 'onClick'");
        target.iv_image_add = Utils.castView(view, R.id.iv_image_add, "field 'iv_image_add'", ImageView.class);
        viewImageAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_photo_count = Utils.findRequiredViewAsType(source, R.id.tv_photo_count, "field 'tv_photo_count'", ShapeTextView.class);
    }

    @Override
    public void unbind() {
        LeaseInfoFragment target = this.target;
        // Checked before anything is cleared, so a second call fails at once instead of touching
        // fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_lease_base = null;
        target.iv_throw_lease = null;
        target.tv_throw_date = null;
        target.stv_remind_time = null;
        target.view_invoice = null;
        target.view_remark = null;
        target.stv_upload_contract = null;
        target.ll_housemate = null;
        target.iv_image_add = null;
        target.tv_photo_count = null;

        // The listeners are removed so the views no longer hold a reference to the fragment.
        viewUploadContract.setOnClickListener(null);
        viewUploadContract = null;
        viewImageAdd.setOnClickListener(null);
        viewImageAdd = null;
    }
}
