/*
 * Builds row and price-chip views for room equipment, and reads fee and equipment choices back
 * from the rows inside a LinearLayoutCompat. Rows carry their model object as the view tag:
 * showEquipmentItem sets it on equipment rows, and the two readers cast each child's tag back to
 * FeeInfo or RoomEquipment, so a child without such a tag fails the cast. getFeeItemSelector also
 * writes each row's edited values into the tagged object before filtering.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingUtils {

    public static View showEquipmentItem(Context context, RoomEquipment equipment, boolean isRent) {
        // isRent picks the larger detail layout, otherwise the small one. Inflating with a null
        // parent means the root's layout_ attributes from the XML are ignored.
        View view = null;
        if (isRent) {
            view = LayoutInflater.from(context).inflate(R.layout.item_room_equipment_lease_detail, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_room_equipment_lease_detail_small, null);
        }
        // Keeping the equipment in the tag lets getEquipment recover it later from the row alone.
        view.setTag(equipment);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvCount = view.findViewById(R.id.tv_count);
        FlexboxLayout llPrice = view.findViewById(R.id.ll_price);

        tvName.setText(equipment.getEquipmentName());
        tvCount.setText(equipment.getCountStr());
        // Clearing first leaves exactly one chip per price, in list order.
        llPrice.removeAllViews();
        for (int i = 0; i < equipment.getPrice().size(); i++) {
            llPrice.addView(createPriceText(context, equipment.getPrice().get(i), R.color.text_color1));
        }

        return view;
    }


    public static TextView createPriceText(Context context, double price, int colorId) {
        // A ShapeTextView is created so that the corner radius and stroke below can be set through
        // casts; colorId is a resource id resolved by CommonUtils.getColor.
        TextView textView = new ShapeTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(StringUtils.double2Str(price));

        textView.setTextSize(12);
        textView.setTextColor(CommonUtils.getColor(colorId));
        ((ShapeTextView) textView).setCornersRadius(1);
        ((ShapeTextView) textView).setStrokeColor(R.color.line_color);

        // Sizes are given in dp and converted to pixels: at least 60 wide, 4 of padding on each
        // side, a left margin of 10 and 2 above and below. Chips in the flexbox row are therefore
        // spaced by their left margins only.
        textView.setMinWidth(ScreenUtils.dip2px(context, 60));
        int padding = ScreenUtils.dip2px(context, 4);
        ViewCompat.setPaddingRelative(textView, padding, padding, padding, padding);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = ScreenUtils.dip2px(context, 10);
        int marginTop = ScreenUtils.dip2px(context, 2);
        lp.setMargins(marginLeft, marginTop, 0, marginTop);
        textView.setLayoutParams(lp);
        return textView;

    }

    public static List<FeeInfo> getFeeItemSelector(LinearLayoutCompat feeLayout, boolean isRent) {
        int childCount = feeLayout.getChildCount();
        List<FeeInfo> items = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            LinearLayout layout = (LinearLayout) feeLayout.getChildAt(i);

            // Values are written into the tagged FeeInfo of every row, checked or not, but only
            // checked rows are returned.
            FeeInfo item = (FeeInfo) layout.getTag();
            if (item.getFeeType() == 2) {
                EditText et_count = (EditText) layout.findViewById(R.id.et_count);
                // Fee type 2 reads a deposit count that defaults to 1 when the field is empty;
                // text that is not an integer makes parseInt throw NumberFormatException. Its bill
                // category is left untouched.
                item.setDepositNum(StringUtils.isTextEmpty(et_count) ? 1 : Integer.parseInt(StringUtils.getViewStr(et_count)));
            } else {
                // Every other fee type starts from category 1 when isRent is set, else 0.
                item.setBillCategory(isRent ? 1 : 0);  //默认设置

                if (item.getFeeType() == 1) {
                    DecimalLimit2EditText et_begin = (DecimalLimit2EditText) layout.findViewById(R.id.et_begin_reading);
                    // Fee type 1 takes its starting reading from the field, or 0 when the field is
                    // empty.
                    if (StringUtils.isEmpty(et_begin.getText()))
                        item.setBeginAmount(0d);
                    else item.setBeginAmount(StringUtils.toDouble(et_begin.getText().toString()));
                } else {
                    if (isRent) { //其他费用按账单周期结算中否为准
                        SwitchCompat sc_rent = (SwitchCompat) layout.findViewById(R.id.sc_rent);
                        // On rent rows the switch overrides the default: checked gives 0,
                        // unchecked keeps 1.
                        item.setBillCategory(sc_rent.isChecked() ? 0 : 1);
                    }
                }
            }

            if (item.isChecked()) items.add(item);
        }
        return items;
    }


    public static List<RoomEquipment> getEquipment(LinearLayoutCompat layout) {
        List<RoomEquipment> items = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout ll_layout = (LinearLayout) layout.getChildAt(i);
            // Only the tags are read and no input fields are consulted, so the checked state must
            // already be set on each RoomEquipment.
            RoomEquipment equipment = (RoomEquipment) ll_layout.getTag();
            if (equipment.isChecked()) {
                items.add(equipment);
            }
        }
        return items;
    }


}
