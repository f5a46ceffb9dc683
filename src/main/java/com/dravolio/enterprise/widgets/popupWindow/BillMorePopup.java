/*
 * Bottom sheet of per-bill actions, where each of eight entries is shown or hidden by the bill's
 * state and the user's permission codes. A caller passes a mode and a BillInfo to showOperation.
 * That method works out eight booleans, partly through showMerge, showFloor and
 * showBillToAccountCancel, and hands them in a fixed order to setBtnShow. isEnabled then reports
 * whether any entry ended up visible. The batch popup's constructor runs first, before this layout
 * is set. Taps reach the inherited handler, and the sheet slides in from the bottom and back out.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;

import java.util.List;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * 更多操作弹窗
 */
public class BillMorePopup extends BillBatchOpPopup {

    private TextView tv_bill_merge;//并单
    private TextView tv_guarantee_not;//保底不计租
    private TextView tv_print;//打印
    private TextView tv_look_lease;//查看合同
    private TextView tv_throw_lease;//甩合同
    private TextView tv_bill_del, tv_bill_revoke;//账单删除
    private TextView tv_revoke_checkout;// 作废结账

    public BillMorePopup(Context context) {
        // This runs the batch popup's constructor, which sets and binds that popup's layout,
        // before view_bill_more is set here.
        super(context);
        setContentView(R.layout.view_bill_more);
        initView();
    }

    /**
     * The eight fields filled here are read by setBtnShow and isEnabled, so those methods depend
     * on this having run from the constructor.
     */
    public void initView() {
        tv_bill_merge = findViewById(R.id.tv_bill_merge);
        tv_guarantee_not = findViewById(R.id.tv_guarantee_not);
        tv_print = findViewById(R.id.tv_print);
        tv_look_lease = findViewById(R.id.tv_look_lease);
        tv_throw_lease = findViewById(R.id.tv_throw_lease);
        tv_bill_revoke = findViewById(R.id.tv_bill_revoke);
        tv_bill_del = findViewById(R.id.tv_bill_del);
        tv_revoke_checkout = findViewById(R.id.tv_revoke_checkout);

        tv_bill_merge.setOnClickListener(this);
        tv_guarantee_not.setOnClickListener(this);
        tv_print.setOnClickListener(this);
        tv_look_lease.setOnClickListener(this);
        tv_throw_lease.setOnClickListener(this);
        tv_bill_revoke.setOnClickListener(this);
        tv_bill_del.setOnClickListener(this);
        tv_revoke_checkout.setOnClickListener(this);
    }

    /**
     * @param type  0 单个账单  1 多个账单
     * @param info  账单详情
     * @param scope 可扣费的费项列表
     */
    public void showOperation(int type, BillInfo info, List<FeeInfo> scope) {
        int finLeaseStatus = info.getLeaseStatus();
        switch (type) {
            case 0: {
                // Single bill with index 2: merge, throw-lease and revoke are hidden. Delete shows
                // with code 56 or 57, but only when to-account status is not 1 and lease status is
                // 0. Revoke checkout shows with code 56.
                if (info.getBillIndex() == 2) {
                    setBtnShow(false, showFloor(type, info, scope),
                            AuthorityUtils.checkPermissions(89),
                            AuthorityUtils.checkPermissions(49),
                            false, false,
                            (AuthorityUtils.checkPermissions(56) ||
                                    AuthorityUtils.checkPermissions(57)) &&
                                    (info.getToAccountStatus() != 1 &&
                                            info.getLeaseStatus() == 0),
                            AuthorityUtils.checkPermissions(56));
                } else {
                    // Other single bills: merge and the deduct entry follow their helpers, and
                    // throw-lease needs code 56 with lease status 0. Revoke shows only when
                    // showBillToAccountCancel holds.
                    setBtnShow(showMerge(info), showFloor(type, info, scope),
                            AuthorityUtils.checkPermissions(89),
                            AuthorityUtils.checkPermissions(49),
                            AuthorityUtils.checkPermissions(56) && finLeaseStatus == 0,
                            showBillToAccountCancel(info), false, false);
                }
            }
            break;

            // Mode 1 (several bills) never shows merge, deduct or revoke checkout. The other
            // entries follow the same rules as a single bill that is not index 2.
            case 1:
                setBtnShow(false, false, AuthorityUtils.checkPermissions(89), AuthorityUtils.checkPermissions(49),
                        AuthorityUtils.checkPermissions(56) && finLeaseStatus == 0,
                        showBillToAccountCancel(info),
                        false, false);
                break;

            // Mode 3 matches mode 1, except that delete shows when to-account status is 0. Any
            // type value without a case leaves visibility as the previous call set it.
            case 3:
                setBtnShow(false, false,
                        AuthorityUtils.checkPermissions(89),
                        AuthorityUtils.checkPermissions(49),
                        AuthorityUtils.checkPermissions(56) && finLeaseStatus == 0,
                        showBillToAccountCancel(info),
                        info.getToAccountStatus() == 0,
                        false);
                break;
        }
    }

