/*
 * Dialog with a title, a message and two buttons inflated from one layout, where each setter fills
 * in a default or hides the title when given empty text.
 */
package com.fenmevio.qh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.lanlavia.lib.utils.StringUtils;

/**
 * @Description 我的界面的白色对话框视图
 */
public class MyWhiteDialogView extends Dialog {
	private TextView txtTitle;
	private TextView txtContent;
	private Button btn1;
	private Button btn2;

	public MyWhiteDialogView(Context context) {
		super(context, R.style.style_my_dialog);
		View view = View.inflate(context, R.layout.layout_white_dialog, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtContent = (TextView) view.findViewById(R.id.txt_content);
		btn1 = (Button) view.findViewById(R.id.btn_yes);
		btn2 = (Button) view.findViewById(R.id.btn_no);
		super.setContentView(view);
	}

	/** 设置标题 */
	public void setTitle(String title) {
		// An empty title hides the view, but a later non-empty title only sets the text and does
		// not make it visible again.
		if (StringUtils.isEmpty(title)) {
			txtTitle.setVisibility(View.GONE);
		} else {
			txtTitle.setText(title);
		}
	}

	/** 设置提示内容 */
	public void setContent(String content) {
		if (StringUtils.isEmpty(content)) {
			content = "提示";
		}
		txtContent.setText(content);
	}

	/** 设置按钮一 */
	public void setButton1(String text, View.OnClickListener listener) {
		if (StringUtils.isEmpty(text)) {
			text = "yes";
		}
		btn1.setText(text);
		btn1.setOnClickListener(listener);
	}

	/** 设置按钮二 */
	public void setButton2(String text, View.OnClickListener listener) {
		if (StringUtils.isEmpty(text)) {
			text = "no";
		}
		btn2.setText(text);
		btn2.setOnClickListener(listener);
	}

}
