/*
 * Draws a fixed 12-month line chart of income, expense and their absolute difference. setData
 * copies the first twelve WasteBook entries into three series in reverse order and records the
 * largest income or expense in maxMoney for vertical scaling. draw then places month labels under
 * the content area, dashed vertical grid lines, and each non-empty series as dots joined by
 * segments. onMeasure uses 400 px when the parent gives no exact size.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportLineView extends View {
    private Paint paint_y;                     //绘制y轴的画笔
    private Paint paint_cdt;
    private Paint paint_text;                 //绘制x轴文字的画笔
    private Paint paint_income;            //绘制曲线的画笔
    private Paint paint_expend;            //绘制曲线的画笔
    private Paint paint_surplus;            //绘制曲线的画笔


    /**
     * Refreshed from getHeight and getWidth at the start of each draw.
     */
    private int view_height = 0;                //view_height和view_width是这个view的高度和宽度
    private int view_width = 0;
    private float lineStrokeWidth = 3f; //折线宽度

    /**
     * Besides giving the labels, its length of 12 sets the x spacing: 12 points span 11 gaps.
     */
    private String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};


    /**
     * Index 0 holds the value from wasteBooks.get(11), so the list order is the reverse of the
     * input order.
     */
    List<Double> incomeData = new ArrayList<>();
    List<Double> expendData = new ArrayList<>();
    List<Double> surplusData = new ArrayList<>();

    /**
     * Largest income or absolute expense from the last setData; the difference series is not
     * included. Zero is replaced by 1 when scaling.
     */
    Double maxMoney = 0.0;

    public ReportLineView(Context context) {
        this(context, null);
    }

    public ReportLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReportLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        initPaint();
    }

    private void initPaint() {

        paint_y = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_y.setColor(CommonUtils.getColor(R.color.text_color3));
        paint_y.setStyle(Paint.Style.STROKE);
        // Dashes of 4 px with 4 px gaps, starting at phase 1.
        PathEffect effects = new DashPathEffect(new float[]{4, 4, 4, 4}, 1);
        paint_y.setPathEffect(effects);

        paint_cdt = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_cdt.setColor(Color.BLACK);

        paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_text.setTextAlign(Paint.Align.CENTER);                    //设置文本对齐方式
        paint_text.setTextSize(25f);
        paint_text.setColor(CommonUtils.getColor(R.color.text_color3));


        paint_income = new Paint();
        paint_income.setStrokeWidth(lineStrokeWidth);
        paint_income.setColor(CommonUtils.getColor(R.color.state_color4));
        paint_income.setAntiAlias(true);

        paint_expend = new Paint();
        paint_expend.setStrokeWidth(lineStrokeWidth);
        paint_expend.setColor(CommonUtils.getColor(R.color.state_color2));
        paint_expend.setAntiAlias(true);

        paint_surplus = new Paint();
        paint_surplus.setStrokeWidth(lineStrokeWidth);
        paint_surplus.setColor(CommonUtils.getColor(R.color.text_color3));
        paint_surplus.setAntiAlias(true);

        // Created once here and reused for every label, so draw allocates no Rect per label.
        xTextRect = new Rect();

    }


    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        view_height = getHeight();
        view_width = getWidth();


        drawXLine(canvas);
        drawYLine(canvas);

        // Empty series are skipped, so before setData only the axes and labels appear.
        if (incomeData.size() != 0) {
            drawBrokeLine(canvas, incomeData, paint_income);
        }

        if (expendData.size() != 0) {
            drawBrokeLine(canvas, expendData, paint_expend);
        }

        if (surplusData.size() != 0) {
            drawBrokeLine(canvas, surplusData, paint_surplus);
        }
    }

    private Rect xTextRect;

    private void drawXLine(Canvas canvas) {
        //横坐标轴
        float startX = getPaddingLeft();
        for (int i = 0; i < months.length; i++) {
            // The int width is divided by 11 before being converted to float, which truncates the
            // step. For example, a content width of 1000 gives 90 px per month, so the last label
            // sits at left padding plus 990.
            float stopX = (view_width - getPaddingLeft() - getPaddingRight()) / (months.length - 1) * i + startX;
            float stopY = view_height - getPaddingBottom();

            String date = months[i];
            paint_text.getTextBounds(date, 0, date.length(), xTextRect);
            // The baseline sits one text height plus 25 px below the bottom of the content area,
            // which puts the labels inside the bottom padding.
            canvas.drawText(date, stopX, stopY + xTextRect.height() + 25, paint_text);
        }


    }

    private void drawYLine(Canvas canvas) {
        float startY = -(view_height - getPaddingTop());
        // Each grid line extends 15 px below the content bottom, and x uses the same truncated
        // step as the labels.
        float stopY = view_height - getPaddingBottom() + 15;


        for (int i = 0; i < 12; i++) {
            float current_x = getPaddingLeft() + (view_width - getPaddingLeft() - getPaddingRight()) / 11 * i;
            canvas.drawLine(current_x, stopY, current_x, startY, paint_y);
        }

    }

    /**
     * 画点和线
     */
    private void drawBrokeLine(Canvas canvas, List<Double> list, Paint paint) {
        Point point = new Point();

        for (int i = 0; i < list.size(); i++) {
            // The step here is the width minus twice the right padding, divided by 11 in int. For
            // example, width 1000 with right padding 50 gives 81 px per month.
            float currentX = getPaddingStart() + (view_width - getPaddingRight() * 2) / (months.length - 1) * i;
            //加10为了向下移一部分，让填满数据的折线不会画在顶处
            float currentY = (float) (view_height - getPaddingBottom() - list.get(i) * (view_height - getPaddingBottom()) / (maxMoney == 0 ? 1 : maxMoney)) + 10;

            //画小圆点
            canvas.drawCircle(currentX, currentY, 6, paint);

            // The first point is seeded with its own position, so its segment has zero length.
            // Each later segment starts at the previous point, cut to int by Point.
            if (i == 0) {
                point.set((int) currentX, (int) currentY);
            }

            canvas.drawLine(point.x, point.y, currentX, currentY, paint);
            point.set((int) currentX, (int) currentY);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent result is replaced straight away; the call only meets the framework's
        // onMeasure contract.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureSpec(widthMeasureSpec);
        int height = measureSpec(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY returns the given size, AT_MOST caps it at 400 px, and UNSPECIFIED or any other mode
     * gives 400 px.
     */
    private int measureSpec(int spec) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);

        switch (specMode) {
            case MeasureSpec.EXACTLY://精确的值或match_parent
                return specSize;

            case MeasureSpec.AT_MOST://wrap_content
                return Math.min(400, specSize);

            case MeasureSpec.UNSPECIFIED:
                return 400;
        }
        return 400;
    }


    /**
     * Needs at least twelve entries, or get(11) throws IndexOutOfBoundsException. Expense is taken
     * as an absolute value, and the third series is the absolute gap: income 300 and expense 500
     * give 200.
     */
    public void setData(List<WasteBook> wasteBooks) {

        maxMoney = 0.0;

        incomeData.clear();
        expendData.clear();
        surplusData.clear();

        for (int i = 11; i >= 0; i--) {
            WasteBook wasteBook = wasteBooks.get(i);

            double income = wasteBook.getIncome();
            double expend = Math.abs(wasteBook.getExpense());

            if (maxMoney < income) {
                maxMoney = income;
            }
            if (maxMoney < expend) {
                maxMoney = expend;
            }

            incomeData.add(income);
            expendData.add(expend);
            surplusData.add(Math.abs(income - expend));
        }

        // Schedules a redraw so draw picks up the new series and scale.
        invalidate();
    }

}
