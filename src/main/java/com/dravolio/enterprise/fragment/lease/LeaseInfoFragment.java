/*
 * Shows a lease's general details: status and reminder lines, invoice, remark, the people on the
 * lease, photos, contract files and a key-value summary. Customer, cards, images and the lease
 * arrive as serializable arguments; setData stores them and draws each section, taking the file
 * list from the lease itself. Tapping a person opens their detail screen, tapping an ID-card image
 * opens it full size, and the photo and contract rows open list screens. Each list section clears
 * its container first, so setData can be called again to redraw.
 */
package com.dravolio.enterprise.fragment.lease;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.FileListActivity;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.lease.HousemateDetailActivity;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.CustomerInfo;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.InvoiceView;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.dravolio.enterprise.widgets.viewbigimage.ViewBigImageActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 租约详情批注和照片
 */
public class LeaseInfoFragment extends LazyLoadFragment {

    @BindView(R.id.ll_lease_base)
    public LinearLayout ll_lease_base;
    @BindView(R.id.iv_throw_lease)
    public ImageView iv_throw_lease;
    @BindView(R.id.tv_throw_date)
    public TextView tv_throw_date;
    @BindView(R.id.stv_remind_time)
    public SuperTextView stv_remind_time;
    @BindView(R.id.view_invoice)
    public InvoiceView view_invoice;
    @BindView(R.id.view_remark)
    public RemarkView view_remark;
    @BindView(R.id.stv_upload_contract)
    public SuperTextView stv_upload_contract;
    @BindView(R.id.ll_housemate)
    public LinearLayoutCompat ll_housemate;
    @BindView(R.id.iv_image_add)
    public ImageView iv_image_add;

    @BindView(R.id.tv_photo_count)
    public ShapeTextView tv_photo_count;
    /**
     * Starts as an empty card and is replaced by getContact with the first card whose customer
     * type is 1; if none matches, it keeps its earlier value.
     */
    private CustomerCardInfo contact = new CustomerCardInfo();

