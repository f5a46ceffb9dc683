/*
 * Loads images into ImageViews through Glide with placeholder and shaping options, and handles
 * bitmap work in memory. That work covers bounds-only decoding to downscale or classify files,
 * compression toward a size limit, EXIF rotation lookup and matrix rotation, and rendering a view
 * to a bitmap. The view rendering lets the launcher icon be stamped into a QR code.
 * readPictureDegree pairs with rotateBitmap to turn a photo upright, and compressImageByUrl relies
 * on calculateInSampleSize for its second decode. The compress and bounds methods are synchronized
 * on the class, so only one of them runs at a time.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dravolio.enterprise.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * @desciption: 图像操作相关的
 */
public class BitmapUtils {

    /**
     * @param context  上下文
     * @param imgUrl   图片地址
     * @param view     填充的imageView
     * @param resource 占位图
     */
    public static void setGlideImage(Context context, String imgUrl, ImageView view, int resource) {
        // A zero placeholder or a null context skips loading and leaves the view unchanged. Loaded
        // images are cropped to a circle.
        if (resource == 0 || context == null) {
            return;
        }
        RequestOptions options = new RequestOptions().error(resource).placeholder
                (resource).transform(new CircleCrop());
        Glide.with(context).load(imgUrl).apply(options).into(view);
    }

    /**
     * Unlike setGlideImage, a zero resource does not stop loading. The image is centre-cropped to
     * fill the view.
     */
    public static void setNormalGlideImage(Context context, String imgUrl, ImageView view, int resource) {
        if (context == null) {
            return;
        }
        RequestOptions options = new RequestOptions().error(resource).placeholder
                (resource).centerCrop();
        Glide.with(context).load(imgUrl).apply(options).into(view);
    }

    /**
     * @param context 上下文
     * @param imgUrl  图片地址
     * @param view    填充的imageView
     * @param resId   占位图
     * @param px      圆角角度
     *                圆形图片的快捷设置
     */
    public static void showImageViewToCircle(Context context, String imgUrl, ImageView view, int resId, int px) {
        if (context == null || view == null) {
            return;
        }
        // px is handed to GlideRoundTransform, which is applied after load. The method returns
        // early on a null context or view.
        RequestOptions options = new RequestOptions().error(resId).placeholder
                (resId).transform(new GlideRoundTransform(context, px));
        Glide.with(context).load(imgUrl).apply(options).into(view);
    }

