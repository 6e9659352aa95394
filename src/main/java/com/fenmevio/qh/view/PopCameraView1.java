/*
 * Bottom-sheet popup that offers taking a photo, optionally recording a video, or picking an
 * image, and dims the parent with an overlay it adds there. The constructor inflates the sheet and
 * adds a hidden translucent black overlay to the parent. It wires each button to launch an
 * activity for result with one of the request codes here, then call close. start fades the overlay
 * in and shows the sheet at the bottom; close dismisses the sheet and fades the overlay out, and
 * every dismissal path goes through close. The context must be an activity that is both a
 * FragmentActivity and a BaseUI, because the launches cast it to each.
 */
package com.fenmevio.qh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevio.qh.PhotoParentUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.base.BaseUI;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.UI;

import java.io.File;

/**
 * 照相/相册 选择
 */
public class PopCameraView1 extends PopupWindow {

	/**
	 * Request codes passed to startActivityForResult; the host's onActivityResult tells the four
	 * flows apart by them, so they must stay distinct.
	 */
	public static final int START_ALBUM_CODE = 1;
	public static final int START_CAMERA_CODE = 0;
	public static final int START_ZOOM_CODE = 2;
	public static final int START_VIDEO_CODE = 3;

	/**
	 * Static so the host activity can read, once the camera returns, which file the camera was
	 * told to write; imageUri is replaced on every photo tap.
	 */
	public static Uri videoUri;
	public static Uri imageUri;
	private Context mContext;
	private ViewGroup mParent;
	private View mLayout;
	private boolean isUserDefined;

	/**
	 * @param context
	 *            上下文
	 * @param parent
	 *            父容器
	 */
	public PopCameraView1(Context context, View parent) {
		this(context, parent, true, false);
	}

	/**
	 * @param context
	 *            上下文
	 * @param parent
	 *            父容器
	 */
	public PopCameraView1(Context context, View parent, boolean isTakevideo) {
		this(context, parent, true, isTakevideo);
	}

	/**
	 * @param context
	 *            上下文
	 * @param parent
	 *            父容器
	 * @param isUserDefined
	 *            是否使用系统相册选择图片
	 * @param isTakevideo
	 *            是否显示录像功能
	 */
	public PopCameraView1(Context context, View parent, boolean isUserDefined,
			boolean isTakevideo) {

		super();
		// The parent must be a ViewGroup because the overlay is added to it as a child; any other
		// View fails this cast.
		this.mParent = (ViewGroup) parent;
		this.mContext = context;
		this.isUserDefined = isUserDefined;
		View layout = UI.inflate(context, R.layout.layout_pop_camera);
		TextView takevideo = (TextView) layout
				.findViewById(R.id.camera_text_takevideo);
		LinearLayout videoLayout = (LinearLayout) layout
				.findViewById(R.id.camera_layout_takevideo);

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.style_pop_camera_anim);
		// A non-null background is what lets outside touches and the back key dismiss the popup on
		// older platform versions.
		setBackgroundDrawable(new BitmapDrawable());

		// Full-size overlay that dims the screen behind the sheet; it starts GONE and only start
		// makes it visible.
		mLayout = new View(context);
		ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mLayout.setVisibility(View.GONE);
		mLayout.setBackgroundColor(Color.parseColor("#96000000"));
		mLayout.setLayoutParams(tParams);
		mParent.addView(mLayout);

		setContentView(layout);

		// 拍照
		layout.findViewById(R.id.camera_text_photograph).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The directory string is joined directly to the timestamp, so it must end
						// with a separator; a tap at time 1234 ms yields <dir>1234.jpg, giving
						// each photo its own file.
						Uri uri = Uri.fromFile(new File(FileUtils
								.getIconDir()
								+ System.currentTimeMillis()
								+ ".jpg"));
						imageUri = uri;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						((FragmentActivity) mContext).startActivityForResult(
								intent, START_CAMERA_CODE);
						close();
					}
				});

		// 录小视频
		if (isTakevideo) {
			videoLayout.setVisibility(View.VISIBLE);
			takevideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					// 0是低品质，1是高品质，默认是1
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					((FragmentActivity) mContext).startActivityForResult(
							intent, START_VIDEO_CODE);
					close();
				}
			});
		} else {
			videoLayout.setVisibility(View.GONE);
		}

		// 相册
		layout.findViewById(R.id.camera_text_photo_album).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// True launches the platform picker for any image type; false opens the
						// in-app PhotoParentUI screen through skipActivity instead of a result
						// request.
						if (isUserDefined) {
							Intent intent = new Intent();
							intent.setType("image/*");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							} else { // api < 19
								intent.setAction(Intent.ACTION_GET_CONTENT);
							}
							((BaseUI) mContext).startActivityForResult(intent,
									START_ALBUM_CODE);
						} else {
							((BaseUI) mContext)
									.skipActivity(PhotoParentUI.class);
						}

						close();
					}
				});

		// 取消
		layout.findViewById(R.id.camera_text_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});

		// Outside touches and the back key dismiss the window without any button, so this makes
		// the overlay fade out on those paths too.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				close();
			}
		});
	}

	/**
	 * The overlay fades from transparent to opaque over 300 ms while the sheet appears at the
	 * bottom of the parent's window with the slide animation style.
	 */
	public void start() {
		mLayout.setVisibility(View.VISIBLE);
		ObjectAnimator anim = ObjectAnimator.ofFloat(mLayout, "alpha",
				new float[] { 0f, 1f });
		anim.setDuration(300).start();
		showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The fade-out starts after dismiss, and the overlay is set GONE only when the 300 ms
	 * animation ends, so it keeps covering the parent until then.
	 */
	public void close() {
		dismiss();
		ObjectAnimator anim = ObjectAnimator.ofFloat(mLayout, "alpha",
				new float[] { 1f, 0f });
		anim.setDuration(300);
		anim.start();
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mLayout.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Static so it can be called from the host's onActivityResult, for example with imageUri after
	 * START_CAMERA_CODE. It requests a square 1:1 crop of 350 by 350 pixels, and return-data asks
	 * for the cropped image inside the result intent, delivered under START_ZOOM_CODE.
	 */
	public static void startPhotoZoom(Context context, Uri uri) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");// 裁剪
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 发送裁剪信号
		intent.putExtra("aspectX", 1); // X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("outputX", 350); // 裁剪区的宽
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true); // 是否以数据方式返回
		((FragmentActivity) context).startActivityForResult(intent,
				START_ZOOM_CODE);
	}

}
