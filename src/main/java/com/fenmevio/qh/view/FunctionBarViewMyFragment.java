/*
 * Variant of the function bar row that adds an optional arrow and a horizontal container of small
 * thumbnails. Its label, arrow flag and icon come from the same FunctionBar attributes as the
 * plain row. Callers then append images with addImgVideo and empty the container with
 * clearImgContainer.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.lanlavia.lib.utils.UI;

public class FunctionBarViewMyFragment extends RelativeLayout {

    private ImageView mImg;
    private TextView mText;
    private View mViewArror;
    private LinearLayout mLayoutContainer;

    public FunctionBarViewMyFragment(Context context) {
        this(context, null);
    }

    public FunctionBarViewMyFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        View.inflate(ctx, R.layout.layout_function_bar_my_fragment, this);
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.FunctionBar);
        String text = typedArray.getString(0);
        // Index 1 controls the arrow and defaults to shown when the attribute is absent, which
        // includes the code-only constructor that passes null attrs.
        boolean isArror = typedArray.getBoolean(1, true);
        int resImg = typedArray.getResourceId(2, -1);
        typedArray.recycle();
        mLayoutContainer = (LinearLayout) findViewById(R.id.funtion_my_layout_container);
        mImg = (ImageView) findViewById(R.id.function_imgbtn_icon);
        mText = (TextView) findViewById(R.id.function_text_content);
        mViewArror = findViewById(R.id.arrow);
        // The icon starts hidden and is shown only if index 2 held a resource id other than -1.
        mImg.setVisibility(GONE);
        if (resImg != -1) {
            mImg.setVisibility(VISIBLE);
            mImg.setImageResource(resImg);
        }
        mViewArror.setVisibility(isArror ? VISIBLE : GONE);
        mText.setText(text);
    }

    /**
     * Appends without clearing, so repeated calls accumulate thumbnails until clearImgContainer()
     * runs. Each one is 25 by 25 through UI.dip2px with a 5 left margin.
     */
    public void addImgVideo(ImageView img) {
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                UI.dip2px(25), UI.dip2px(25));
        imgLayoutParams.setMargins(UI.dip2px(5), 0, 0, 0);
        img.setLayoutParams(imgLayoutParams);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only this method makes the container visible; clearing removes the views but does not
        // hide it again.
        mLayoutContainer.setVisibility(View.VISIBLE);
        mLayoutContainer.addView(img);
    }

    public void clearImgContainer(){
        mLayoutContainer.removeAllViews();
    }
}
