/*
 * Bottom-sheet popup with three lease actions whose labels and visibility come from showOperation,
 * based on a LeaseInfo and permission codes. The invite entry also serves as unbind, depending on
 * the lease's getWxBind flag. Call showOperation before isEnabled, since isEnabled reads the
 * visibility that showOperation sets. The sheet slides in from the bottom and out again.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.LeaseInfo;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class LeaseMorePopup extends BasePopViewCustom {

    private TextView tv_ec_sign, tv_invite_bind;
    private TextView tv_delete;

    public LeaseMorePopup(Context context) {
        super(context);
        setContentView(R.layout.view_lease_more);
        initView();
    }

    public void initView() {
        tv_ec_sign = findViewById(R.id.tv_ec_sign);
        tv_invite_bind = findViewById(R.id.tv_invite_bind);
        tv_delete = findViewById(R.id.tv_delete);

        tv_ec_sign.setOnClickListener(this);
        tv_invite_bind.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
    }

    public void showOperation(LeaseInfo info) {
        // A flag of 0 gives the label 邀请绑定; any other value gives 解绑.
        tv_invite_bind.setText(info.getWxBind() == 0 ? "邀请绑定" : "解绑");
        // Shown for flag 0 with code 49, or for flag 1 with code 58. For example, flag 1 without
        // code 58 hides it.
        tv_invite_bind.setVisibility((AuthorityUtils.checkPermissions(
                49) && info.getWxBind() == 0)
                || (AuthorityUtils.checkPermissions(
                58)) && info.getWxBind() == 1 ? View.VISIBLE : View.GONE);
        tv_ec_sign.setVisibility(AuthorityUtils.checkPermissions(257) ? View.VISIBLE : View.GONE);
        // Delete also requires the lease's getCanDel value to be 1.
        tv_delete.setVisibility(AuthorityUtils.checkPermissions(52) && info.getCanDel() == 1 ? View.VISIBLE : View.GONE);
    }

    public boolean isEnabled() {
        // Only the invite and e-sign entries are checked; tv_delete's visibility does not affect
        // the result.
        return tv_invite_bind.getVisibility() == View.VISIBLE || tv_ec_sign.getVisibility() == View.VISIBLE;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides up from the bottom on show and, below, back down on dismiss.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }
}
