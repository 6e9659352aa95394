/*
 * Profile-style row with a title from the FunctionBar attributes, a content text, an arrow, a
 * channel label and a container for 25 by 25 thumbnails. Hidden parts appear when their setter
 * runs: setText shows the content, setChannalText shows the channel label, and addImg or
 * addImgVideo shows the container. addImg replaces the container's contents, while addImgVideo
 * appends. createImg builds a margined ImageView from a bitmap for either method.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.lanlavia.lib.utils.UI;

public class FunctionBarViewUserInfo extends LinearLayout
{
	private TextView mTextTitle;
	private LinearLayout mLayoutContainer;
	private TextView mTextContent;
	private ImageView mImgArr;
	private TextView mChannalText;

	public FunctionBarViewUserInfo(Context context)
	{
		this(context, null);
	}

	public FunctionBarViewUserInfo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context ctx, AttributeSet attrs)
	{
		View.inflate(ctx, R.layout.layout_function_bar_userinfo, this);
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
				R.styleable.FunctionBar);
		// Only index 0, the title, is read here; the arrow is driven by isArr and hideImg rather
		// than by attributes.
		String text = typedArray.getString(0);
		typedArray.recycle();
		mTextTitle = (TextView) findViewById(R.id.funtion_userinfo_text_titile);
		mLayoutContainer = (LinearLayout) findViewById(R.id.funtion_userinfo_layout_container);
		mTextContent = (TextView) findViewById(R.id.funtion_userinfo_text_content);
		mImgArr = (ImageView) findViewById(R.id.funtion_userinfo_img_arr);
		mChannalText = (TextView)findViewById(R.id.channal_text);
		mTextTitle.setText(text);
	}

	public void setChannalText(String channal)
	{
		mChannalText.setVisibility(View.VISIBLE);
		// Maps a known channel code to a display label. An unrecognised code makes the label
		// visible but leaves its previous text, and channal must be non-null.
		if (channal.equals("uuwant_1"))
		{
			mChannalText.setText("(官方渠道)");
		} else if (channal.equals("360store_1"))
		{
			mChannalText.setText("(360手机助手)");
		} else if (channal.equals("Wandoujia_2"))
		{
			mChannalText.setText("(豌豆荚)");
		} else if (channal.equals("Yingyongbao_1"))
		{
			mChannalText.setText("(应用宝)");
		} else if (channal.equals("DiyXiaomi_1"))
		{
			mChannalText.setText("(小米)");
		} else if (channal.equals("Baidu_1"))
		{
			mChannalText.setText("(百度)");
		} else if (channal.equals("AnZhi_3"))
		{
			mChannalText.setText("(安智)");
		} else if (channal.equals("Sougou_1"))
		{
			mChannalText.setText("(搜狗)");
		} else if (channal.equals("_test_1"))
		{
			mChannalText.setText("(测试渠道)");
		}
	}

	public void hideImg()
	{
		// INVISIBLE keeps the arrow's space in the row, unlike isArr(false), which uses GONE and
		// collapses it.
		mImgArr.setVisibility(View.INVISIBLE);
	}

	public void addImg(ImageView img)
	{
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				UI.dip2px(25), UI.dip2px(25));
		img.setLayoutParams(imgLayoutParams);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutContainer.setVisibility(View.VISIBLE);
		// Clearing first means each addImg call leaves exactly this one image, set without the
		// left margin that addImgVideo and createImg apply.
		mLayoutContainer.removeAllViews();
		mLayoutContainer.addView(img);
	}

	public void addImgVideo(ImageView img)
	{
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				UI.dip2px(25), UI.dip2px(25));
		imgLayoutParams.setMargins(UI.dip2px(5), 0, 0, 0);
		img.setLayoutParams(imgLayoutParams);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutContainer.setVisibility(View.VISIBLE);
		// Appends without clearing, so call clearImgContainer before rebuilding a list of
		// thumbnails.
		mLayoutContainer.addView(img);
	}

	public void clearImgContainer()
	{
		mLayoutContainer.removeAllViews();
	}

	public ImageView createImg(Bitmap bitmap)
	{
		ImageView img = new ImageView(getContext());
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				UI.dip2px(25), UI.dip2px(25));
		// Same 25 by 25 size and 5 left margin as addImgVideo; both add methods overwrite these
		// params anyway.
		imgLayoutParams.setMargins(UI.dip2px(5), 0, 0, 0);
		img.setImageBitmap(bitmap);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setLayoutParams(imgLayoutParams);
		return img;
	}

	public void setText(String text)
	{
		mTextContent.setVisibility(View.VISIBLE);
		mTextContent.setText(text);
	}

	public String getText()
	{
		// Returns the content text even while the content view is still hidden.
		return String.valueOf(mTextContent.getText());
	}
	
	public void isArr(boolean isArr)
	{
		if (isArr)
		{
			mImgArr.setVisibility(View.VISIBLE);
		}else 
		{
			mImgArr.setVisibility(View.GONE);
		}
	}
}
