/*
 * Compound row that inflates a fixed layout into itself and fills its label and icon from the
 * FunctionBar styleable attributes; the icon is shown only when an icon resource is given.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;

public class FunctionBarView extends RelativeLayout {

    private ImageView mImg;
    private TextView mText;

    public FunctionBarView(Context context) {
        this(context, null);
    }

    public FunctionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        View.inflate(ctx, R.layout.layout_function_bar, this);
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.FunctionBar);
        // Attributes are read by index into FunctionBar: index 0 is the label and index 2 the icon
        // resource, with -1 meaning none was set.
        String text = typedArray.getString(0);
        int resImg = typedArray.getResourceId(2, -1);
        typedArray.recycle();
        mImg = (ImageView) findViewById(R.id.function_imgbtn_icon);
        mText = (TextView) findViewById(R.id.function_text_content);
        // Hidden first so a row without an icon attribute collapses that space.
        mImg.setVisibility(GONE);
        if (resImg != -1) {
            mImg.setVisibility(VISIBLE);
            mImg.setImageResource(resImg);
        }
        mText.setText(text);
    }
}
