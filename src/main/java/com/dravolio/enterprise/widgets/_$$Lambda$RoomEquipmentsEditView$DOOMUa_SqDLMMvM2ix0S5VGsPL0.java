/*
 * Click listener built with a RoomEquipmentsEditView, a list, a FlexboxLayout, a LinearLayout and
 * two TextViews. On each click it passes these, together with the clicked view, to that edit
 * view's _lambda$addEquipment$3$RoomEquipmentsEditView method.
 */
package com.dravolio.enterprise.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public final class _$$Lambda$RoomEquipmentsEditView$DOOMUa_SqDLMMvM2ix0S5VGsPL0 implements View.OnClickListener {
    /**
     * The fields follow the constructor's argument order, which is also the order in which onClick
     * forwards them.
     */
    public final RoomEquipmentsEditView f$0;
    public final List f$1;
    public final FlexboxLayout f$2;
    public final LinearLayout f$3;
    public final TextView f$4;
    public final TextView f$5;

    public _$$Lambda$RoomEquipmentsEditView$DOOMUa_SqDLMMvM2ix0S5VGsPL0(RoomEquipmentsEditView roomEquipmentsEditView, List list, FlexboxLayout flexboxLayout, LinearLayout linearLayout, TextView textView, TextView textView2) {
        this.f$0 = roomEquipmentsEditView;
        this.f$1 = list;
        this.f$2 = flexboxLayout;
        this.f$3 = linearLayout;
        this.f$4 = textView;
        this.f$5 = textView2;
    }

    @Override
    public final void onClick(View view) {
        this.f$0._lambda$addEquipment$3$RoomEquipmentsEditView(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
    }
}
