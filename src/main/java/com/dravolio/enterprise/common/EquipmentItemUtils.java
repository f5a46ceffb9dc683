/*
 * Builds the views for room equipment items and reads the user's choices back from them. Item
 * views carry their data in the view tag. createSingleItem tags a view with the equipment name,
 * which removeView matches on. addConfigItemSelector and showEquipmentItem tag a view with the
 * RoomEquipment itself, which getEquipment casts back. createPriceText makes the price boxes, and
 * getResEquipments compares an old and a new equipment list, marking each change as an update, an
 * addition or a deletion.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class EquipmentItemUtils {
    /**
     * Single-method callback; the helpers here pass the tapped RoomEquipment through it.
     */
    public interface CallBack<T> {
        void callBack(T t);
    }

    /**
     * 创建设备数据项
     */
    public static void createEquipments(Context context, FlexboxLayout flexboxLayout, List<RoomEquipment> data, CallBack callBack) {
        // Clears the old items first, so a repeated call replaces the items instead of appending;
        // a null or empty list hides the layout.
        flexboxLayout.removeAllViews();
        if (data == null || data.size() <= 0) {
            flexboxLayout.setVisibility(View.GONE);
        } else {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (RoomEquipment roomEquipment : data) {
                flexboxLayout.addView(createSingleItem(context, roomEquipment, callBack));
            }
        }
    }

    /**
     * 创建单项
     */
    public static View createSingleItem(Context context, RoomEquipment temp, CallBack callBack) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied, and
        // the FlexboxLayout gives the view default params when it is added.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_lease_contract_room_item, null);
        ShapeTextView name = itemView.findViewById(R.id.stv_name);
        ImageView iv_del = itemView.findViewById(R.id.iv_del);
        itemView.setTag(temp.getEquipmentName());
        name.setText(temp.getEquipmentName());

        // The delete icon hands the same RoomEquipment back to the caller, who decides whether to
        // call removeView; callBack must be non-null.
        iv_del.setOnClickListener(v -> {
            callBack.callBack(temp);
        });
        return itemView;
    }

    /**
     * 删除指定Name的项
     */
    public static void removeView(FlexboxLayout flexboxLayout, String equipmentName) {
        // Matches on the name tag set by createSingleItem; every child needs a non-null tag, or
        // toString throws.
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            View childAt = flexboxLayout.getChildAt(i);
            if (childAt.getTag().toString().equals(equipmentName)) {
                flexboxLayout.removeView(childAt);
            }
        }
    }

    /**
     * 创建配置项item selector
     */
    public static View addConfigItemSelector(Context context, RoomEquipment equipment) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_room_equipment_selector, null);
        // The equipment object itself is the tag, and getEquipment reads it back.
        itemView.setTag(equipment);
        AppCompatCheckBox cb_check = itemView.findViewById(R.id.cb_check);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        ShapeTextView stv_count = itemView.findViewById(R.id.stv_count);
        LinearLayout ll_price = itemView.findViewById(R.id.ll_price);
        tv_name.setText(equipment.getEquipmentName());
        stv_count.setText(equipment.getCount() + "");
        ll_price.removeAllViews();
        // Adds one price box per entry in getPrice(), drawn in the secondary colour; the price
        // list must be non-null.
        for (int i = 0; i < equipment.getPrice().size(); i++) {
            ll_price.addView(createPriceText(context, equipment.getPrice().get(i), R.color.text_color2));
        }

        // The checkbox switches text colours and records the checked state on the equipment.
        cb_check.setOnCheckedChangeListener((compoundButton, b) -> {
            // Because the state is written into the tagged object, getEquipment can collect the
            // selection without touching the checkbox.
            equipment.setChecked(b);
            tv_name.setTextColor(CommonUtils.getColor(b ? R.color.text_color1 : R.color.text_color2));
            stv_count.setTextColor(CommonUtils.getColor(b ? R.color.text_color1 : R.color.text_color2));
        });

        return itemView;
    }

    /**
     * 显示配置项
     */
    public static View showEquipmentItem(Context context, RoomEquipment equipment) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_room_equipment_lease_detail, null);
        itemView.setTag(equipment);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_count = itemView.findViewById(R.id.tv_count);
        LinearLayout ll_price = itemView.findViewById(R.id.ll_price);
        tv_name.setText(equipment.getEquipmentName());
        tv_count.setText(equipment.getCountStr());
        ll_price.removeAllViews();
        for (int i = 0; i < equipment.getPrice().size(); i++) {
            ll_price.addView(createPriceText(context, equipment.getPrice().get(i), R.color.text_color1));
        }

        return itemView;
    }

    /**
     * Converts dp sizes to pixels: a minimum width of 60, padding of 4 on every side, a left
     * margin of 10, and top and bottom margins of 2. The params are LinearLayout params, so the
     * view is meant for a LinearLayout such as ll_price.
     */
    public static TextView createPriceText(Context context, double price, int color) {
        ShapeTextView priceView = new ShapeTextView(context);
        priceView.setGravity(Gravity.CENTER);
        priceView.setText(StringUtils.double2Str(price));
        priceView.setTextSize(12);
        priceView.setTextColor(CommonUtils.getColor(color));
        priceView.setCornersRadius(1);
        priceView.setStrokeColor(R.color.line_color);
        priceView.setMinWidth(ScreenUtils.dip2px(context, 60));
        int pd = ScreenUtils.dip2px(context, 4);
        ViewCompat.setPaddingRelative(priceView, pd, pd, pd, pd);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int pd_middle = ScreenUtils.dip2px(context, 10);
        int pd_bottom = ScreenUtils.dip2px(context, 2);
        linearParams.setMargins(pd_middle, pd_bottom, 0, pd_bottom);
        priceView.setLayoutParams(linearParams);
        return priceView;
    }

    public static List<RoomEquipment> getEquipment(LinearLayoutCompat ll_equipment) {
        final int childCount = ll_equipment.getChildCount();
        List<RoomEquipment> ids = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            // Assumes every child is a LinearLayout tagged with a RoomEquipment; any other child
            // makes the cast throw ClassCastException. The list holds the tagged objects
            // themselves.
            LinearLayout childAt = (LinearLayout) ll_equipment.getChildAt(i);
            RoomEquipment equipment = (RoomEquipment) childAt.getTag();
            if (equipment.isChecked()) {
                ids.add(equipment);
            }
        }
        return ids;
    }

    /**
     * 设备返回结果
     */
    public static List<RoomEquipment> getResEquipments(List<RoomEquipment> newequipments, List<RoomEquipment> oldequipments) {
        // Matches equipment by name and returns the updates first, then the additions, then the
        // deletions. For example, old [A with count 1, B] and new [A with count 2, C] give A upd,
        // C add, B del. The status is set on the input objects themselves.
        List<RoomEquipment> resList = new ArrayList<>();
        //获取修改操作
        for (RoomEquipment old : oldequipments) {
            for (RoomEquipment newEquipment : newequipments) {
                if (old.getEquipmentName().equals(newEquipment.getEquipmentName())) {
                    // A name match with equal total and count adds nothing; duplicate names in
                    // either list can produce more than one upd entry for the same name.
                    if (newEquipment.getTotal() != old.getTotal() || old.getCount() != newEquipment.getCount()) {
                        newEquipment.setStatus("upd");
                        resList.add(newEquipment);
                    }
                }
            }
        }
        //获取新增操作
        List<String> oName = new ArrayList<>();
        for (RoomEquipment old : oldequipments) {
            oName.add(old.getEquipmentName());
        }
        for (RoomEquipment newEquipment : newequipments) {
            if (!oName.contains(newEquipment.getEquipmentName())) {
                newEquipment.setStatus("add");
                resList.add(newEquipment);
            }
        }
        //获取删除操作
        List<String> nName = new ArrayList<>();
        for (RoomEquipment newEquipment : newequipments) {
            nName.add(newEquipment.getEquipmentName());
        }
        for (RoomEquipment old : oldequipments) {
            if (!nName.contains(old.getEquipmentName())) {
                old.setStatus("del");
                resList.add(old);
            }
        }
        return resList;
    }
}
