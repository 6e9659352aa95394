package com.lanlavia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlavia.mylibrary.R;

/**
 * A frame that shows one of four states: its own child from the layout (CONTENT), a loading
 * view, an empty view or an error view. Attributes: msv_loadingView, msv_emptyView,
 * msv_errorView (layouts; the defaults are a centred ProgressBar, state_empty_view and
 * state_error_view) and msv_viewState (content, error, empty, loading; default content).
 * The empty view's text is TextView state_text_content; the error view's id_state_reload
 * calls OnErrorReloadListener.reload().
 */
public class MultiStateView extends FrameLayout {

	/** In the order of the msv_viewState values 0..3. */
	public enum ViewState {
		CONTENT, ERROR, EMPTY, LOADING
	}

	public interface OnErrorReloadListener {
		void reload();
	}

	private View mContentView;
	private View mLoadingView;
	private View mEmptyView;
	private View mErrorView;
	private ViewState mViewState = ViewState.CONTENT;
	private OnErrorReloadListener mReloadListener;

	public MultiStateView(Context context) {
		this(context, null);
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		int loadingRes = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0);
		int emptyRes = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.state_empty_view);
		int errorRes = a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.state_error_view);
		int state = a.getInt(R.styleable.MultiStateView_msv_viewState, 0);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		if (loadingRes != 0) {
			mLoadingView = inflater.inflate(loadingRes, this, false);
		} else {
			mLoadingView = new ProgressBar(context);
			mLoadingView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		mEmptyView = inflater.inflate(emptyRes, this, false);
		mErrorView = inflater.inflate(errorRes, this, false);
		View reload = mErrorView.findViewById(R.id.id_state_reload);
		if (reload != null) {
			reload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mReloadListener != null) {
						mReloadListener.reload();
					}
				}
			});
		}
		addView(mLoadingView);
		addView(mEmptyView);
		addView(mErrorView);
		mViewState = ViewState.values()[state];
		showState();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mContentView == null && child != mLoadingView && child != mEmptyView && child != mErrorView) {
			mContentView = child;
		}
		super.addView(child, index, params);
		showState();
	}

	public void setViewState(ViewState state) {
		mViewState = state;
		showState();
	}

	public void setOnErrorReloadListener(OnErrorReloadListener listener) {
		mReloadListener = listener;
	}

	/** Sets the text of the empty view. */
	public void setEmptyText(String text) {
		TextView textView = (TextView) mEmptyView.findViewById(R.id.state_text_content);
		if (textView != null) {
			textView.setText(text);
		}
	}

	private void showState() {
		show(mContentView, ViewState.CONTENT);
		show(mLoadingView, ViewState.LOADING);
		show(mEmptyView, ViewState.EMPTY);
		show(mErrorView, ViewState.ERROR);
	}

	private void show(View view, ViewState state) {
		if (view != null) {
			view.setVisibility(mViewState == state ? View.VISIBLE : View.GONE);
		}
	}
}
