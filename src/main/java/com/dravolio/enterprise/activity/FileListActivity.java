/*
 * Shows a list of contract PDF files passed in through the intent and lets the user open each one
 * in PdfPreviewActivity. Unless isDisplay is set, the user can also pick PDFs from the device and
 * upload them. Uploads run on a background thread through TransferUploadObject. Their outcome
 * comes back as RxBus events that hide the loading view and, on success, add the returned URL to
 * the list. When the screen finishes, the possibly changed list goes back to the caller as the
 * files extra.
 */
package com.dravolio.enterprise.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.GetFilePathFromUri;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.wxyt.TransferUploadObject;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 */
public class FileListActivity extends BaseActivity {
    /**
     * Request code for the document picker, matched in onActivityResult.
     */
    public static final int get_content = 0x1;
    private Context            mContext;
    private List<FileInfo> files   = null;
    /**
     * When true the screen is read-only: the upload area is hidden and the flag is passed on to
     * the preview screen.
     */
    private boolean            isDisplay;
    private LinearLayout       ll_upload;
    private BaseQuickAdapter   fileAdapter;
    private RecyclerView rv_lists;
    TransferUploadObject transferUploadObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_file_list, false);
        mContext = this;
        files = (List<FileInfo>) getIntent().getSerializableExtra("files");
        isDisplay = getIntent().getBooleanExtra("isDisplay", false);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_file);
    }

    private void initView() {
        // A missing extra becomes an empty list, so the adapter, the upload callback and finish
        // all work on a non-null list.
        if (files == null) files = new ArrayList<>();
        ll_upload = findViewById(R.id.ll_upload);
        rv_lists = findViewById(R.id.rv_lists);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.addItemDecoration(new RecycleViewDivider(mContext));
        fileAdapter = new BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_contract_file_list, files) {
            @Override
            protected void convert(BaseViewHolder helper, FileInfo item) {
                // The name is URL-decoded before display, using the one-argument URLDecoder.decode
                // and so the platform default charset.
                helper.setText(R.id.tv_file_name, URLDecoder.decode(item.getFileName()));
            }
        };
        rv_lists.setAdapter(fileAdapter);
        fileAdapter.setEmptyView(getEmpty());
        fileAdapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", files.get(position).getUrl());
            bundle.putInt("position", position);
            bundle.putBoolean("isDisplay", isDisplay);
            // When this callback fires, the entry at the tapped position is removed and the list
            // is redrawn; the position is the one captured when the row was tapped.
            startActivityForResult(PdfPreviewActivity.class, bundle, 0, data -> {
                files.remove(position);
                fileAdapter.notifyDataSetChanged();
            });
        });
        // Read-only mode hides the upload entry point entirely.
        ll_upload.setVisibility(isDisplay ? View.GONE : View.VISIBLE);
        transferUploadObject = new TransferUploadObject(mContext);
    }

    private View getEmpty() {
        EmptyStatusView view = new EmptyStatusView(mContext);
        view.setTvEmptyTop("暂无文件");
        return view;
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.ll_upload:
                checkContactsPermission();
                break;
        }
    }

    /**
     * 存储权限
     */
    private void checkContactsPermission() {
        // The picker opens straight away only when both storage permissions are already granted;
        // otherwise an explanation dialog comes first.
        if (XXPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openPdfFile();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "安居通需要使用存储权限读取合同文件并上传",
                    which -> {
                        // Permissions are requested only when the dialog callback passes 0.
                        if ((Integer) which == 0) {
                            XXPermissions.with(mContext)
                                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // The picker opens only if every requested permission
                                            // was granted.
                                            if (all) {
                                                openPdfFile();
                                            }
                                        }
                                    });

                        }
                    });
        }
    }

    /**
     * 打开本机Pdf文件
     */
    public void openPdfFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // Multiple selection is allowed, so the result may come back as ClipData instead of a
        // single URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, get_content);
    }

    private void uploadFile(String filePath) {
        // An empty or null path shows a prompt and skips the upload.
        if (TextUtils.isEmpty(filePath)) {
            ToolUtils.Toast_S("请选择文件");
            return;
        }
        showLoading();
        // The upload runs off the UI thread; its result arrives later through acceptRxBus, not as
        // a return value.
        new Thread(() -> {
            transferUploadObject.upload(filePath);
        }).start();
    }

    private void uploadComplete(String url) {
        // The new entry holds only the URL returned by the upload.
        FileInfo info = new FileInfo();
        info.setUrl(url);
        files.add(info);
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Key 554 signals a finished upload and carries the uploaded URL as its data.
            case 554:
                hideLoading();
                ToolUtils.Toast_S("上传完成");
                uploadComplete(event.getRxBusData().toString());
                break;
            case 555:
                hideLoading();
                // On failure no entry is added. The failure text is shown instead.
                ToolUtils.Toast_S("上传失败");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回结果码判断
        if (resultCode == RESULT_OK) {
            //获取文件路径
            if (requestCode == get_content && data != null) {
                // A single pick arrives in getData and is checked first; multiple picks arrive in
                // ClipData, and each one starts its own upload and loading display.
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    uploadFile(GetFilePathFromUri.getFileAbsolutePath(mContext, uri));
                } else if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        uploadFile(GetFilePathFromUri.getFileAbsolutePath(mContext, uri));
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list, with any uploads added and preview removals applied, goes back to the caller
        // under the files key with RESULT_OK every time the screen finishes.
        bundle.putSerializable("files", (Serializable) files);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
