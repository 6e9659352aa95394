package com.fenmevio.qh.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.lanlavia.lib.view.MultiStateView;

/**
 * Runs content queries off the main thread. The cookie passed to startQuery is the CursorAdapter
 * that shows the result: it gets the new cursor (the old one is closed), and the state view shows
 * EMPTY for no rows and CONTENT otherwise.
 */
public class SimpleQueryHandler extends AsyncQueryHandler {
	private MultiStateView mMultiStateView;

	public SimpleQueryHandler(ContentResolver cr, MultiStateView multiStateView) {
		super(cr);
		this.mMultiStateView = multiStateView;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		boolean empty = cursor == null || cursor.getCount() == 0;
		if (cookie instanceof CursorAdapter) {
			((CursorAdapter) cookie).changeCursor(cursor);
		} else if (cursor != null) {
			cursor.close();
		}
		if (mMultiStateView != null) {
			if (empty) {
				mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
			} else {
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}
		}
	}
}
