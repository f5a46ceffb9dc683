/*
 * Edits one room passed in as a serialized GetRoomInfo and saves it through RoomApi. onCreate
 * fills the form from that object, and roomUpdate later writes the form values back into the same
 * object, sends it, posts it as RxBus event 308 and closes. Choices made elsewhere come back
 * through callbacks and RxBus events: the layout list arrives as event 107 and is picked through
 * roomTypeCb, the payment cycle through paymentPeriodsCb, and photo edits as event 535. Rent and
 * deposit edits return as events keyed by the fields' own ids, which keep the per-period hint, the
 * deposit and depositNum in step.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.NewbieGuideManager;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the room being edited plus working values (layout, payment cycle, images) that roomUpdate
 * copies into it only when saving.
 */
public class RoomInfoEditActivity extends BaseActivity {

    private View rootView;
    private Context mContext;

    //相关信息
    private GetRoomInfo roomInfo;

    //房屋相关信息
    private List<RoomLayoutInfo> houseTypeBeanList;
    private ScrollView sl_content;

    private TextView tv_house_name;
    private TextView tv_floor;
    private TextView tv_prefixed;

    private EditText tv_room_name;
    private TextView tv_suffix;
    private ImageView iv_image_add;
    private ShapeTextView tv_photo_count;

    private TextView tv_room_type;
    private DecimalLimit2EditText tv_room_area;

    private TextView tv_payment_periods;
    private TextView tv_unit_label;
    private TextView tv_rent_hint;
    private DecimalLimit2EditText et_rent;
    private DecimalLimit2EditText et_deposit;

    private RemarkView view_remark;
    /**
     * rentNum and depositNum multiply the rent, for the per-period hint and for the deposit;
     * depositNum 0 means the deposit no longer follows the rent and is left as typed.
     */
    private int rentNum = 1;
    private int depositNum = 1;
    /**
     * Defaults to 2, the same value used when the room's stored settlementUnit is 0.
     */
    private int settlementUnit = 2;
    private String[] houseTypes;
    /**
     * Starts as the room's own layout id; roomUpdate compares it with the stored id to tell
     * whether a different layout was picked.
     */
    private int layoutId;
    private int bedRoom;
    private int livingroom;

