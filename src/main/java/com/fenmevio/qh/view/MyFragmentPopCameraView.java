/*
 * Builds a bottom popup for choosing a picture from the camera or the album, or optionally
 * recording video, and holds the static helpers that turn the returned URIs into a file path, a
 * square crop request or an upright image. The constructor adds a full-screen dim layer to the
 * parent, and start() and close() fade it in and out around showing and dismissing the popup. Each
 * click handler launches a system activity through the static fragment and stores the request
 * code. The camera's output URI is kept in imageUri so the result handler can find the photo after
 * the activity returns.
 */
package com.fenmevio.qh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevio.qh.PhotoParentUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.utils.BmpUtils;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.UI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description 我的界面的弹出框，添加设置头像
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyFragmentPopCameraView extends PopupWindow {
	public static final int START_CAMERA_CODE = 0;//拍照
	public static final int START_ALBUM_CODE = 1;//从相册中选择
	public static final int START_ZOOM_CODE = 2;//放大裁剪
	public static final int START_VIDEO_CODE = 3; //视频录像

	/**
	 * Static so the camera's output URI survives until the fragment's result callback runs,
	 * outside this popup instance.
	 */
	public static Uri imageUri;
	public static Uri videoUri;
	private View mLayout;
	private ViewGroup mParent;

	private Context mContext;
	/**
	 * Static and assigned only by the MyFragment constructor; the click handlers and
	 * startPhotoZoom launch through whichever fragment was assigned last.
	 */
	private static MyFragment fragment;
	private boolean isUserDefined;
	private static int code;

	public MyFragmentPopCameraView(MyFragment fragment, View parent) {
		this(UI.getContext(), parent, true, false);
		MyFragmentPopCameraView.fragment = fragment;
	}

	public MyFragmentPopCameraView(Context context, View parent, boolean takevideo) {
		this(context, parent, true, takevideo);
	}

	/**
	 * The parent is cast to ViewGroup, so it must be one; the dim layer is added to it once here
	 * and stays as a child, hidden while the popup is closed.
	 */
	public MyFragmentPopCameraView(Context context, View parent, boolean isUserDefined, boolean isTakevideo) {
		mParent = (ViewGroup) parent;
		mContext = context;
		this.isUserDefined = isUserDefined;

		final View view = UI.inflate(context, R.layout.layout_pop_camera);//选择框

		TextView takevideo = (TextView) view.findViewById(R.id.camera_text_takevideo);
		LinearLayout videoLayout = (LinearLayout) view.findViewById(R.id.camera_layout_takevideo);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.style_pop_camera_anim);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// platforms, which setOutsideTouchable relies on.
		setBackgroundDrawable(new BitmapDrawable());

		mLayout = new View(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLayout.setVisibility(View.GONE);
		// Alpha 0x96 gives a semi-transparent black overlay behind the popup.
		mLayout.setBackgroundColor(Color.parseColor("#96000000"));
		mLayout.setLayoutParams(layoutParams);
		mParent.addView(mLayout);

		setContentView(view);

		view.findViewById(R.id.camera_text_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = START_CAMERA_CODE;
				ContentValues values = new ContentValues();
				// Inserting an empty row reserves a new MediaStore image URI for the camera to
				// write into, so the full-size photo is stored there instead of coming back as a
				// thumbnail.
				Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				//调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageUri = uri;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				fragment.startActivityForResult(intent, START_CAMERA_CODE);
				close();
			}
		});
		if (isTakevideo) {
			videoLayout.setVisibility(View.VISIBLE);
			takevideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//调用系统摄像功能
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// A value of 1 asks the camera for high-quality video rather than low quality
					// (0).
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					fragment.startActivityForResult(intent, START_VIDEO_CODE);
					close();
				}
			});
		} else {
			videoLayout.setVisibility(View.GONE);
		}
		view.findViewById(R.id.camera_text_photo_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = START_ALBUM_CODE;
				// The MyFragment constructor passes true, so that path always opens the system
				// picker; false sends the user to PhotoParentUI instead.
				if (isUserDefined) {
					Intent intent = new Intent();
					intent.setType("image/*");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// OPEN_DOCUMENT returns a documents-provider URI, which is why
						// getContentPathFromUri exists to map it back to a media URI.
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					} else {
						intent.setAction(Intent.ACTION_GET_CONTENT);// 设置作为内容给用户选择
					}
					fragment.startActivityForResult(intent, START_ALBUM_CODE);
				} else {
					fragment.skipActivity(PhotoParentUI.class);
				}
				close();
			}
		});
		view.findViewById(R.id.camera_text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				close();
			}
		});
	}

	/**
	 * The 300 ms fade-in of the dim layer runs at the same time as the popup is shown at the
	 * bottom of the parent.
	 */
	public void start() {
		mLayout.setVisibility(View.VISIBLE);
		ObjectAnimator oa = ObjectAnimator.ofFloat(mLayout, "alpha", 0, 1);
		oa.setDuration(300);
		oa.start();
		showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The layer is set to GONE only when the fade-out ends, so it stays visible but transparent
	 * for 300 ms after dismiss.
	 */
	public void close() {
		dismiss();
		ObjectAnimator oa = ObjectAnimator.ofFloat(mLayout, "alpha", 1, 0);
		oa.setDuration(300);
		oa.start();
		oa.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * When no file path is found for the URI, it is rewritten to a media URI so the crop activity
	 * can read it. The crop is square (aspect 1:1). On the H60-L01 model the result is 350×350 and
	 * returned as intent data; on every other model it is 600×600 with return-data false.
	 */
	public static void startPhotoZoom(Context context, Uri uri) {
		String mPath = getFilePathFromUri(uri);
		Intent intent = new Intent();

		//（3）<当图片的路径是null，用uri转码路径uri>
		if (mPath == null) {
			uri = getContentPathFromUri(uri);
		}
		//（4）<设置裁剪输出的宽高，H60-L01机型单独处理并直接返回数据>
		if (Build.MODEL.equals("H60-L01")){
			intent.putExtra("outputX", 350);
			intent.putExtra("outputY", 350);
			intent.putExtra("return-data", true);
		}else {
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
			intent.putExtra("return-data", false);

		}
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//设置可以裁剪
		intent.putExtra("crop", "true");
		//目的是设置裁剪区域比例，X:Y
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//是否支持缩放
		intent.putExtra("scale", true);
		fragment.startActivityForResult(intent, START_ZOOM_CODE);
	}

	//根据uri获取路径
	public static String getFilePathFromUri(Uri uri) {
		String path = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		ContentResolver resolver = UI.getContext().getContentResolver();
		//查询不到时直接使用uri的路径
		Cursor cursor = resolver.query(uri, proj, null, null, null);
		if (cursor == null) {
			path = uri.getPath();
		} else {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	//根据带有content://的uri获取路径content://com.android.providers.media.documents/document/image:347
	public static Uri getContentPathFromUri(Uri uri) {
		// Below KitKat, or when the URI has no document id, the URI is returned unchanged. A
		// document id is split on ':' and the part after the colon becomes the row id appended to
		// the external images path. An id without a colon makes ids[1] throw
		// ArrayIndexOutOfBoundsException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			if (DocumentsContract.getDocumentId(uri) != null) {
				//（1）<把路径最后的id分割出来>
				String wholeID = DocumentsContract.getDocumentId(uri);
				String[] ids = wholeID.split(":");
				//（2）<根据id拼接路径>
				String mediaPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath();
				uri = Uri.parse("content://media" + mediaPath + "/" + ids[1]);
				Log.i("One", "uri:" + uri);

			}
		}
		return uri;
	}

	//判断图片是否需要旋转，如果需要就返回旋转后的图片的uri,如果不需要就返回原来的uri
	public static Uri rotationImg(Uri uri) {
		//（1）根据uri获取路径
		String path = getFilePathFromUri(uri);
		//（2）判断路径是否为空
		if (path == null) {
			// A documents URI has no DATA path, so it is mapped to its media URI and queried
			// again.
			path = getFilePathFromUri(getContentPathFromUri(uri));
		}
		Log.i("One", "path:" + path);
		//（3）创建Bitmap
		BitmapFactory.decodeFile(path);
		FileOutputStream b = null;
		Bitmap mBitmap = BitmapFactory.decodeFile(path);
		//判断是否旋转
		int degree = BmpUtils.readPictureDegree(path);
		Log.i("One", "degree:" + degree);
		//（4）如果旋转，则旋转图片
		if (degree != 0) {
			mBitmap = BmpUtils.rotaingImageView(degree, mBitmap);
			try {
				// Every rotation overwrites the same temp.jpg in the icon directory, so a URI from
				// an earlier call then points at the newest image.
				path = FileUtils.getIconDir() + "temp.jpg";
				b = new FileOutputStream(new File(path));
				//旋转后重新保存到本地临时文件
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (b != null) {
						b.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			uri = Uri.fromFile(new File(path));
		}
		return uri;
	}

	//刷新相册，将刚刚拍的添加到相册中
	public static void refreshSDK(String strOutFilePath) {
		// Passing null for MIME types lets the scanner infer the type from the file extension; no
		// completion callback is registered.
		MediaScannerConnection.scanFile(UI.getContext(), new String[]{strOutFilePath},
			null,
			null);
	}
}
