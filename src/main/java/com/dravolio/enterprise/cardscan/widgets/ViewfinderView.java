/*
 * Draws a card-scanning frame over a camera preview. initFinder must run before the first draw,
 * because it creates the paint and the light bitmap that draw uses. It centres a frame with a
 * 1.58:1 width-to-height ratio on the screen, shrinks it until it fits the camera image width, and
 * sizes the corner marks. Each draw paints the corners, then a guide line or a rotated ID-card
 * image, then a moving light band, and schedules its own redraw 80 ms later.
 */
package com.dravolio.enterprise.cardscan.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dravolio.enterprise.cardscan.R;

/**
 * Description: 扫描框
 */
public class ViewfinderView extends View {
    /**
     * At one redraw every 80 ms, 10 pixels per frame moves the band 125 pixels per second.
     */
    private final int SCAN_VELOCITY = 10;// 扫描移动速度(以像素为单位)
    private int lineModel = 0;  //扫描框模式
    private float lineLeft, lineTop, lineRight, lineBottom;
    private int width, height;
    private Paint paint;
    /**
     * marginW and marginH are half the gap between screen and camera image: a 1920-wide screen
     * with a 1280-wide image gives 320.
     */
    private float marginW = 0, marginH = 0, marginT = 0;// 扫描框与相机预览界面的间距
    private int m_nImageWidth;//相机分辨率宽
    private int m_nImageHeight;//相机分辨率高
    private int mWidth, mHeight;

    private int dLineWidth = 12;//扫描框四个角的粗度
    private int dLen = 60; //扫描框四个角的长度
    boolean left = false, right = false, top = false, bottom = false, leftLine = false;
    Bitmap scanLight;  //扫描线

    private boolean isIdCard;  //是否是身份证
    private Context mContext;
    private int scanLineTop;  //扫描线的初始位置

