/*
 * Guide overlay that inflates view_guide_app, adds it as its only child and starts hidden, so a
 * caller has to make it visible. It listens to its own ViewPager. On each page selection it
 * highlights the matching dot among five image ids and shows the close and enter controls
 * according to type. Both controls report through the one OnItemClick callback.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppGuideView extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private ViewPager vp_guide;
    private List<View> views;
    private ViewPagerAdapter vpAdaper;
    private ImageView[] dots;
    private int[] ids = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5};
    private View mainView;
    private ImageView iv_close;
    private TextView tv_enter;
    private OnItemClick onItemClick;
    private int type;

    public AppGuideView(Context context) {
        super(context);
        mContext = context;
        // initView has to run before initDots, because initDots sizes the dot array from the views
        // list.
        initView();
        initDots();
    }

    public AppGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initDots();
    }

    private void initView() {
        mainView = LayoutInflater.from(mContext).inflate(R.layout.view_guide_app, null);
        iv_close = mainView.findViewById(R.id.iv_close);
        vp_guide = mainView.findViewById(R.id.vp_guide);
        tv_enter = mainView.findViewById(R.id.tv_enter);
        // views starts empty and is the same list handed to the adapter.
        views = new ArrayList<>();
        LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vpAdaper = new ViewPagerAdapter(views);
        vp_guide.setAdapter(vpAdaper);
        vp_guide.setOnPageChangeListener(this);
        iv_close.setOnClickListener(onClickListener);
        tv_enter.setOnClickListener(onClickListener);

        if (type == 1)
            iv_close.setVisibility(VISIBLE);
        addView(mainView);
        setVisibility(GONE);
    }

    private void initDots() {
        // Creates one dot per page present at this moment, looked up by ids in order. With three
        // pages it uses iv1 to iv3.
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = findViewById(ids[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected index gets the highlighted dot, and the others get the plain one.
        for (int i = 0; i < ids.length; i++) {
            if (position == i) {
                dots[i].setImageResource(R.drawable.ic_login_point_selected);
            } else {
                dots[i].setImageResource(R.drawable.ic_login_point);
            }
        }
        // For type 0, close appears from the third page (index 2) onward, and enter appears only
        // on the fifth page (index 4). Any other type hides enter and always shows close.
        if (type == 0) {
            if (position >= 2) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
            if (position == ids.length - 1) {
                tv_enter.setVisibility(View.VISIBLE);
            } else {
                tv_enter.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_enter.setVisibility(View.INVISIBLE);
            iv_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Close and enter share this listener, so the callback can't tell which one was tapped.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick.onClick();
        }
    };

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick();
    }

}
