/*
 * Lets the user edit the payment details of a ToAccountInfo passed in through the fragment
 * arguments: pay date, pay path, remark and voucher images. onCreate reads the info, requests the
 * receipt path list and shows a loading state. The list arrives later as RxBus event 103, which
 * picks the starting path, fills the dialog choices and hides the loading state. initView fills
 * the views from the info, and getInfo writes the edited values back into that info object. Image
 * list changes arrive as event 535 and replace the contents of the images list in place.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToAccountEditFragment extends BaseFragment {

    private CustomSingleItem csi_pay_date;
    private CustomSingleItem csi_pay_path;
    private ImageView iv_image_add;
    private ShapeTextView tv_photo_count;
    private RemarkView view_remark;
    private ToAccountInfo info;

    /**
     * Currently chosen path id and name. They are seeded from the info in onCreate, resolved
     * against the loaded list in acceptRxBus and updated by the path dialog; getInfo reads back
     * only the id, while the name it stores comes from the pay path view text.
     */
    int receiptPathId;
    String receiptPathName;
    List<ReceiptPathInfo> receiptPathList;

    /**
     * Takes the index chosen in the type dialog and copies that entry's id and name. The index
     * lines up because items is filled from receiptPathList in the same order.
     */
    DialogUtils.CallBack<Integer> receipt_type_callBack = new DialogUtils.CallBack<Integer>() {
        @Override
        public void callBack(Integer data) {
            receiptPathId = receiptPathList.get(data).getReceiptPathId();
            receiptPathName =receiptPathList.get(data).getReceiptPathName();
        }
    };

    /**
     * Dialog labels for the pay path. The array stays empty until event 103 is handled, so path
     * clicks before then do nothing.
     */
    String[] items = new String[0];

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops repeated clicks in quick succession, so a dialog or the photo screen is not
            // opened twice.
            if (ToolUtils.isFastClick())return;
            switch (v.getId()){
                case R.id.csi_pay_date:
                    DialogUtils.ShowDateDialog(mContext,csi_pay_date.getRightView(),R.string.text_pay_date,0,null,null);
                    break;
                case R.id.csi_pay_path:
                    if(items.length==0){
                        return;
                    }
                    DialogUtils.ShowTypeDialog(mContext,R.string.text_pay_path,items,csi_pay_path.getRightView(),receipt_type_callBack);
                    break;
                case R.id.iv_image_add:
                    actionImageAdd();
                    break;
            }
        }
    };

    /**
     * Stores the info under the key "ToAccountInfo", which onCreate reads back.
     */
    public static ToAccountEditFragment newInstance(ToAccountInfo info) {
        ToAccountEditFragment fragment = new ToAccountEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ToAccountInfo", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is seeded or requested and info stays null, while initView and
        // getInfo both read info, so the fragment is meant to be built through newInstance.
        if (getArguments() != null) {
            info = (ToAccountInfo) getArguments().getSerializable("ToAccountInfo");
            receiptPathId =info.getPayPathId();
            receiptPathName =info.getPayPathName();
            // The path list comes back later as event 103; the loading state shown next is hidden
            // only when that event is handled.
            CommonApiUtils.getReceiptPath(mContext);
            showLoading();
        }
    }

    /**
     * Copies the current view state into the info read in onCreate and returns that same object.
     * The path name is taken from the view text rather than from receiptPathName.
     */
    public ToAccountInfo getInfo() {
        info.setPayData(csi_pay_date.getRightString());
        info.setPayPathId(receiptPathId);
        info.setPayPathName(csi_pay_path.getRightString());
        info.setPayRemark(view_remark.getRemark());
        info.setPayVoucher(images);
        return info;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_to_account_edit;
    }

    @Override
    protected void initView() {
        csi_pay_date = (CustomSingleItem) getView().findViewById(R.id.csi_pay_date);
        csi_pay_path = (CustomSingleItem) getView().findViewById(R.id.csi_pay_path);
        view_remark = (RemarkView) getView().findViewById(R.id.view_remark);
        tv_photo_count = (ShapeTextView) getView().findViewById(R.id.tv_photo_count);
        iv_image_add = (ImageView) getView().findViewById(R.id.iv_image_add);

        // An empty stored date falls back to the string from CalendarUtils.getDateStrByFormat.
        csi_pay_date.setRightText(TextUtils.isEmpty(info.getPayData())? CalendarUtils.getDateStrByFormat():info.getPayData());
        if(!TextUtils.isEmpty(info.getPayRemark())){
            view_remark.setRemark(info.getPayRemark());
        }
        // A null voucher list is replaced by an empty one, so later clear, addAll and bundle calls
        // always get a list.
        images = info.getPayVoucher();
        if(images==null){
            images = new ArrayList<>();
        }
        PictureUtils.showImages(mContext,images,tv_photo_count,iv_image_add);
        csi_pay_date.setOnClickListener(onClickListener);
        csi_pay_path.setOnClickListener(onClickListener);
        iv_image_add.setOnClickListener(onClickListener);
    }

    private void actionImageAdd(){
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images",(Serializable)images);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Images behind the photo count and add button. initView points it at the info's voucher list,
     * and imageChange changes its contents without reassigning it.
     */
    private List<ImageInfo> images = new ArrayList<>();

    /**
     * Clears and refills the existing list instead of assigning a new one, then redraws the count
     * and the add button.
     */
    private void imageChange(List<ImageInfo> imageInfos){
        images.clear();
        images.addAll(imageInfos);
        PictureUtils.showImages(mContext,images,tv_photo_count,iv_image_add);
    }

    /**
     * Resets only the remark and the images; the date and pay path keep their current values.
     */
    public void clean() {
        view_remark.setRemark("");
        imageChange(new ArrayList<ImageInfo>());
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // receipt path list loaded
            case 103:
                this.receiptPathList = (List<ReceiptPathInfo>) event.getRxBusData();
                items = new String[this.receiptPathList.size()];
                // When neither the info nor a selection gave a name, the last name stored for
                // expense or income entries is used, chosen by info.isExpend().
                if(TextUtils.isEmpty(receiptPathName)){
                    receiptPathName = Config.getLastReceiptPathName(info.isExpend()?"_expend":"_income");
                }
                // Matches by name to find the id. For example, with paths A (id 5) and B (id 7)
                // and a remembered name B, receiptPathId becomes 7.
                for (ReceiptPathInfo info: receiptPathList) {
                    if(info.getReceiptPathName().equals(receiptPathName)){
                        receiptPathId = info.getReceiptPathId();
                        break;
                    }
                }
                // If no name matched and the info gave no id, the first path becomes the default;
                // with the list above that is A, id 5.
                if(receiptPathId==0){
                    receiptPathId =receiptPathList.get(0).getReceiptPathId();
                    receiptPathName =receiptPathList.get(0).getReceiptPathName();
                }
                csi_pay_path.setRightText(receiptPathName);
                // Fills the dialog labels in list order so that a chosen index maps back to the
                // same receiptPathList entry.
                for (int i = 0; i < receiptPathList.size(); i++) {
                    items[i] = receiptPathList.get(i).getReceiptPathName();
                }
                hideLoading();
                break;
            // selected images changed
            case 535:
                this.imageChange((List<ImageInfo>) event.getRxBusData());
                break;
            default:
                break;
        }
    }
}