    public ViewfinderView(Context context) {
        super(context);
        mContext = context;
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void initFinder(int mImageWidth, int mImageHeight, boolean isIdCard) {
        this.isIdCard = isIdCard;
        m_nImageWidth = mImageWidth;
        m_nImageHeight = mImageHeight;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        //获取屏幕分辨率
        width = display.getWidth();
        height = display.getHeight();
        marginT = mContext.getResources().getDimension(R.dimen.view_height_60);
        marginW = (float) ((width - mImageWidth) / 2.0);
        marginH = (float) ((height - mImageHeight) / 2.0);
        mWidth = width / 2;
        mHeight = height / 2;


        //H为扫描框，W为扫描框*1.58
        float h = height - marginT * 2;
        float w = h * 1.58f;
        float radio = 1.0f;
        int roate = 10;
        // Each pass multiplies by a smaller factor on top of the earlier ones. With h 960, w
        // 1516.8 and an image width of 1280, the first pass scales by 0.9 (w 1365.1), the second
        // by 0.8 (w 1092.1, h 691.2), and the loop stops.
        while (w > mImageWidth) {
            roate--;
            radio = roate / 10f;
            w *= radio;
            h *= radio;
        }

        lineLeft = (float) (mWidth - w / 2.0);
        lineRight = (float) (mWidth + w / 2.0);
        lineTop = (float) (mHeight - h / 2.0);
        lineBottom = (float) (mHeight + h / 2.0);
        Display disp = ((WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        int W = disp.getWidth();
        int H = disp.getHeight();
        double fHeight, fWidth;
        // Fits the camera aspect to the display: a relatively narrower image fills the screen
        // height, otherwise it fills the width.
        if (m_nImageWidth * H < W * m_nImageHeight) {
            fHeight = H;
            fWidth = (double) m_nImageWidth / m_nImageHeight * fHeight;
        } else {
            fWidth = W;
            fHeight = (double) m_nImageHeight / m_nImageWidth * fWidth;
        }
        if (fWidth / fHeight >= 1.0) {
            fWidth = fHeight * 4.0 / 3.0;
        }

        double wmin = 480; //根据实际的屏幕分辨率进行修改
        // Corner length scales against a 480-pixel baseline: fWidth 1440 gives g 1260 and dLen
        // 210.
        double g = fWidth / wmin * 420;
        paint = new Paint();
        dLineWidth = 3;
        paint.setStrokeWidth(3);
        dLen = (int) g / 6;

        scanLight = BitmapFactory.decodeResource(getResources(), R.drawable.bank_scan_light);

    }

    //矩形框
    public Rect getFinder() {
        // The frame grown outward by the margins; draw uses it for the light band and the redraw
        // area.
        return new Rect((int) (lineLeft - marginW), (int) (lineTop - marginH), (int) (lineRight + marginW), (int) (lineBottom + marginH));
    }


    public void initFinder(int mImageWidth, int override, int mImageHeight) {
    }

    //设置扫描框模式并重绘
    public void setLineRect(int type) {
        lineModel = type;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //画扫描框的四周角线
        Rect rect = getFinder();
        paint.setColor(this.getResources().getColor(R.color.colorPrimary));
        // Each horizontal corner stroke starts half a stroke outside its vertical one (integer 3/2
        // = 1 pixel), so the corner joins without a gap.
        canvas.drawLine(lineLeft - dLineWidth / 2, lineTop, lineLeft + dLen, lineTop, paint);
        canvas.drawLine(lineLeft, lineTop - dLineWidth / 2, lineLeft, lineTop + dLen, paint);
        canvas.drawLine(lineRight, lineTop - dLineWidth / 2, lineRight, lineTop + dLen, paint);
        canvas.drawLine(lineRight + dLineWidth / 2, lineTop, lineRight - dLen, lineTop, paint);
        canvas.drawLine(lineLeft, lineBottom + dLineWidth / 2, lineLeft, lineBottom - dLen, paint);
        canvas.drawLine(lineLeft - dLineWidth / 2, lineBottom, lineLeft + dLen, lineBottom, paint);
        canvas.drawLine(lineRight + dLineWidth / 2, lineBottom, lineRight - dLen, lineBottom, paint);
        canvas.drawLine(lineRight, lineBottom + dLineWidth / 2, lineRight, lineBottom - dLen, paint);

        //画中间线
        if (!isIdCard) {
            canvas.drawLine(lineLeft + (lineRight - lineLeft) * 0.15f, lineTop + (lineBottom - lineTop) * 0.6f, lineRight - (lineRight - lineLeft) * 0.15f, lineTop + (lineBottom - lineTop) * 0.6f, paint);
        } else {
            paint.setColor(Color.WHITE);
            Bitmap bitmap = rotateBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_identity_guide), -90);
            // The y value is the frame height, not lineBottom, so it is measured from the view
            // top.
            canvas.drawBitmap(bitmap, lineRight - bitmap.getWidth() - 40, lineBottom - lineTop - bitmap.getHeight() + 20, paint);
        }

        // The light band is drawn with this translucent black paint.
        paint.setColor(Color.BLACK);
        paint.setAlpha(100);

        //画扫描线
        drawScanLight(canvas, rect);
        //刷新动态效果
        postInvalidateDelayed(80L, rect.left - 6, rect.top - 6, rect.right + 6, rect.bottom + 6);

    }

    private void drawScanLight(Canvas canvas, Rect rect) {
        // Zero means the band has not started yet.
        if (scanLineTop == 0) {
            scanLineTop = rect.top;
        }

        // The band is 30 pixels tall. With top 100 and bottom 400 it shows at 110, 120, and so on
        // up to 370, then returns to 100.
        if (scanLineTop >= rect.bottom - 30) {
            scanLineTop = rect.top;
        } else {
            scanLineTop += SCAN_VELOCITY;
        }

        Rect scanRect = new Rect(rect.left, scanLineTop, rect.right, scanLineTop + 30);
        canvas.drawBitmap(scanLight, null, scanRect, paint);
    }


    /**
     * 把图片按照指定的角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转角度后的图片
     */
    private Bitmap rotateBitmap(Bitmap bm, float degree) {
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap bit = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false);
        // createBitmap may return the source itself, and only a distinct copy lets the source be
        // recycled. After that the caller must not use bm.
        if (bit.equals(bm)) {
            return bit;
        }
        bm.recycle();
        return bit;
    }
}
