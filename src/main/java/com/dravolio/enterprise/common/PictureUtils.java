/*
 * Shows an image count label and loads the first image into a thumbnail, or shows a placeholder
 * when there are no images.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.widget.ImageView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.util.List;

public class PictureUtils {

    /**
     * 展示图片信息
     * @param images 图片数据
     * @param tv 图片描述文字
     * @param iv_first 第一张图片
     */
    public static void showImages(Context ctx, List<ImageInfo> images, ShapeTextView tv, ImageView iv_first){
        // A null list and an empty list are both treated as having no images.
        boolean isUpload = images != null && images.size() > 0;
        tv.setText(isUpload ? images.size()+"张" : "暂无照片");
        if (isUpload){
            // Only the first image is loaded; the others only count toward the label.
            BitmapUtils.showImageViewToCircle(ctx , images.get(0).getUrl() , iv_first, R.drawable.ic_image_add , 10);
        }else {
            iv_first.setImageResource(R.drawable.ic_image_add);
        }
    }
}