    private CustomerInfo customerInfo;
    private LeaseInfo leaseInfo;
    private List<CustomerCardInfo> customerCards;
    private List<ImageInfo> images;
    private List<FileInfo> files;
    int leaseId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All four arguments are read before the base view creation; files is not an argument and
        // is set in setData from leaseInfo.
        customerInfo = (CustomerInfo) getArguments().getSerializable("customerInfo");
        customerCards = (List<CustomerCardInfo>) getArguments().getSerializable("customerCards");
        images = (List<ImageInfo>) getArguments().getSerializable("images");
        leaseInfo = (LeaseInfo) getArguments().getSerializable("leaseInfo");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        setData(customerInfo,customerCards,images,leaseInfo);
    }

    public void setData(CustomerInfo customerInfo,List<CustomerCardInfo> customerCards,
                         List<ImageInfo> images,LeaseInfo leaseInfo){
        this.customerInfo = customerInfo;
        this.customerCards = customerCards;
        this.images = images;
        this.leaseInfo = leaseInfo;
        this.leaseId = leaseInfo.getLeaseId();
        // files must be set here before the contract row and actionPdfPre read its size.
        files = leaseInfo.getPdf();
        // Lease status 1 shows both the move-out icon and date; other values hide them, though the
        // date text is still set.
        iv_throw_lease.setVisibility(leaseInfo.getLeaseStatus() == 1?View.VISIBLE:View.GONE);
        tv_throw_date.setVisibility(leaseInfo.getLeaseStatus() == 1?View.VISIBLE:View.GONE);
        tv_throw_date.setText("退租日 " + leaseInfo.getThrowaLeaseDate());
        stv_remind_time.setVisibility(leaseInfo.getRemindStatus() == 1?View.VISIBLE:View.GONE);
        // Hour and minute are joined without padding, so 9 and 5 become "9:5", and that string is
        // passed to CalendarUtils with the pattern HH:mm.
        stv_remind_time.setRightString(getString(R.string.text_remind_time_tip,leaseInfo.getRemindDays(),
                CalendarUtils.getDateStrByFormat(leaseInfo.getRemindHour()+":"+leaseInfo.getRemindMinute(),"HH:mm") ));

        String invoiceStr = leaseInfo.getInvoiceStr();
        // An invoice flag of 0 hides the view; the invoice text is set either way.
        view_invoice.setVisibility(leaseInfo.getInvoice() == 0?View.GONE:View.VISIBLE);
        view_invoice.setInvoice(invoiceStr);
        view_remark.setRemark(leaseInfo.getRemark());

        // getContact runs before showHousemate but only sets the contact field; every card, the
        // contact's included, still gets its own row.
        getContact();
        // 租客
        showHousemate();

        // 照片
        setImage();

        // 合同
        stv_upload_contract.setRightString(files.size() == 0?"暂无合同文件":files.size() + "个文件");

        showLeaseBase();
    }

    /**
     * Puts the given text on the system clipboard as plain text and shows a short toast.
     */
    private void copyInvoice(String invoice){
        ClipboardManager mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", invoice);
        mClipboardManager.setPrimaryClip(mClipData);
        ToolUtils.Toast_S("复制成功！");
    }

    private void getContact(){
        // Stops at the first match, so with two type-1 cards only the earlier one is kept.
        for (CustomerCardInfo customerCard : customerCards) {
            if (customerCard.getCustomerType() == 1){
                contact = customerCard;
                break;
            }
        }
    }

    /**租客**/
    private void showHousemate(){
        ll_housemate.removeAllViews();
        for (CustomerCardInfo customerCard : customerCards) {
            addHousemateItem(customerCard);
        }
    }

    private void addHousemateItem(CustomerCardInfo cardInfo){
        // Inflated without a parent and added to ll_housemate only at the end, after all text and
        // listeners are set.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate_display,null);
        // The card is kept as the row's tag and read back by the content click listener.
        view.setTag(cardInfo);
        ConstraintLayout cl_content = (ConstraintLayout) view.findViewById(R.id.cl_content);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_tel = (TextView) view.findViewById(R.id.tv_tel);
        TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
        TextView tv_contract_flag = (TextView) view.findViewById(R.id.tv_contract_flag);
        ImageView iv_card_front = (ImageView) view.findViewById(R.id.iv_card_front);
        ImageView iv_card_behind = (ImageView) view.findViewById(R.id.iv_card_behind);

        tv_name.setText(cardInfo.getCustomerName());
        tv_tel.setText(LeaseUtils.formatPhone(cardInfo.getTel()));
        // Type 2 cards show the remark, with a placeholder when it is blank; other types show the
        // card number only when it is non-empty, otherwise the layout's own text stays.
        if (cardInfo.getCustomerType() == 2){
            tv_code.setText(TextUtils.isEmpty(cardInfo.getRemark())?"未填写其他信息":cardInfo.getRemark());
        }else {
            if (!TextUtils.isEmpty(cardInfo.getCardNo())){
                tv_code.setText(cardInfo.getCardNo());
            }
        }
        // ID-card images are hidden for type 2 and shown for every other type.
        iv_card_front.setVisibility(cardInfo.getCustomerType() == 2?View.GONE:View.VISIBLE);
        iv_card_behind.setVisibility(cardInfo.getCustomerType() == 2?View.GONE:View.VISIBLE);
        // The default label sits between the cases but covers only values other than 0 and 2, so
        // type 1 and any unknown type get the tenant label.
        switch (cardInfo.getCustomerType()){
            case 0:
                tv_contract_flag.setText("同住人");
                break;
            default:
                tv_contract_flag.setText("承租人");
                break;
            case 2:
                tv_contract_flag.setText("联系人");
                break;
        }

        BitmapUtils.setNormalGlideImage(mContext,cardInfo.getFrontUrl(),iv_card_front,R.drawable.ic_card_front);
        BitmapUtils.setNormalGlideImage(mContext,cardInfo.getBackUrl(),iv_card_behind,R.drawable.ic_card_behind);

        cl_content.setOnClickListener(view1 -> {
            actionHousemate((CustomerCardInfo)view.getTag());
        });

        // The URL is read from cardInfo at tap time; lockImage ignores empty URLs, so tapping a
        // card without a photo does nothing.
        iv_card_front.setOnClickListener(view1 -> {
            lockImage(cardInfo.getFrontUrl());
        });

        iv_card_behind.setOnClickListener(view1 -> {
            lockImage(cardInfo.getBackUrl());
        });
        ll_housemate.addView(view);
    }

    private void actionHousemate(CustomerCardInfo customerCard) {
        Intent intent = new Intent(mContext, HousemateDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cardInfo",customerCard);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setImage(){
        PictureUtils.showImages(mContext,images,tv_photo_count,iv_image_add);
    }

    /**租约详情**/
    private void showLeaseBase(){
        ll_lease_base.removeAllViews();
        // Rows are added in the map's iteration order.
        for (Map.Entry<String, String> entry : leaseInfo.getLeaseBase().entrySet()) {
            // The entry whose key equals the stay-days string resource gets no label, a
            // text_color3 value and 30 instead of 40 as the last size argument; every other entry
            // shows its key and value in text_color1.
            if (entry.getKey().equals(getString(R.string.text_room_stay_days))){
                ll_lease_base.addView(BillUtils.createSingleItem(mContext,
                        "", entry.getValue(), R.color.text_color1, R.color.text_color3,15,30));
                continue;
            }
            ll_lease_base.addView(BillUtils.createSingleItem(mContext,
                    entry.getKey(), entry.getValue(), R.color.text_color1, R.color.text_color1,15,40));
        }
    }


    @OnClick({R.id.iv_image_add,R.id.stv_upload_contract})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_image_add:
                actionPhoneList();
                break;
            case R.id.stv_upload_contract:
                actionPdfPre();
                break;
        }
    }

    private void actionPhoneList() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // The images list is cast to Serializable and sent with isDisplay set to true.
        bundle.putSerializable("images", (Serializable) images);
        bundle.putBoolean("isDisplay",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void actionPdfPre() {
        // With no contract files the tap does nothing.
        if (files.size() == 0) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("files", (Serializable) files);
        bundle.putBoolean("isDisplay",true);
        startActivity(FileListActivity.class,bundle);
    }


    private void lockImage(String url){
        // Null and empty URLs are both ignored, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(mContext, ViewBigImageActivity.class);
        intent.putExtra("singlePicPath",url);
        startActivity(intent);
    }

    @Override
    protected void fragmentStatus(boolean visible) {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lease_info;
    }

    @Override
    protected void initData() {
    }


}
