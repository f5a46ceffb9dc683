/*
 * Attaches OwnerInfoEditFragment's two text inputs, add-photo image, photo count and contract row
 * to the views in its layout, and detaches them on unbind. Each lookup requires the view to exist
 * with the stated type, or binding fails.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

public class OwnerInfoEditFragment_ViewBinding implements Unbinder {
  private OwnerInfoEditFragment target;

  public OwnerInfoEditFragment_ViewBinding(OwnerInfoEditFragment target, View source) {
    this.target = target;

    target.et_owner_name = Utils.findRequiredViewAsType(source, R.id.et_owner_name, "field 'et_owner_name'", CleanEditText.class);
    target.et_owner_phone = Utils.findRequiredViewAsType(source, R.id.et_owner_phone, "field 'et_owner_phone'", CleanEditText.class);
    target.iv_image_add = Utils.findRequiredViewAsType(source, R.id.iv_image_add, "field 'iv_image_add'", ImageView.class);
    target.tv_photo_count = Utils.findRequiredViewAsType(source, R.id.tv_photo_count, "field 'tv_photo_count'", ShapeTextView.class);
    target.stv_upload_contract = Utils.findRequiredViewAsType(source, R.id.stv_upload_contract, "field 'stv_upload_contract'", SuperTextView.class);
  }

  @Override
  public void unbind() {
    OwnerInfoEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes a repeated unbind throw; every bound field is then cleared so
    // the fragment keeps no view references.
    this.target = null;

    target.et_owner_name = null;
    target.et_owner_phone = null;
    target.iv_image_add = null;
    target.tv_photo_count = null;
    target.stv_upload_contract = null;
  }
}