    //是否显示 并单
    private boolean showMerge(BillInfo info) {
        // Needs the bill's merge flag to equal 1 and permission code 83.
        return info.getMergeBill() == 1 && AuthorityUtils.checkPermissions(83);
    }

    // 是否显示扣费
    private boolean showFloor(int type, BillInfo info, List<FeeInfo> scope) {
        // 判断该账单里是否有保证金
        List<FeeInfo> ablfeeArr = BillUtils.getFeeByType(info.getLeaseBillDetail(), 7);
        // bool becomes true when a fee id in scope equals the id of one of the bill's type-7 fees.
        // For example, scope ids {3, 5} and a type-7 fee with id 5 give true.
        boolean bool = false;
        if (scope != null && scope.size() > 0 && ablfeeArr.size() > 0) {
            for (FeeInfo fee : scope) {
                for (FeeInfo abl : ablfeeArr) {
                    if (fee.getFeeId() == abl.getFeeId()) {
                        bool = true;
                        break;
                    }
                }
            }
        }

        // Every condition must hold. The bracket passes for bill index 0 or 2, for a bill that
        // billIsNotSatisfyCycle reports false on, or when bool is true. A null or empty scope
        // always gives false.
        return scope != null && scope.size() > 0 &&
                type == 0 && //单个账单才可以扣费
                info.getArrearStatus() != 1 && //欠费账单 不可扣费
                info.getLeaseStatus() == 0 &&  //甩合同的账单 不可扣费
                (info.getBillIndex() == 0 ||
                        info.getBillIndex() == 2 ||
                        !BillUtils.billIsNotSatisfyCycle(info) || bool)  //当账单是本期时 或者 账单中有保证金类型的费项时 才能扣费
                && info.getToAccountStatus() != 1 //到账账单 不可扣费
                && AuthorityUtils.checkPermissions(83)
                && !info.isThrowALease();  // 已经甩过合同的账单不能再次扣费
    }

    // 是否展示到账取消
    private boolean showBillToAccountCancel(BillInfo info) {
        // Needs all three: lease status 0, to-account status 1 and permission code 90.
        return info.getLeaseStatus() == 0 &&
                info.getToAccountStatus() == 1 &&
                AuthorityUtils.checkPermissions(90);
    }

    // 显示操作
    private void setBtnShow(boolean billMergeSe, boolean GuaranteeNotSe,
                            boolean printSe, boolean lookLeaseSe,
                            boolean throwLeaseSe, boolean revokeSe,
                            boolean delSe, boolean revCheckOutSe) {
        // The arguments map in order to tv_bill_merge, tv_guarantee_not, tv_print, tv_look_lease,
        // tv_throw_lease, tv_bill_revoke, tv_bill_del and tv_revoke_checkout. GONE removes a row's
        // space instead of leaving a gap.
        tv_bill_merge.setVisibility(billMergeSe ? View.VISIBLE : View.GONE);
        tv_guarantee_not.setVisibility(GuaranteeNotSe ? View.VISIBLE : View.GONE);
        tv_print.setVisibility(printSe ? View.VISIBLE : View.GONE);
        tv_look_lease.setVisibility(lookLeaseSe ? View.VISIBLE : View.GONE);
        tv_throw_lease.setVisibility(throwLeaseSe ? View.VISIBLE : View.GONE);
        tv_bill_revoke.setVisibility(revokeSe ? View.VISIBLE : View.GONE);
        tv_bill_del.setVisibility(delSe ? View.VISIBLE : View.GONE);
        tv_revoke_checkout.setVisibility(revCheckOutSe ? View.VISIBLE : View.GONE);
    }

    public boolean isEnabled() {
        // Reads the visibility left by the last showOperation call and returns false only when all
        // eight are GONE. Before any call, it reflects the layout's defaults.
        return tv_bill_merge.getVisibility() == View.VISIBLE ||
                tv_guarantee_not.getVisibility() == View.VISIBLE ||
                tv_print.getVisibility() == View.VISIBLE ||
                tv_look_lease.getVisibility() == View.VISIBLE ||
                tv_throw_lease.getVisibility() == View.VISIBLE ||
                tv_bill_revoke.getVisibility() == View.VISIBLE ||
                tv_bill_del.getVisibility() == View.VISIBLE ||
                tv_revoke_checkout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides the sheet up from the bottom edge on show, using razerdp's AnimationHelper.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Mirror of the show animation: the sheet slides back down on dismiss.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }
}
