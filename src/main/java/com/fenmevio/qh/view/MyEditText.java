/*
 * EditText that clears its text after every context menu action and passes the clipboard text to a
 * listener on paste. setOnPasteListener must be called before the user can paste.
 */
package com.fenmevio.qh.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class MyEditText extends EditText {
	private static final int ID_PASTE = android.R.id.paste;
	private OnPasteListener mOnPasteListener;

	public interface OnPasteListener {
		public void paste(String text);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		Log.i("One", "粘贴id:" + id);
		boolean consumed = super.onTextContextMenuItem(id);
		// Runs after the superclass has applied the action, so pasted text is wiped from the field
		// and reaches only the listener; cut, copy and select-all also leave the field empty.
		setText("");
		switch (id) {
		case ID_PASTE:
			ClipboardManager clip = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Reads the clipboard directly, so the listener gets the full clipboard text whatever
			// the field held.
			mOnPasteListener.paste(clip.getText().toString());
			break;
		}
		return consumed;
	}

	public void setOnPasteListener(OnPasteListener onPasteListener) {
		mOnPasteListener = onPasteListener;
	}
}
