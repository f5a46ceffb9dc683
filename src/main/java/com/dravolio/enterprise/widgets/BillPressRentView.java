/*
 * Shows a rent reminder panel with bill text and a five-column grid of contact options, and
 * reports every tap to one listener as an int code. pressRent fills the labels and builds a fresh
 * adapter, so the grid is empty until it is called. Grid taps send positions 0 to 4 in the order
 * the items are added, the template row sends -1 and the close text sends -2. getMsg reads the
 * labels back into one multi-line message.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.DescAdapter;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.ArrayList;
import java.util.List;

public class BillPressRentView extends LinearLayout {

    private Context mContext;
    private LinearLayout ll_template;
    private TextView tv_content_title;
    private TextView tv_room;
    private TextView tv_rent;
    private TextView tv_rent_day;
    private RecyclerView rv_content;
    private TextView tv_title;
    private TextView tv_close;

    private PressRentClickListener pressRentClickListener;
    /**
     * Holds the inflated result; with attachToRoot true, inflate returns this view itself.
     */
    View dialogView = null;

    public BillPressRentView(Context context) {
        super(context);

        this.mContext = context;
        initView();
    }

    public BillPressRentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initView();
    }

    private void initView() {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_press_rent, this, true);

        ll_template = findViewById(R.id.ll_template);
        tv_content_title = findViewById(R.id.tv_content_title);
        tv_room = findViewById(R.id.tv_room);
        tv_rent = findViewById(R.id.tv_rent);
        tv_rent_day = findViewById(R.id.tv_rent_day);
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        // Five columns with the five items added in pressRent puts them all in one row.
        rv_content.setLayoutManager(new GridLayoutManager(mContext, 5));
        tv_title = findViewById(R.id.tv_title);
        tv_close = findViewById(R.id.tv_close);

        ll_template.setOnClickListener(view -> {
            if (pressRentClickListener != null) {
                // Negative codes cannot clash with grid positions, which start at 0.
                pressRentClickListener.pressRentClick(-1);
            }
        });

        tv_close.setOnClickListener(view -> {
            if (pressRentClickListener != null) {
                pressRentClickListener.pressRentClick(-2);
            }
        });
    }

    public void pressRent(String title, String room, String rent, String rentDay) {
        tv_title.setText(R.string.text_press_rent);
        tv_content_title.setText(title);
        tv_room.setText(room);
        // Amount and rent day get fixed label prefixes, which getMsg then copies as they are.
        tv_rent.setText("账单金额:" + rent);
        tv_rent_day.setText("交租日:" + rentDay);

        List<KeyValueInfo> keyValueInfos = new ArrayList<>();
        keyValueInfos.add(new KeyValueInfo(R.drawable.ic_press_rent_flj, R.string.app_name));
        keyValueInfos.add(new KeyValueInfo(R.drawable.ic_press_rent_wx, R.string.text_wechat));
        keyValueInfos.add(new KeyValueInfo(R.drawable.ic_press_rent_sms, R.string.text_sms));
        keyValueInfos.add(new KeyValueInfo(R.drawable.ic_press_rent_phone, R.string.text_phone));
        keyValueInfos.add(new KeyValueInfo(R.drawable.ic_copy_phone, "复制"));
        // Each call makes a new adapter and item listener, replacing any earlier grid contents.
        DescAdapter pressRentAdapter = new DescAdapter(mContext, keyValueInfos);
        rv_content.setAdapter(pressRentAdapter);

        pressRentAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            if (pressRentClickListener != null) {
                pressRentClickListener.pressRentClick(position);
            }
        });
    }

    /**
     * Overwrites the title set by pressRent; getMsg picks up the new text.
     */
    public void setContent(String content) {
        tv_content_title.setText(content);
    }

    public String getMsg() {
        // Example: title T, room R, amount 100 and day 5 give four lines: T; then R, a hyphen and
        // a fixed suffix; then the prefixed amount; then the prefixed day.
        StringBuilder str = new StringBuilder();
        str.append(tv_content_title.getText().toString()).append("\n");
        str.append(tv_room.getText().toString()).append("-");
        str.append("租金");
        str.append("\n").append(tv_rent.getText().toString());
        str.append("\n").append(tv_rent_day.getText().toString());
        return str.toString();
    }

    /**
     * Replaces any earlier listener; taps made before one is set are dropped.
     */
    public void addPressRentClickListener(PressRentClickListener pressRentClickListener) {
        this.pressRentClickListener = pressRentClickListener;
    }

    public interface PressRentClickListener {
        public void pressRentClick(int position);
    }

}
