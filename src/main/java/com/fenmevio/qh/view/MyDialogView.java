/*
 * Dialog with a fixed layout of title, message, centred message and positive and negative buttons,
 * styled with style_my_dialog. Callers set the text, the visibility and the click listeners after
 * construction. No listener is set here, so any dismissal on click must come from the listener
 * passed in.
 */
package com.fenmevio.qh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;

public class MyDialogView extends Dialog {

	private Button positiveBtn;
	private Button negativeBtn;
	private TextView txtMessage;
	private TextView txtMessageCenter;
	private TextView textTitle;
	private LinearLayout layoutContent;

	public MyDialogView(Context context) {
		super(context, R.style.style_my_dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_updateapp, null);
		positiveBtn = (Button) view.findViewById(R.id.positiveButton);
		negativeBtn = (Button) view.findViewById(R.id.negativeButton);
		txtMessage = (TextView) view.findViewById(R.id.message);
		txtMessageCenter = (TextView) view.findViewById(R.id.message_center);
		textTitle = (TextView) view.findViewById(R.id.title);
		layoutContent = (LinearLayout)view.findViewById(R.id.content);
		super.setContentView(view);
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}

	public void setMessageCenter(String message) {
		// Switches to the centred message and hides the left-aligned one; no method switches back.
		txtMessage.setVisibility(View.GONE);
		txtMessageCenter.setVisibility(View.VISIBLE);
		txtMessageCenter.setText(message);
	}

	/**
	 * Same effect as isShowCancel.
	 */
	public void isShowNegativeBtn(boolean isShow) {
		negativeBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
	 * to the layout's title view rather than the window title.
	 */
	public void setTitle(String title) {
		textTitle.setText(title);
	}

	public void isShowCancel(boolean flag) {
		negativeBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setButton(String text) {
		positiveBtn.setText(text);
	}

	/**
	 * With isNotContent false, nothing changes, not even the title.
	 */
	public void setTitle(String title, boolean isNotContent) {
		if (isNotContent) {
			textTitle.setText(title);
			layoutContent.setVisibility(View.GONE);
		}
	}

	public void setOnPositiveListener(View.OnClickListener clickListener) {
		positiveBtn.setOnClickListener(clickListener);
	}

	public void setOnNegativeListener(View.OnClickListener clickListener) {
		negativeBtn.setOnClickListener(clickListener);
	}
}
