/*
 * Edits the name, phone, photos and contract files of the OwnerLease passed in the arguments.
 * initView fills the screen from the lease; photos are edited in PhotoListActivity and come back
 * through bus event 535, while files come back through an activity result. CheckDatas validates
 * the two text fields, and getOwnerInfo writes every edit back into the same lease object.
 */
package com.dravolio.enterprise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.FileListActivity;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OwnerInfoEditFragment extends BaseFragment {

    @BindView(R.id.et_owner_name)
    public CleanEditText et_owner_name;

    @BindView(R.id.et_owner_phone)
    public CleanEditText et_owner_phone;

    @BindView(R.id.iv_image_add)
    public ImageView iv_image_add;

    @BindView(R.id.tv_photo_count)
    public ShapeTextView tv_photo_count;

    @BindView(R.id.stv_upload_contract)
    public SuperTextView stv_upload_contract;

    private OwnerLease ownerLease;
    /**
     * Working copies edited on screen; they reach the lease only through getOwnerInfo.
     */
    private List<ImageInfo> images = new ArrayList<>();
    private List<FileInfo> files = new ArrayList<>();

    List<TextView> views;
    /**
     * Request code used when opening the file list.
     */
    public static final int add_contract_file = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the superclass creates the view, since setData reads this lease.
        ownerLease = (OwnerLease) getArguments().getSerializable("lease");
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_owner_info_edit;
    }

    @Override
    protected void initView() {
        iv_image_add.setOnClickListener(onClickListener);
        stv_upload_contract.setOnClickListener(onClickListener);

        setData();
    }

    private void setData() {
        et_owner_name.setText(ownerLease.getName());
        et_owner_phone.setText(ownerLease.getPhone());
        // The lease's photos and PDF files are appended to the local lists, which start empty, and
        // the photo preview and file label are drawn from them.
        images.addAll(ownerLease.getImagesByIcons());
        files.addAll(ownerLease.getPdf());
        PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
        // The label shows a no-contract text when there are no files, otherwise the count, so 3
        // files gives 3个文件.
        stv_upload_contract.setRightString(files.size() == 0 ? "暂无合同" : files.size() + "个文件");
    }

    public void getOwnerInfo() {
        ownerLease.setName(StringUtils.getViewStr(et_owner_name));
        ownerLease.setPhone(StringUtils.getViewStr(et_owner_phone));
        // Photos are turned back into the lease's icon value through the lease's own helper.
        ownerLease.setIcon(ownerLease.getIconByImages(images));
        ownerLease.setPdf(files);
    }

    public boolean CheckDatas() {
        // Only name and phone are checked, and the list is rebuilt on each call.
        views = new ArrayList<>();
        views.add(et_owner_name);
        views.add(et_owner_phone);
        return ToolUtils.checkData(views);
    }


    View.OnClickListener onClickListener = v -> {
        // Rapid repeated taps are dropped before any screen opens.
        if (ToolUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.iv_image_add:
                imageAdd();
                break;
            case R.id.stv_upload_contract:
                actionFiles();
                break;
        }
    };

    private void imageAdd() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // The current photos go to the photo screen; edited photos return through bus event 535,
        // not a result.
        bundle.putSerializable("images", (Serializable) images);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void actionFiles() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("files", (Serializable) files);
        // The callback replaces the whole file list with what the file screen returns and
        // refreshes the label.
        startActivityForResult(FileListActivity.class, bundle, add_contract_file, intent -> {
            files.clear();
            files.addAll((Collection<? extends FileInfo>) intent.getSerializableExtra("files"));
            stv_upload_contract.setRightString(files.size() == 0 ? "暂无合同" : files.size() + "个文件");
        });

    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 535:
                // 535 replaces all photos with the list from the event and redraws the preview.
                List<ImageInfo> list = (List<ImageInfo>) event.getRxBusData();
                images.clear();
                images.addAll(list);
                PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
                break;
        }
    }
}
