/*
 * Shows an editable list of room equipment rows, each with a name, an "X" count label and a
 * wrapping group of editable price fields. setEquipments binds a caller's list and builds one row
 * per entry. The add button fetches equipment from the API, shows it in a dialog and appends the
 * items the dialog returns to both the list and the rows. Rows and price fields change the bound
 * list and each equipment's price list as the user edits. getEquipments reads the final count and
 * prices back from the price fields on screen, so the returned values come from the views, not
 * from the lists.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class RoomEquipmentsEditView extends LinearLayout {
    private Context mContext;

    private LinearLayout ll_equipments;
    private TextView tv_add_equipment;

    /**
     * The list passed to setEquipments, held by reference, so picks added and rows deleted here
     * also change the caller's list. It stays null until setEquipments runs, which keeps the add
     * button inert.
     */
    List<RoomEquipment> configItems;

    public RoomEquipmentsEditView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RoomEquipmentsEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_room_equipments_edit, this, true);
        ll_equipments = (LinearLayout) findViewById(R.id.ll_equipments);
        tv_add_equipment = (TextView) findViewById(R.id.tv_add_equipment);

        // The click does nothing until setEquipments has bound a list, because the dialog callback
        // appends to configItems.
        tv_add_equipment.setOnClickListener(v -> {
            if (configItems == null) {
                return;
            }
            CommonApiUtils.getEquipments(mContext,equipmentApiCb);
        });
    }

    /**
     * Opens the selection dialog with the fetched list and the current items; nothing opens when
     * the fetch returns null.
     */
    CommonApiUtils.CallBack equipmentApiCb = data -> {
        if (data != null) {
            DialogUtils.showConfigItems(mContext, R.string.text_furniture_config, (List) data, configItems, this.equipmentCb);
        }
    };

    /**
     * Appends every picked equipment to configItems and adds a row for each, so the list and the
     * rows stay in the same order.
     */
    DialogUtils.CallBack equipmentCb = data -> {
        List<RoomEquipment> equipments = (List<RoomEquipment>) data;
        configItems.addAll(equipments);
        for (RoomEquipment equipment : equipments) {
            ll_equipments.addView(addEquipment(equipment));
        }

    };

    /**
     * A null argument becomes a fresh empty list. Earlier rows are removed before rebuilding, so
     * repeated calls don't stack rows.
     */
    public void setEquipments(List<RoomEquipment> equipments) {
        if (equipments == null) {
            equipments = new ArrayList<>();
        }
        configItems = equipments;
        ll_equipments.removeAllViews();
        for (RoomEquipment equipment : configItems) {
            ll_equipments.addView(addEquipment(equipment));
        }
    }

    public void hideAddEquipment(){
        tv_add_equipment.setVisibility(GONE);
    }

    /**
     * Tags the row with its equipment so getEquipments can recover it. Wires the add-price and
     * delete buttons to both the row and the equipment's price list.
     */
    private View addEquipment(RoomEquipment equipment) {
        View configItemView = LayoutInflater.from(mContext).inflate(R.layout.item_room_equipment, null);
        configItemView.setTag(equipment);
        LinearLayout ll_room_config_item = configItemView.findViewById(R.id.ll_content);
        TextView tv_config_item_name = (TextView) configItemView.findViewById(R.id.tv_config_item_name);
        TextView tv_config_item_num = (TextView) configItemView.findViewById(R.id.tv_config_item_num);
        TextView tv_config_item_delete = configItemView.findViewById(R.id.tv_config_item_delete);
        FlexboxLayout fl_price = configItemView.findViewById(R.id.fbly_price);
        TextView tv_add_price= configItemView.findViewById(R.id.tv_add_price);
        tv_config_item_name.setText(equipment.getEquipmentName());

        List<Double> price = equipment.getPrice();

        // createPriceView reads this enabled flag to decide whether each price field is editable
        // with a delete icon.
        tv_add_price.setVisibility(VISIBLE);
        fl_price.setEnabled(true);
        // A new price starts at 0.0 and is added both to the list and as a field. createPriceView
        // then refreshes the count, so a row with two prices shows "X3".
        tv_add_price.setOnClickListener(v -> {
            Double d = 0.0;
            price.add(d);
            createPriceView(price, d, fl_price, ll_room_config_item, tv_config_item_num, tv_config_item_delete);
        });


        // Deleting drops both the row and its equipment from configItems, so neither getEquipments
        // nor the caller's list still holds it.
        tv_config_item_delete.setOnClickListener(v -> {
            ll_equipments.removeView(configItemView);
            configItems.remove(equipment);

        });

        // Adds one field per stored price, in list order.
        for (int i = 0; i < price.size(); i++) {
            createPriceView(price, equipment.getPrice().get(i), fl_price, ll_room_config_item, tv_config_item_num, tv_config_item_delete);

        }

        tv_config_item_num.setText("X" +price.size());
        return configItemView;
    }


    /**
     * Inflates one price field showing d and adds it to the row's price group. In editable mode,
     * its delete icon removes this field and the matching value from price. When it is the last
     * price, the icon instead calls ItemDeleteUtils.startMove with the row content and delete
     * button, so the icon never removes the last field. The "X" label is refreshed after each
     * change.
     */
    private void createPriceView(List<Double> price, Double d, FlexboxLayout fl_price, LinearLayout ll_room_config_item, TextView tv_config_item_num, TextView tv_config_item_delete) {
        View priceView = LayoutInflater.from(mContext).inflate(R.layout.item_config_item_price, null);

        DecimalLimit2EditText et_price = (DecimalLimit2EditText) priceView.findViewById(R.id.et_price);
        ImageView iv_price_del = (ImageView) priceView.findViewById(R.id.iv_price_del);
        TextView tv_yuan = (TextView) priceView.findViewById(R.id.tv_line);

        et_price.setText(StringUtils.double2Str(d));
        if (fl_price.isEnabled()) {
            iv_price_del.setVisibility(VISIBLE);
            tv_yuan.setVisibility(VISIBLE);
            et_price.setEtEnabled(true);
            iv_price_del.setOnClickListener(v -> {
                if (price.size() == 1) {
                    ItemDeleteUtils.startMove(ll_room_config_item, tv_config_item_delete);
                } else {
                    fl_price.removeView(priceView);
                    // List.remove(Object) drops the first entry equal to d; the count label
                    // follows only the list size.
                    price.remove(d);
                }
                tv_config_item_num.setText("X" + price.size());
            });

        } else {
            iv_price_del.setVisibility(GONE);
            tv_yuan.setVisibility(GONE);
            et_price.setEtEnabled(false);
        }
        fl_price.addView(priceView);
        tv_config_item_num.setText("X" + price.size());
    }

    /**
     * Walks the rows in screen order. It sets each tagged equipment's count to its number of price
     * fields and its prices to the values read from those fields, then returns those same objects.
     * A row with fields 10, 25.5 and 0 gives count 3 and prices [10.0, 25.5, 0.0].
     */
    public List<RoomEquipment> getEquipments() {
        int childCount = ll_equipments.getChildCount();
        List<RoomEquipment> equipments = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            LinearLayout ll_room_config_item= (LinearLayout) ll_equipments.getChildAt(i);
            RoomEquipment equipment = (RoomEquipment) ll_room_config_item.getTag();
            FlexboxLayout fl_price = ll_room_config_item.findViewById(R.id.fbly_price);
            equipment.setCount(fl_price.getChildCount());
            equipment.setPrice(getPrices(fl_price));
            equipments.add(equipment);
        }
        return equipments;
    }

    /**
     * Each child of the price group is a price field layout whose et_price yields the number; the
     * order matches the fields on screen.
     */
    private List<Double> getPrices(FlexboxLayout fl_price) {
        List<Double> prices = new ArrayList<>();
        int count = fl_price.getChildCount();
        for (int j = 0; j < count; j++) {
            FrameLayout flLayoutView = (FrameLayout) fl_price.getChildAt(j);
            DecimalLimit2EditText et_price = (DecimalLimit2EditText) flLayoutView.findViewById(R.id.et_price);
            prices.add(et_price.getDouble());
        }
        return prices;
    }

}
