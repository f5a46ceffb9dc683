/*
 * Binds batch bill-to-account results into an expandable list, where view type 0 is a group header
 * and types 1 to 3 share one row layout and one rendering path. Header rows show the house name
 * and a badge holding the number of child entries. Row rendering branches on isTenant, which is
 * fixed at construction: tenant rows take their title from the data type and bill flags, and owner
 * rows take it from the customer name. Each row first resets its shared views to defaults, and
 * later branches override them. A check link on every row opens an acknowledge-only dialog whose
 * text depends on the last-bill flag and on isTenant.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BatchToAccountInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.BadgeView;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.util.List;

public class BillBatchToAccountResultAdapter<T> extends ExpendAdapter {

    /**
     * Chooses between the tenant and owner rendering paths and dialog texts; it is set only in the
     * constructor.
     */
    private boolean isTenant;

    public BillBatchToAccountResultAdapter(Context context, List<BatchToAccountInfo> datas, boolean isTenant) {
        super(context, datas);
        this.mContext = context;
        this.isTenant = isTenant;
        // Type 0 inflates the group layout, and types 1, 2 and 3 inflate the same row layout and
        // are bound by the same case in convert.
        addItemType(0, R.layout.item_bill_group);
        addItemType(1, R.layout.item_bill_batch_toaccount);
        addItemType(2, R.layout.item_bill_batch_toaccount);
        addItemType(3, R.layout.item_bill_batch_toaccount);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);
        // Headers and rows are both cast to BatchToAccountInfo, so every item handed to the base
        // adapter must be of that type.
        BatchToAccountInfo data = (BatchToAccountInfo) item;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_group_name, data.getHouseName());
                BadgeView badge = (BadgeView) helper.getView(R.id.tv_num);
                badge.setCircleColor(CommonUtils.getColor(R.color.window_bg));
                // The badge shows how many children the group holds, so three children show 3.
                badge.setText(data.getChildren().size());
                badge.setTextColor(CommonUtils.getColor(R.color.text_color2));
                break;
            case 2:
            case 3:
            case 1:
                // These defaults (category tag hidden, money shown, check link hidden, empty hint
                // in the normal colour) give every row the same starting state before the branches
                // below change parts of it.
                helper.setVisible(R.id.tv_item_category, false);
                helper.setVisible(R.id.tv_item_money, true);
                helper.setVisible(R.id.tv_check, false);
                helper.setTextColor(R.id.tv_item_hint, R.color.text_color17);
                helper.setText(R.id.tv_item_hint, "");

                // Builds the name as house, then "-room" when a room name exists, then "-customer"
                // for tenants when one exists; for example house A, room 101 and customer C give
                // "A-101-C", and with no room name this becomes "A-C".
                String name = data.getHouseName();
                if (!TextUtils.isEmpty(data.getRoomName())) {
                    name = name + "-" + data.getRoomName();
                }
                if (isTenant) {
                    if (!TextUtils.isEmpty(data.getCustomerName())) {
                        name = name + "-" + data.getCustomerName();
                    }
                    // For tenants, dataType picks the title: 0 is a rent bill, 1 arrears, 2
                    // another fee category, 3 deposit and 4 earnest money; any other value leaves
                    // the title unset.
                    switch (data.getDataType()) {
                        case 0:
                            // A billIndex of 2 gets a fixed settlement-bill title, and any other
                            // value gets the rent day followed by a bill suffix.
                            if (data.getBillIndex() == 2) {
                                helper.setText(R.id.tv_title, "清算账单");
                            } else {
                                helper.setText(R.id.tv_title, data.getRentDay() + " 账单");
                            }
                            ShapeTextView tvCategory = (ShapeTextView) helper.getView(R.id.tv_item_category);
                            // The category tag hides only when the category string is empty and
                            // the category is 2, so an empty string with category 0 still shows an
                            // empty tag.
                            tvCategory.setVisibility(StringUtils.isEmpty(data.getBillCategoryStr()) && data.getBillCategory() == 2 ? View.GONE : View.VISIBLE);
                            tvCategory.setText(data.getBillCategoryStr());
                            // Category 0 uses one fill colour and every other category uses the
                            // second.
                            tvCategory.setSolidColor(data.getBillCategory() == 0 ? R.color.text_color18 : R.color.text_color19);

                            // Last bills and bills that are not a whole next period replace the
                            // amount with the check link; a last bill's hint shows the lease end
                            // date in the highlight colour, and any other bill's hint shows its
                            // rent period from begin to end.
                            if (data.getLastBill() == 1 || data.getWholeNextBill() == 0) {
                                if (data.getLastBill() == 1) {
                                    helper.setText(R.id.tv_item_hint, "到期日:" + data.getLeaseEndDate());
                                    helper.setTextColor(R.id.tv_item_hint, R.color.text_color3);
                                } else {
                                    helper.setText(R.id.tv_item_hint, "账单周期:" + data.getRentBeginDate() + " ~ " + data.getRentEndDate());
                                }
                                helper.setVisible(R.id.tv_item_money, false);
                                helper.setVisible(R.id.tv_check, true);
                            }
                            // This runs after the hint above, so a status of 0 replaces any date
                            // hint with the error message while keeping whatever hint colour was
                            // set.
                            if (data.getStatus() == 0) {
                                helper.setText(R.id.tv_item_hint, data.getErrMsg());
                            }

                            // For the same last or partial-period rows, the title set above is
                            // replaced by the composed name; each category branch writes that same
                            // name.
                            if (data.getLastBill() == 1 || data.getWholeNextBill() == 0) {
                                int billCategory = data.getBillCategory();
                                if (billCategory == 0) {
                                    helper.setText(R.id.tv_title, name);
                                } else if (billCategory == 1) {
                                    helper.setText(R.id.tv_title, name);
                                } else {
                                    helper.setText(R.id.tv_title, name);
                                }
                            }
                            break;
                        case 1:
                            helper.setText(R.id.tv_title, "欠款 " + data.getRentDay());
                            break;
                        case 2:
                            // Categories 0 and 1 get an "other" prefix on the category string,
                            // while 2 and above show the category string followed by the rent day.
                            if (data.getBillCategory() < 2) {
                                helper.setText(R.id.tv_title, "其他" + data.getBillCategoryStr());
                            } else {
                                helper.setText(R.id.tv_title, data.getBillCategoryStr() + " " + data.getRentDay());
                            }
                            break;
                        case 3:
                            helper.setText(R.id.tv_title, "押金 " + data.getRentDay());
                            break;
                        case 4:
                            helper.setText(R.id.tv_title, "定金");
                            break;
                    }
                    // The amount text is written for every tenant row, including rows where the
                    // amount view was hidden above.
                    helper.setText(R.id.tv_item_money, StringUtils.double2Str(data.getTotalMoney()));
                    helper.setText(R.id.tv_item_name, name);
                    // The name line shows only when lastBill is 0 and wholeNextBill is 1; with 0
                    // or 1 flag values these are the rows whose title was not replaced by the
                    // name.
                    helper.setVisible(R.id.tv_item_name, (data.getLastBill() == 0 && data.getWholeNextBill() == 1));
                } else {
                    helper.setText(R.id.tv_title, data.getCustomerName());
                    helper.setText(R.id.tv_item_money, StringUtils.double2Str(data.getTotalMoney()));
                    helper.setText(R.id.tv_item_name, name);
                    // For owners, a last bill shows the lease end date in the highlight colour and
                    // swaps the amount for the check link.
                    if (data.getLastBill() == 1) {
                        helper.setText(R.id.tv_item_hint, "到期日:" + data.getLeaseEndDate());
                        helper.setTextColor(R.id.tv_item_hint, R.color.text_color3);
                        helper.setVisible(R.id.tv_item_money, false);
                        helper.setVisible(R.id.tv_check, true);
                    }
                    // A failed owner row (status 0) shows the error message and shows the amount
                    // again, so a failed last bill displays both the amount and the check link.
                    if (data.getStatus() == 0) {
                        helper.setText(R.id.tv_item_hint, data.getErrMsg());
                        helper.setVisible(R.id.tv_item_money, true);
                        helper.setText(R.id.tv_item_money, StringUtils.double2Str(data.getTotalMoney()));
                    }
                }
                // The click handler is attached on every bind, even while the check link is
                // hidden, and it captures this row's data.
                helper.setOnClickListener(R.id.tv_check, v -> {
                    // The dialog defaults to the whole-bill text, which is replaced only for last
                    // bills: tenants get one of two texts depending on whether billCategory is 1,
                    // and owners get a fixed pair.
                    String title = CommonUtils.getString(R.string.text_dlg_title2);
                    String content = CommonUtils.getString(R.string.text_dlg_whole_bill_content);
                    if (data.getLastBill() == 1) {
                        if (isTenant) {
                            title = CommonUtils.getString(data.getBillCategory() == 1 ? R.string.text_dlg_last_customer_bill_title2 : R.string.text_dlg_last_customer_bill_title);
                            content = CommonUtils.getString(data.getBillCategory() == 1 ? R.string.text_dlg_last_bill_content2 : R.string.text_dlg_last_bill_content);
                        } else {
                            title = CommonUtils.getString(R.string.text_dlg_last_bill_title);
                            content = CommonUtils.getString(R.string.text_dlg_last_bill_content_owner);
                        }
                    }
                    // The dialog is built from the context given to the constructor and has only
                    // an acknowledge button, with no callback.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                            .title(title)
                            .content(content)
                            .positiveText(R.string.text_know);
                    builder.show();
                });
                break;
        }
    }
}
