/*
 * Shows photos in square cells one third of the screen wide. Each cell loads a non-empty local
 * path, or else the remote URL, through BitmapUtils with the add-image drawable. In manager mode
 * each cell shows a check box bound to its ImageInfo. removePics takes the selected images out of
 * the shown list and marks them del. A cell whose upload status is 2 shows an error label.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class PhotoAdapter extends BaseSelectAdapter {
    private Context context;
    private List<ImageInfo> lists;
    private boolean isManager;

    public PhotoAdapter(Context context, List<ImageInfo> lists) {
        super(context, lists, R.layout.item_photo);
        this.context = context;
        this.lists = lists;
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        ImageInfo imageInfo = (ImageInfo) object;
        FrameLayout frameLayout = holder.getView(R.id.fl_content);
        ImageView imageView = holder.getView(R.id.iv_photo);
        CheckBox checkBox = holder.getView(R.id.cb_photo);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        //动态设置图片宽高一样
        params.height = ScreenUtils.getScreenWidth(mContext) / 3;
        params.width = ScreenUtils.getScreenWidth(mContext) / 3;
        frameLayout.setLayoutParams(params);
        // A non-empty local path takes precedence over the URL.
        String url = StringUtils.isEmpty(imageInfo.getPath()) ? imageInfo.getUrl() : imageInfo.getPath();
        BitmapUtils.setNormalGlideImage(context, url, imageView, R.drawable.ic_image_add);
        checkBox.setVisibility(isManager ? View.VISIBLE : View.GONE);
        checkBox.setChecked(imageInfo.isChecked());
        holder.setVisible(R.id.tv_error, imageInfo.getUpLoadStatus() == 2);
    }

    public void setManager(boolean manager) {
        // Every mode change, on or off, resets selection through checkAll(false), so checks from
        // an earlier session do not carry over.
        isManager = manager;
        checkAll(false);
    }

    public void removePics() {
        // The selected images are removed from the list backing the grid. Each one is given status
        // del, and then the grid redraws.
        List<ImageInfo> selects = getSelects();
        lists.removeAll(selects);
        for (ImageInfo select : selects) {
            select.setStatus("del");
        }
        notifyDataSetChanged();
    }
}
