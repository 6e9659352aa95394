/*
 * Lets the user pick pictures from the device's media store. initData scans the store on a pool
 * thread into folders and per-folder picture lists, then sets the folder grid on the main thread.
 * Tapping a folder swaps to its picture grid and shows the 完成 button, and back or the title's back
 * button swaps to the folders again. mChildAdapter is non-null exactly while a folder is open, and
 * finishPicked reads the checked positions from it.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevio.qh.adapter.PhotoChileAdapter;
import com.fenmevio.qh.adapter.PhotoParentAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.ImageFolder;
import com.fenmevio.qh.bean.LocalFile;
import com.fenmevio.qh.http.ThreadManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the picture folders of the media store, then the pictures of one folder (at most 10
 * checked). 完成 returns RESULT_OK like the system picker does for START_ALBUM_CODE: the first
 * picture as the intent's data, all picked paths as a string list under this class's name.
 */
public class PhotoParentUI extends BaseUI {

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;
	@ViewInject(R.id.photo_parent_grid)
	private GridView mParentGrid;
	@ViewInject(R.id.photo_child_grid)
	private GridView mChildGrid;

	/**
	 * One entry per folder, in the order in which the folder's newest picture appears in the scan;
	 * the background thread fills it before the grid gets its adapter.
	 */
	private List<ImageFolder> mFolders = new ArrayList<ImageFolder>();
	/** The pictures of each folder, by folder path, newest first. */
	private Map<String, List<LocalFile>> mFiles = new LinkedHashMap<String, List<LocalFile>>();
	private PhotoChileAdapter mChildAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_photo_parent);
		ViewUtils.inject(this);
		initTitle("相册", true, true, false);
		((TextView) titleTextSave).setText("完成");
		titleTextSave.setVisibility(View.GONE);
		mStateView.setEmptyText("没有图片");
		mParentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(mFolders.get(position));
			}
		});
	}

	@Override
	protected void initData() {
		mStateView.setViewState(MultiStateView.ViewState.LOADING);
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				loadImages();
				UI.runInMainThread(new Runnable() {

					@Override
					public void run() {
						mParentGrid.setAdapter(new PhotoParentAdapter(mContext, mFolders));
						// When no readable picture exists, mFolders stays empty, so the empty text
						// shows instead of a blank grid.
						mStateView.setViewState(mFolders.isEmpty() ? MultiStateView.ViewState.EMPTY
								: MultiStateView.ViewState.CONTENT);
					}
				});
			}
		});
	}

	/** Groups the media store's pictures by the folder they are in. */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves both collections empty, which initData shows as the empty state.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose path is missing or no longer a file are skipped, so a folder appears
				// only if it holds at least one existing picture.
				if (path == null || !new File(path).isFile()) {
					continue;
				}
				String dir = new File(path).getParent();
				List<LocalFile> files = mFiles.get(dir);
				if (files == null) {
					files = new ArrayList<LocalFile>();
					mFiles.put(dir, files);
					ImageFolder folder = new ImageFolder();
					// The folder keeps the path of the first picture seen, which is its newest
					// under the descending sort, and that path's parent is the key into mFiles.
					folder.path = path;
					folder.name = new File(dir).getName();
					mFolders.add(folder);
				}
				LocalFile file = new LocalFile();
				file.imgPath = path;
				file.type = 0;
				files.add(file);
			}
		} finally {
			cursor.close();
		}
		for (ImageFolder folder : mFolders) {
			// Counts are filled after the scan because pictures keep arriving for a folder until
			// the cursor ends.
			folder.count = mFiles.get(new File(folder.path).getParent()).size();
		}
	}

	private void showFolder(ImageFolder folder) {
		mChildAdapter = new PhotoChileAdapter(mContext, mFiles.get(new File(folder.path).getParent()));
		mChildGrid.setAdapter(mChildAdapter);
		mParentGrid.setVisibility(View.GONE);
		mChildGrid.setVisibility(View.VISIBLE);
		titleTextSave.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.titlebar_text)).setText(folder.name);
	}

	private void showFolders() {
		mChildAdapter = null;
		mChildGrid.setVisibility(View.GONE);
		mParentGrid.setVisibility(View.VISIBLE);
		titleTextSave.setVisibility(View.GONE);
		((TextView) findViewById(R.id.titlebar_text)).setText("相册");
	}

	@Override
	public void onClick(View v) {
		// While a folder is open, the title's back button returns before super.onClick and only
		// swaps back to the folder grid.
		if (v.getId() == R.id.titlebar_imgbtn_goback && mChildAdapter != null) {
			// Back from the pictures goes to the folders.
			showFolders();
			return;
		}
		super.onClick(v);
		if (v.getId() == R.id.titlebar_text_save) {
			// The save button is visible only while a folder is open, so mChildAdapter is set when
			// finishPicked runs.
			finishPicked();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mChildAdapter != null) {
			showFolders();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishPicked() {
		ArrayList<String> paths = new ArrayList<String>();
		// Checked positions index the open folder's list; e.g. positions 0 and 2 give that
		// folder's newest and third picture.
		for (Integer position : mChildAdapter.getSelPos()) {
			paths.add(mChildAdapter.getItem(position).imgPath);
		}
		// Tapping 完成 with nothing checked keeps the screen open.
		if (paths.isEmpty()) {
			UI.showToastSafe("请选择图片");
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(new File(paths.get(0))));
		data.putStringArrayListExtra(PhotoParentUI.class.getCanonicalName(), paths);
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}
}
