/*
 * Builds a form for one person: in contact mode it collects a name and phone, and otherwise a
 * two-way toggle switches between a co-resident (ID number, front and back card photos, scan
 * button) and a contact (remark). onCreateView reads isContact and the starting CustomerCardInfo
 * from the arguments, and initView fills the views from that record. Later inputs flow back into
 * the same record: photos uploaded on a worker thread, ID card scans, and picked phone contacts
 * arrive through onActivityResult and RxBus events. A host calls checkData and then getInfo to
 * collect the edited record, and can call setSubscribe to mute event handling.
 */
package com.dravolio.enterprise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.lease.AddressListActivity;
import com.dravolio.enterprise.activity.lease.CardInfoVerifyActivity;
import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.other.PicSelResultCallback;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.glide.GlideEngine;
import com.dravolio.enterprise.widgets.phoneContact.ContactModel;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.dravolio.enterprise.widgets.viewbigimage.ViewBigImageActivity;
import com.dravolio.enterprise.widgets.wxyt.WanXiangUtil;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加同住人和联系人
 */
public class PeopleAddFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.ll_house_mate)
    public LinearLayout ll_house_mate;

    @BindView(R.id.tv_house_mate)
    public TextView tv_house_mate;

    @BindView(R.id.tv_house_contact)
    public TextView tv_house_contact;

    @BindView(R.id.tv_name)
    public TextView tv_name;

    @BindView(R.id.et_tenant_name)
    public CleanEditText et_tenant_name;

    @BindView(R.id.et_tenant_phone)
    public CleanEditText et_tenant_phone;

    @BindView(R.id.et_idcard)
    public CleanEditText et_idcard;

    @BindView(R.id.iv_card_front)
    public ImageView iv_card_front;

    @BindView(R.id.iv_card_behind)
    public ImageView iv_card_behind;

    @BindView(R.id.tv_scan)
    public TextView tv_scan;

    @BindView(R.id.tv_select_tenants)
    public TextView tv_select_tenants;

    @BindView(R.id.ll_remark)
    public LinearLayout ll_remark;

    @BindView(R.id.ll_idcard)
    public LinearLayout ll_idcard;

    @BindView(R.id.ll_card_img)
    public LinearLayout ll_card_img;

    @BindView(R.id.et_remark)
    public EditText et_remark;

    /**
     * Fields handed to ToolUtils.checkData; initView adds the name field in both modes and the
     * phone field only in contact mode.
     */
    private List<TextView> views = new ArrayList<>();
    private List<String> images = new ArrayList<>();

    /**
     * Index into peoples, where 0 is tv_house_mate and 1 is tv_house_contact; setUIChange calls
     * peoples.get with it, so it must stay 0 or 1.
     */
    private int peopleIndex;//0同住人；1联系人
    private List<View> peoples;

    /**
     * Also decides the customer type written by getInfo, where contact mode always yields 1.
     */
    private boolean isContact;//租户和联系人共用界面
    /**
     * The one record that every edit is written into and that getInfo returns. setCustomerCardInfo
     * tolerates null, but the card-image click handlers, delImage, checkBigImage, acceptRxBus and
     * getInfo dereference it directly, so they need a non-null record.
     */
    private CustomerCardInfo customerCardInfo;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_peopel_add;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Both values are read before super creates the view, because initView branches on
        // isContact and renders customerCardInfo; getArguments() must be non-null here.
        customerCardInfo = (CustomerCardInfo) getArguments().getSerializable("cardInfo");
        isContact = getArguments().getBoolean("isContact");
        return super.onCreateView(inflater, viewGroup, bundle);
    }

    @Override
    protected void initView() {
        // In contact mode the title is shown and the co-resident/contact toggle is removed.
        // INVISIBLE, unlike GONE, keeps the title's space in the layout when it is hidden.
        tv_title.setVisibility(isContact ? View.VISIBLE : View.INVISIBLE);
        ll_house_mate.setVisibility(isContact ? View.GONE : View.VISIBLE);
        tv_name.setText(isContact ? R.string.text_customer_name : R.string.text_name);

        tv_scan.setOnClickListener(onClickListener);
        tv_select_tenants.setOnClickListener(onClickListener);
        iv_card_front.setOnClickListener(onClickListener);
        iv_card_behind.setOnClickListener(onClickListener);
        tv_house_mate.setOnClickListener(onClickListener);
        tv_house_contact.setOnClickListener(onClickListener);

        // The list order must match peopleIndex: position 0 is the co-resident tab and position 1
        // is the contact tab.
        peoples = new ArrayList<>();
        peoples.add(tv_house_mate);
        peoples.add(tv_house_contact);

        et_tenant_name.setHint(isContact ? R.string.text_tenant_name_hint1 : R.string.text_tenant_name_hint);
        et_idcard.setHint(isContact ? R.string.text_tenant_idcard_hint : R.string.text_tenant_idcard_hint1);

        // The record is rendered before setUIChange because setCustomerCardInfo derives
        // peopleIndex from the customer type, which decides the selected tab.
        setCustomerCardInfo();

        setUIChange();
        views.add(et_tenant_name);

        if (isContact)
            views.add(et_tenant_phone);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies name, phone and ID number into the fields and loads both card images with their
     * placeholders. It then derives the tab: contact mode or type 0 gives index 0, and any other
     * type gives 1 (for example type 2 outside contact mode gives 1). It does not call
     * setUIChange, so later callers only refresh the fields and images.
     */
    private void setCustomerCardInfo() {
        if (customerCardInfo != null) {
            et_tenant_name.setText(customerCardInfo.getCustomerName());
            et_tenant_phone.setText(customerCardInfo.getTel());
            et_idcard.setText(customerCardInfo.getCardNo());
            BitmapUtils.setNormalGlideImage(mContext, customerCardInfo.getFrontUrl(), iv_card_front, R.drawable.ic_card_front);
            BitmapUtils.setNormalGlideImage(mContext, customerCardInfo.getBackUrl(), iv_card_behind, R.drawable.ic_card_behind);
            peopleIndex = isContact || customerCardInfo.getCustomerType() == 0 ? 0 : 1;
        }
    }

    /**
     * type is 0 for camera, 1 for gallery and 2 for ID scan, and only 2 changes the dialog
     * wording. If both permissions are already held, the action runs at once. Otherwise only a
     * dialog result of 0 leads to the runtime request, and the action runs only when every
     * permission was granted; a partial grant does nothing.
     */
    private void checkStoragePermission(final int type) {
        if (XXPermissions.isGranted(mContext, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)) {
            execOpen(type);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", type == 2 ? "安居通需要使用相机和相册权限，以便快速读取身份证信息" :
                    "安居通需要使用相机和相册权限,以便上传身份证图片", presult -> {
                if ((int) presult == 0) {
                    XXPermissions.with(mContext).permission(Permission.CAMERA).permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    if (allGranted) {
                                        execOpen(type);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Values other than 0, 1 and 2 are ignored.
     */
    private void execOpen(final int type) {
        switch (type) {
            case 0:
                openCamera();
                break;
            case 1:
                openGallery();
                break;
            case 2:
                actionScan();
                break;
        }
    }

    /**
     * The camera and gallery pickers both hand their result to execPics.
     */
    private void openCamera() {
        PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).forResult(new PicSelResultCallback() {
            @Override
            public void onResult(ArrayList<LocalMedia> localMedia) {
                execPics(localMedia);
            }
        });
    }

    /**
     * Single selection mode means execPics only needs the first item.
     */
    private void openGallery() {
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE).forResult(new PicSelResultCallback() {
            @Override
            public void onResult(ArrayList<LocalMedia> localMedia) {
                execPics(localMedia);
            }
        });
    }

    /**
     * Shared between execPics and acceptRxBus: it holds the local path first and is read for its
     * uploaded URL when event 529 arrives.
     */
    ImageInfo image;
    private boolean isUpload;

    /**
     * Only the first picked item is used. isUpload is set before the upload thread starts, so the
     * 529 handler will accept the URL that comes back. The loading indicator stays up until that
     * handler hides it. Meanwhile the local file is previewed at once on the side chosen by
     * isFront, with corner value 10.
     */
    private void execPics(ArrayList<LocalMedia> localMedia) {
        isUpload = true;
        image = new ImageInfo();
        image.setPath(localMedia.get(0).getRealPath());
        showLoading(getActivity());
        WanXiangUtil util = new WanXiangUtil(mContext, null, image);
        new Thread(() -> {
            util.upLoad();
        }).start();

        if (isFront)
            BitmapUtils.showImageViewToCircle(mContext, image.getPath(), iv_card_front, R.drawable.ic_card_front, 10);
        else
            BitmapUtils.showImageViewToCircle(mContext, image.getPath(), iv_card_behind, R.drawable.ic_card_behind, 10);

    }

    /**
     * Request code 0 is the one onActivityResult checks for a scan result.
     */
    private void actionScan() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Dispatches all clicks wired in initView; the card-image cases set isFront before opening the
     * dialog so later callbacks know which side to act on.
     */
    private View.OnClickListener onClickListener = v -> {
        int id = v.getId();
        // The default option list is used when the side has no stored URL. Once a URL is present,
        // pic_idcard_select is shown instead, and photoSelectCb maps the chosen index: 0 camera, 1
        // gallery, 2 enlarge, 3 delete.
        int cardPic = R.array.pic_select;
        switch (id) {
            case R.id.iv_card_front:
                isFront = true;
                DialogUtils.ShowTypeDialog(getActivity(), !TextUtils.isEmpty(customerCardInfo.getFrontUrl()) ?
                        R.array.pic_idcard_select : cardPic, 0, null, this.photoSelectCb);
                break;
            case R.id.iv_card_behind:
                isFront = false;
                DialogUtils.ShowTypeDialog(getActivity(), !TextUtils.isEmpty(customerCardInfo.getBackUrl()) ?
                        R.array.pic_idcard_select : cardPic, 0, null, this.photoSelectCb);
                break;
            case R.id.tv_select_tenants:
                checkContactsPermission();
                break;
            case R.id.tv_house_mate:
                // Switching tabs only changes which sections are visible; text already entered in
                // hidden fields stays in place and is still read by getInfo.
                peopleIndex = 0;
                setUIChange();
                break;
            case R.id.tv_house_contact:
                peopleIndex = 1;
                setUIChange();
                break;
            case R.id.tv_scan:
                checkStoragePermission(2);
                break;
        }
    };

    /**
     * Same flow as checkStoragePermission but for contacts: the picker opens directly if
     * permission is held, otherwise only after a dialog result of 0 and a full grant.
     */
    private void checkContactsPermission() {
        if (XXPermissions.isGranted(mContext, Permission.READ_CONTACTS)) {
            startActivity(AddressListActivity.class);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "安居通需要使用通讯录权限快速添加租客信息", presult -> {
                if ((int) presult == 0) {
                    XXPermissions.with(mContext).permission(Permission.READ_CONTACTS)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    if (allGranted)
                                        startActivity(AddressListActivity.class);
                                }
                            });
                }
            });
        }
    }

    /**
     * Clears every tab's selected state before selecting one, so exactly one tab looks active.
     * Index 0 shows the ID number, card images and scan button; index 1 shows only the remark.
     */
    private void setUIChange() {
        for (int i = 0; i < peoples.size(); i++) {
            peoples.get(i).setSelected(false);
        }
        peoples.get(peopleIndex).setSelected(true);
        ll_remark.setVisibility(peopleIndex == 1 ? View.VISIBLE : View.GONE);
        ll_idcard.setVisibility(peopleIndex == 0 ? View.VISIBLE : View.GONE);
        ll_card_img.setVisibility(peopleIndex == 0 ? View.VISIBLE : View.GONE);
        tv_scan.setVisibility(peopleIndex == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Set by the card-image clicks and read by execPics, checkBigImage, delImage and the 529
     * handler to choose the front or back.
     */
    private boolean isFront;
    /**
     * Indexes 0 and 1 are passed unchanged as the type for checkStoragePermission, where they mean
     * camera and gallery.
     */
    DialogUtils.CallBack photoSelectCb = (presult) -> {
        switch ((int) presult) {
            case 0:
            case 1:
                checkStoragePermission((int) presult);
                break;
            case 2:
                checkBigImage();
                break;
            case 3:
                delImage();
                break;
        }
    };

    /**
     * Shows the stored URL of the current side; after delImage that URL is an empty string.
     */
    private void checkBigImage() {
        String url = isFront ? customerCardInfo.getFrontUrl() : customerCardInfo.getBackUrl();
        Intent intent = new Intent(getActivity(), ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", url);
        startActivity(intent);
    }

    /**
     * Clearing the URL to "" and re-rendering makes the image loader fall back to the placeholder;
     * the re-render also re-derives peopleIndex from the customer type.
     */
    private void delImage() {
        if (isFront)
            customerCardInfo.setFrontUrl("");
        else
            customerCardInfo.setBackUrl("");
        setCustomerCardInfo();
    }

    /**
     * When false, acceptRxBus still calls super but ignores every key handled here.
     */
    private boolean isSubscribe = true;

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        if (!isSubscribe)
            return;

        // Key 536 merges scanned name, ID number and front URL into the record. It sets the type
        // to 0 on the co-resident tab or 2 on the contact tab, so the re-render keeps the same
        // peopleIndex (2 maps back to 1).
        switch (rxBusEvent.getRxBusKey()) {
            case 536:
                CustomerCardInfo cardInfo = (CustomerCardInfo) rxBusEvent.getRxBusData();
                customerCardInfo.setCustomerName(cardInfo.getCustomerName());
                customerCardInfo.setCardNo(cardInfo.getCardNo());
                // The phone is taken from the field first because setCustomerCardInfo overwrites
                // the field from the record.
                customerCardInfo.setTel(StringUtils.getViewStr(et_tenant_phone));
                customerCardInfo.setFrontUrl(cardInfo.getFrontUrl());
                customerCardInfo.setCustomerType(peopleIndex == 0 ? 0 : 2);
                setCustomerCardInfo();
                break;
            case 529:
                // The URL is applied only if this fragment started an upload, and the flag is
                // cleared so a repeated event cannot overwrite it. The side is taken from isFront
                // when the event arrives.
                if (isUpload) {
                    hideLoading();
                    if (isFront)
                        customerCardInfo.setFrontUrl(image.getUrl());
                    else
                        customerCardInfo.setBackUrl(image.getUrl());
                    isUpload = false;
                }
                break;
            case 801:
                // A picked contact fills the name and phone fields only; the record itself changes
                // when getInfo runs.
                ContactModel model = (ContactModel) rxBusEvent.getRxBusData();
                et_tenant_name.setText(model.getContactName());
                et_tenant_phone.setText(model.getPhoneNumber());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            CustomerCardInfo info = new CustomerCardInfo();
            info.setCustomerName(data.getStringExtra("name"));
            info.setCardNo(data.getStringExtra("num"));
            Intent intent = new Intent(mContext, CardInfoVerifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            intent.putExtra("picPath", data.getStringExtra("imgPath"));
            startActivity(intent);
        }
    }

    /**
     * Delegates to ToolUtils with the list built in initView, so which fields are checked depends
     * on the mode.
     */
    public boolean checkData() {
        return ToolUtils.checkData(views);
    }

    /**
     * Customer type: contact mode gives 1, the co-resident tab gives 0, the contact tab gives 2.
     * The same instance is mutated with the current field texts and returned, so repeated calls
     * keep updating one object.
     */
    public CustomerCardInfo getInfo() {
        customerCardInfo.setCustomerType(isContact ? 1 : peopleIndex == 0 ? 0 : 2);
        customerCardInfo.setCustomerName(et_tenant_name.getText().toString());
        customerCardInfo.setTel(et_tenant_phone.getText().toString());
        customerCardInfo.setCardNo(et_idcard.getText().toString());
        customerCardInfo.setRemark(et_remark.getText().toString());
        return customerCardInfo;
    }

    /**
     * Lets a host turn RxBus handling off and on for this form.
     */
    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }
}