    List<TextView> views;
    private List<ImageInfo> images;
    /**
     * The image list as read back at load time, which getResImages compares against the current
     * images.
     */
    private List<ImageInfo> copyImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_room_info_edit, null);
        setContentLayout(rootView);
        // Without the "roomInfo" extra the screen closes before initView, which reads every field
        // from that object.
        roomInfo = (GetRoomInfo) getIntent().getSerializableExtra("roomInfo");
        if (roomInfo == null) {
            finish();
            return;
        }
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_room_update);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        roomUpdate();
    }

    private void initView() {
        sl_content = findViewById(R.id.sl_content);
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_floor = findViewById(R.id.tv_floor);
        tv_prefixed = findViewById(R.id.tv_prefixed);
        tv_suffix = findViewById(R.id.tv_suffix);

        tv_room_name = findViewById(R.id.tv_room_name);
        iv_image_add = findViewById(R.id.iv_image_add);
        tv_photo_count = findViewById(R.id.tv_photo_count);
        tv_room_type = findViewById(R.id.tv_room_type);
        tv_room_area = findViewById(R.id.tv_room_area);
        et_rent = findViewById(R.id.et_rent);
        et_deposit = findViewById(R.id.et_deposit);
        tv_payment_periods = findViewById(R.id.tv_payment_periods);
        tv_unit_label = findViewById(R.id.tv_unit_label);
        tv_rent_hint = findViewById(R.id.tv_rent_hint);
        view_remark = findViewById(R.id.view_remark);
        tv_house_name.setText(roomInfo.getHouseName());
        tv_floor.setText(roomInfo.getFloorName());
        tv_prefixed.setText(roomInfo.getPrefixed());

        tv_room_name.setText(roomInfo.getRoomName());
        tv_suffix.setText(roomInfo.getSuffix());
        tv_room_type.setText(roomInfo.getLayoutName());
        tv_room_area.setText(StringUtils.double2Str(roomInfo.getArea()));
        layoutId = roomInfo.getLayoutId();

        images = roomInfo.getImages();
        // images is written through BeanUtils under "CustomerImages" and read back as copyImages,
        // giving getResImages the load-time list to compare with after event 535 rewrites images
        // in place.
        BeanUtils.saveObject(mContext, (Serializable) images, "CustomerImages");
        copyImages = (List<ImageInfo>) BeanUtils.readObject(mContext, "CustomerImages");
        setImage();
        rentNum = roomInfo.getRentNum();
        depositNum = roomInfo.getDepositNum();
        // A stored settlementUnit of 0 is shown and saved as 2.
        settlementUnit = roomInfo.getSettlementUnit() == 0 ? 2 : roomInfo.getSettlementUnit();
        tv_payment_periods.setText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));

        et_rent.setText(roomInfo.getRent() + "");
        et_deposit.setText(roomInfo.getDeposit() + "");
        // Each listener is built with its field's id, matching the acceptRxBus cases keyed by
        // R.id.et_rent and R.id.et_deposit.
        et_rent.addTextChangedListener(new EditChangedUtils(et_rent.getId()));
        et_deposit.addTextChangedListener(new EditChangedUtils(et_deposit.getId()));
        tv_unit_label.setText(RoomUtils.getRentUnit(settlementUnit));
        // Per-period amount is rent × rentNum, e.g. rent 1200 with rentNum 3 shows 3600.
        tv_rent_hint.setText("(每期" + StringUtils.double2Str(roomInfo.getRent() * rentNum) + ")");
        view_remark.setRemark(roomInfo.getRemark());
    }

    private void showGuide() {
        if (Config.getUserInfo().getTrial() == 1) {
            if (NewbieGuideManager.isNeverShowed(1002)) {
                NewbieGuideManager newbieGuideManager = new NewbieGuideManager(this, 1002);
                newbieGuideManager.show();
            }
        }
    }

    private void setImage() {
        PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
    }


    /**
     * Runs after the rent text changes or a new cycle is chosen. For example, rent 1000, rentNum 3
     * and depositNum 2 give 3000 in the hint and a deposit of 2000; with depositNum 0 only the
     * hint changes.
     */
    private void changeMoney() {
        double rent = et_rent.getDouble();
        tv_rent_hint.setText("(每期" + StringUtils.double2Str(rentNum * rent) + ")");
        if (depositNum == 0) {
            return;
        }
        et_deposit.setText(StringUtils.double2Str((rent * depositNum)));
    }

    /**
     * Runs after the deposit text changes. Example: rent 1000, depositNum 2, deposit typed as
     * 1500; 1500 differs from 2000, so depositNum becomes 0 and later rent edits no longer
     * overwrite the deposit. A deposit written by changeMoney matches the product, so it leaves
     * depositNum as it is.
     */
    private void changeDeposit() {
        double rent = et_rent.getDouble();
        double deposit = et_deposit.getDouble();
        // Both sides are compared as shown text, so rounding in the shown deposit is not a
        // mismatch.
        if (!StringUtils.double2Str(deposit).equals(StringUtils.double2Str(rent * depositNum))) {
            depositNum = 0;
            tv_payment_periods.setText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        }

    }

    /**
     * Writes every form value into roomInfo before the request, so roomInfo already holds the
     * edits even if the request does not succeed. The loading indicator is hidden only in the
     * success handler shown here.
     */
    private void roomUpdate() {
        showLoading();
        roomInfo.setRoomName(StringUtils.getViewStr(tv_room_name));
        roomInfo.setArea(tv_room_area.getDouble());
        // bedRoom and livingroom are only set by roomTypeCb. If no new layout was picked, the
        // room's stored values are kept.
        if (layoutId != roomInfo.getLayoutId()) {
            roomInfo.setBedroom(bedRoom);
            roomInfo.setLivingroom(livingroom);
        }
        roomInfo.setLayoutId(layoutId);
        // Sends the image list built by getResImages rather than the current images list.
        roomInfo.setImages(getResImages());

        roomInfo.setRent(et_rent.getDouble());
        roomInfo.setDeposit(et_deposit.getDouble());
        roomInfo.setRentNum(rentNum);
        roomInfo.setDepositNum(depositNum);
        roomInfo.setSettlementUnit(settlementUnit);

        roomInfo.setRemark(view_remark.getRemark());
        RoomApi.getInstance().updateRoomInfo(roomInfo).compose(RxSchedulers.io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S("修改成功");
                        // Posts the updated roomInfo object itself as event 308 before closing.
                        RxBus.getDefault().post(new RxBusEvent<>(308, roomInfo));
                        finish();
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Taps arriving too quickly after the previous one are ignored.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            //房间布局类型
            case R.id.ll_room_type:
                // The layouts return as RxBus event 107, whose handler builds the names and opens
                // the picker.
                CommonApiUtils.getRoomLayout(mContext);
                break;
            case R.id.iv_image_add:
                Intent intent = new Intent(mContext, PhotoListActivity.class);
                Bundle bundle = new Bundle();
                // The photo list screen receives the room's images; the edited list comes back to
                // this screen as event 535.
                bundle.putSerializable("images", (Serializable) roomInfo.getImages());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_rent_payment_periods:
                // The dialog hands an int[] of rentNum, depositNum and settlementUnit to
                // paymentPeriodsCb.
                DialogUtils.ShowPaymentPeriods(mContext, R.string.text_rent_periods, tv_payment_periods, rentNum, depositNum, settlementUnit, false, paymentPeriodsCb);

                break;
        }
    }

    /**
     * Unpacks the array in the order rentNum, depositNum, settlementUnit, updates the unit label,
     * then changeMoney refreshes the hint and, unless depositNum is 0, the deposit.
     */
    DialogUtils.CallBack paymentPeriodsCb = (o) -> {
        int[] ints = (int[]) o;
        rentNum = ints[0];
        depositNum = ints[1];
        settlementUnit = ints[2];
        tv_unit_label.setText(RoomUtils.getRentUnit(settlementUnit));
        changeMoney();
    };

    /*选择 房间类型*/
    DialogUtils.CallBack roomTypeCb = (o) -> {
        // The index refers to houseTypeBeanList from the last event 107, in the same order as the
        // houseTypes names shown in the dialog.
        int index = (int) o;
        layoutId = houseTypeBeanList.get(index).getLayoutId();
        bedRoom = houseTypeBeanList.get(index).getBedroom();
        livingroom = houseTypeBeanList.get(index).getLivingroom();
    };


    /**
     * Collects images with id 0, then the load-time copies whose id no longer appears among the
     * current images. Example: loaded ids 5 and 7, user removes 7 and adds one new image, so
     * images is [5, new]; resList goes [new], then [new, 5, 7], then 5 is dropped, returning [new,
     * 7].
     */
    private List<ImageInfo> getResImages() {
        List<ImageInfo> resList = new ArrayList<>();
        for (ImageInfo image : images) {
            if (image.getImageId() == 0) {
                resList.add(image);
            }
        }
        // If nothing was read back, only the images with id 0 are returned.
        if (copyImages != null) {
            resList.addAll(copyImages);
            for (ImageInfo image1 : copyImages) {
                for (ImageInfo image : images) {
                    if (image.getImageId() == image1.getImageId()) {
                        //相同的不上传
                        resList.remove(image1);
                    }
                }
            }
        }
        return resList;
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        int rxBusKey = rxBusEvent.getRxBusKey();
        switch (rxBusKey) {
            //房间布局类型
            case 107:
                // Event 107 carries the room layout list requested from the ll_room_type click.
                hideLoading();
                houseTypeBeanList = (List<RoomLayoutInfo>) rxBusEvent.getRxBusData();
                // houseTypes holds the layout names in list order so the picked index maps back
                // into houseTypeBeanList.
                houseTypes = new String[houseTypeBeanList.size()];
                for (int i = 0; i < houseTypeBeanList.size(); i++) {
                    houseTypes[i] = houseTypeBeanList.get(i).getLayoutName();
                }
                DialogUtils.ShowTypeDialog(mContext, R.string.text_room_type, houseTypes, tv_room_type, roomTypeCb);
                break;
            case 535:
                // images is cleared and refilled rather than replaced, so copyImages keeps the
                // load-time list for getResImages.
                List<ImageInfo> list = (List<ImageInfo>) rxBusEvent.getRxBusData();
                images.clear();
                images.addAll(list);
                setImage();
                break;
            // These two cases use view ids as event keys and arrive after the text of the matching
            // field changes.
            case R.id.et_rent:
                changeMoney();
                break;
            case R.id.et_deposit:
                changeDeposit();
                break;
            // Event 108 only ends the loading state.
            case 108:
                hideLoading();
                break;
        }


    }
}
