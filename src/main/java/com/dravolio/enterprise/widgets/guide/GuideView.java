/*
 * Builds a full-size onboarding card from an inflated layout: a top text, an image, a middle text,
 * a bottom text and a confirm button. Callers fill it through setData with string and drawable
 * resource ids. The confirm click goes to the single registered KnowClickListener. The view also
 * consumes every touch that reaches its own onTouchEvent, so content beneath it does not react
 * while it is shown.
 */
package com.dravolio.enterprise.widgets.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

/**
 * @discription 新手引导view
 */
public class GuideView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private TextView tv_top;
    private ImageView iv_image_top;
    private TextView tv_middle;
    private TextView tv_bottom;
    private ShapeTextView tv_know;

    public GuideView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true puts the layout's views directly under this
        // LinearLayout, which is what lets the findViewById lookups below find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_guide, this, true);
        tv_top = findViewById(R.id.tv_top);
        iv_image_top = findViewById(R.id.iv_image_top);
        tv_middle = findViewById(R.id.tv_middle);
        tv_bottom = findViewById(R.id.tv_bottom);
        tv_know = findViewById(R.id.tv_know);
        // Only the confirm button is wired, so onClick receives clicks from it alone.
        tv_know.setOnClickListener(this);
    }

    public void setData(int tresId, int mresId, int bresId, int image) {
        tv_top.setText(mContext.getString(tresId));
        setTextView(tv_top, tresId);
        setTextView(tv_middle, mresId);
        setTextView(tv_bottom, bresId);
        iv_image_top.setBackgroundResource(image);
    }

    /**
     * A resource id of zero means no text, so the view is set to GONE and takes no space. Any
     * other id loads the string and sets the view VISIBLE again, which matters when the same card
     * is filled more than once.
     */
    private void setTextView(TextView textView, int resid) {
        if(resid != 0){
            textView.setText(mContext.getString(resid));
            textView.setVisibility(VISIBLE);
        }else{
            textView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch event, so taps do not fall through to views behind
        // the card.
        return true;
    }

    @Override
    public void onClick(View v) {
        if(knowClickListener != null){
            // Clicks are ignored while no listener is registered.
            knowClickListener.knowClick(v.getId());
        }
    }

    public interface KnowClickListener{
        void knowClick(int id);
    }

    KnowClickListener knowClickListener;

    public void addKnowClickListener(KnowClickListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.knowClickListener = listener;
    }
}