    /**
     * 下载图片并获取其缓存文件路径
     *
     * @param context
     * @param url
     * @return 缓存文件路径，失败为null
     */
    public static String getImageCachePath(Context context, String url) {
        String filePath = null;
        try {
            // get() blocks until Glide has downloaded or found the cached file, so this must run
            // off the main thread. Interrupts and execution failures are caught and return null.
            File file = Glide.with(context)
                    .load(url)
                    .downloadOnly(500, 500) //指定图片尺寸
                    .get();
            filePath = file.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 压缩图片
     *
     * @param url    源文件路径
     * @param width  要压缩的宽度
     * @param height 要压缩的高度
     * @return JPEG数据
     */
    public static synchronized byte[] compressImageByUrl(String url, float width, float height, int maxDength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and does not allocate pixels.
        options.inJustDecodeBounds = true;//仅仅解码边缘区域
        //获取这个图片的宽和高，注意此处的bitmap为null
        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        options.inJustDecodeBounds = false;//解码所有图片

        float w = options.outWidth;
        float h = options.outHeight;
        float orignialRatio = w / h;
        float calculateRatio = width / height;
        //按原图比例调整目标宽高
        if (w > width || h > height) {
            if (orignialRatio < calculateRatio) {
                width = height * orignialRatio;
            } else if (orignialRatio > calculateRatio) {
                height = width / orignialRatio;
            }
        } else {
            width = w;
            height = h;
        }
        //设置缩放比例
        options.inSampleSize = calculateInSampleSize(options, width, height);
        bitmap = BitmapFactory.decodeFile(url, options);
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The downsampled bitmap is encoded as JPEG at full quality.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        final float height = options.outHeight;
        final float width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the source already fits. Otherwise it takes the smaller of the two
        // rounded source-to-target ratios, so neither side drops far below the target.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round(width / reqWidth);
            final int widthRatio = Math.round(height / reqHeight);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }


    /**
     * 检测图片旋转的角度
     *
     * @param path
     * @return
     */
    public static int readPictureDegree(String path) {
        int result = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Any other orientation value, including flipped ones, keeps 0, as does an unreadable
            // file.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 主要是用于压缩图片大小
     *
     * @param image
     * @param maxDength 单位是kb
     * @return 压缩后小于maxDength的数据，否则为null
     */
    public static synchronized byte[] compressImage(Bitmap image, int maxDength) {
        if (image == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int options = 100;
        // Starts with a lossless PNG, which ignores the quality value. The code switches to JPEG
        // only if this PNG exceeds maxDength KB.
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        //大于0的时候进行质量壁缩
        if (maxDength > 0) {
            // Sizes are floored KB, so 1500 bytes counts as 1. Each pass re-encodes the original
            // bitmap as JPEG and then lowers the quality by 5 (100, 95 and so on). The break once
            // quality reaches 5 makes 10 the lowest quality tried.
            while (output.toByteArray().length / 1024 > maxDength) {
                //重置output,如果不重置，压缩完每次的结果会叠加而非重新压缩
                output.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, output);
                //递减5个比例进行质量压缩，减小
                options -= 5;
                if (options == 5) break; //到了最低比例，不再压缩
            }
        }
        byte[] bfs = null;
        // Data is returned only if its floored KB size is strictly below maxDength. Otherwise the
        // result is null, so a maxDength of 0 or less always yields null.
        if ((output.toByteArray().length / 1024) < maxDength) {
            bfs = output.toByteArray();
        }
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bfs;
    }

    public static synchronized boolean isLongPic(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//仅仅解码边缘区域
        //获取这个图片的宽和高，注意此处的bitmap为null
        BitmapFactory.decodeFile(path, options);
        float w = options.outWidth;
        int h = options.outHeight;
        // The image counts as long when its height exceeds three times its width. For example,
        // 1080x3300 is long and 1080x3240 is not.
        return h > (w * 3);
    }

    /**
     * @param bitMap 原图
     * @param degree 旋转角度
     * @return 旋转后的图片，原图为null时返回null
     */
    public static Bitmap rotateBitmap(Bitmap bitMap, int degree) {
        if (null != bitMap) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // The matrix rotates about the origin. createBitmap sizes the result to the rotated
            // bounds, so 90° swaps width and height.
            bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
        }
        return bitMap;
    }


    /**
     * 在二维码中间添加Logo
     *
     * @param context
     * @param codeView 二维码view
     * @return 二维码
     */
    public static Bitmap addQrCodeLogo(Context context, View codeView) {
        Bitmap codeBitmap, logoBitmap, retBitmap = null;
        // The QR view must already be laid out with a non-zero size, because createBitmap rejects
        // zero dimensions.
        codeBitmap = getBitmapFromView(codeView);//将code从view转换成bitmap
        // copy(ARGB_8888, true) makes a mutable ARGB copy of the launcher icon.
        logoBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher).copy(Bitmap.Config.ARGB_8888, true);
        int codeWidth = codeBitmap.getWidth();
        int codeHeight = codeBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        // A zero-sized code image returns null, and a zero-sized logo returns the code image
        // unchanged.
        if (codeWidth != 0 && codeHeight != 0) {
            if (logoWidth != 0 && logoHeight != 0) {
                //logo缩小比例，使其宽度为二维码的五分之一
                float scaleWidth = codeWidth * 1.0f / 5 / logoWidth;
                retBitmap = Bitmap.createBitmap(codeWidth, codeHeight,
                        Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(retBitmap);
                    canvas.drawBitmap(codeBitmap, 0, 0, null);
                    // Scaling about the canvas centre and then drawing the logo where it would sit
                    // centred at full size keeps it centred after scaling.
                    canvas.scale(scaleWidth, scaleWidth,
                            codeWidth / 2, codeHeight / 2);
                    canvas.drawBitmap(logoBitmap,
                            (codeWidth - logoWidth) / 2,
                            (codeHeight - logoHeight) / 2, null);
                    canvas.save();
                    canvas.restore();
                } catch (Exception e) {
                    retBitmap = null;
                    e.getStackTrace();
                }
            } else {
                retBitmap = codeBitmap;
            }
        }
        return retBitmap;
    }

    /**
     * View 转Bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap getBitmapFromView(View view) {
        // RGB_565 has no alpha channel, so the canvas is first filled with the background drawable
        // or with white.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out again at its current bounds before it is drawn into the bitmap.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
