/*
 * Edits the signed-in user's profile. On open it shows the cached User, fetches the server profile
 * to refresh and persist it, and uploads any avatar picture passed in the intent. An avatar tap
 * leads through camera or album, then crop, then upload, all driven from onActivityResult. A city
 * tap opens LocationUI for a result, and the title's save button sends nickname and sex. Every
 * success path updates the shared User and saves it again under "user_info", so other screens
 * reading that copy see the change.
 */
package com.fenmevio.qh;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.ChatImage;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.UploadAvatar;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.UserInfos;
import com.fenmevio.qh.http.HttpCloud;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.utils.UriUtils;
import com.fenmevio.qh.view.FunctionBarViewUserInfo;
import com.fenmevio.qh.view.PopCameraView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 个人信息: avatar (camera or album, cropped, uploaded), nickname, sex and city (LocationUI,
 * which saves the city itself and hands it back under its class name with result 4096).
 * Nickname and sex are saved with /api/user/set_info.
 */
public class UserInfoUI extends BaseUI {

	/** The picture to upload as the avatar when the screen opens. */
	public static final String AVATAR_PATH = "com.fenmevio.qh.UserInfoUI.avatar";

	/**
	 * Serves both as the request code for LocationUI and as the result code it must answer with,
	 * which is why onActivityResult checks it before the RESULT_OK gate.
	 */
	private static final int REQUEST_LOCATION = 4096;

	@ViewInject(R.id.userinfo_layout)
	private View mLayoutRoot;
	@ViewInject(R.id.userinfo_layout_avatar)
	private FunctionBarViewUserInfo mBarAvatar;
	@ViewInject(R.id.userinfo_edt_nickname)
	private EditText mEdtNickname;
	@ViewInject(R.id.userinfo_radio_sex)
	private RadioGroup mRadioSex;
	@ViewInject(R.id.userinfo_layout_city)
	private FunctionBarViewUserInfo mBarCity;

	/**
	 * Built in code rather than injected and placed inside the avatar bar. showUser and
	 * httpSetAvatar load pictures into it.
	 */
	private ImageView mImgAvatar;
	/**
	 * Created on the first avatar tap and reused afterwards, anchored to the root layout.
	 */
	private PopCameraView mCameraView;
	/** The picture handed to the crop screen, used when the crop gives nothing back. */
	private Uri mPickedUri;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_user_info);
		ViewUtils.inject(this);
		// The third flag shows the save button, and initTitle then routes its clicks to onClick.
		// That is how the titlebar_text_save case is reached even though it is absent from
		// @OnClick.
		initTitle("个人信息", true, true, false);
		mImgAvatar = new ImageView(mContext);
		mImgAvatar.setImageResource(R.drawable.ic_avatar_default);
		mBarAvatar.addImg(mImgAvatar);
	}

	@Override
	protected void initData() {
		// Cached values show at once; httpRequest overwrites them once the server answers.
		showUser();
		httpRequest();
		// A picture chosen on the "my" tab comes here to become the avatar.
		String avatar = getIntent().getStringExtra(AVATAR_PATH);
		if (avatar != null) {
			uploadAvatar(avatar);
		}
	}

	private void showUser() {
		User user = User.getInstance();
		mEdtNickname.setText(user.nickname);
		// Gender "0" checks woman and "1" checks man. Any other value leaves the group unchecked,
		// which httpSave then refuses.
		if ("0".equals(user.gender)) {
			mRadioSex.check(R.id.userinfo_radio_woman);
		} else if ("1".equals(user.gender)) {
			mRadioSex.check(R.id.userinfo_radio_man);
		}
		mBarCity.setText(StringUtils.isEmpty(user.city) ? "未设置" : user.city);
		if (!StringUtils.isEmpty(user.avatar)) {
			UI.getImageLoader().displayImage(user.avatar, mImgAvatar, UI.getOptions());
		}
	}

	/** The profile as the server has it. */
	private void httpRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("http://api.app.example/api/user/info", params, new MyRequestCallBack<UserInfos>() {

			@Override
			public void onSuccess(UserInfos obj) {
				User user = User.getInstance();
				// Each profile field the response carries is copied into the single User instance,
				// which is then persisted. showUser redraws from it, which replaces any nickname
				// typed in the meantime.
				user.nickname = obj.data.nickname;
				user.gender = obj.data.gender;
				user.autograph = obj.data.autograph;
				user.country = obj.data.country;
				user.province = obj.data.province;
				user.city = obj.data.city;
				user.phone = obj.data.phone;
				user.Profile = obj.data.Profile;
				user.avatar = obj.data.avatar;
				UI.saveObj("user_info", user);
				showUser();
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.showToastSafe(msg);
			}
		});
	}

	@Override
	@OnClick({ R.id.userinfo_layout_avatar, R.id.userinfo_layout_city })
	public void onClick(View v) {
		// Lets BaseUI handle the back button before the switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titlebar_text_save:
			httpSave();
			break;
		case R.id.userinfo_layout_avatar:
			if (mCameraView == null) {
				mCameraView = new PopCameraView(mContext, mLayoutRoot);
			}
			mCameraView.start();
			break;
		case R.id.userinfo_layout_city:
			skipForResult(LocationUI.class, REQUEST_LOCATION);
			break;
		default:
			break;
		}
	}

	private void httpSave() {
		final String nickname = mEdtNickname.getText().toString().trim();
		if (StringUtils.isEmpty(nickname)) {
			UI.showToastSafe("请输入昵称");
			return;
		}
		// -1 means no button in the group is checked.
		int checked = mRadioSex.getCheckedRadioButtonId();
		if (checked == -1) {
			UI.showToastSafe("请选择性别");
			return;
		}
		// Maps the selection back to the stored codes: woman is "0" and any other checked button
		// is "1".
		final String gender = checked == R.id.userinfo_radio_woman ? "0" : "1";
		UI.showDialog(mContext, "正在保存...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("gender", gender);
		HttpManager.getInstance().send("http://api.app.example/api/user/set_info", params, new MyRequestCallBack<Success>() {

			@Override
			public void onSuccess(Success obj) {
				UI.closeDialog();
				User user = User.getInstance();
				// The callback stores exactly the trimmed nickname and derived gender that were
				// sent, which is why both are final.
				user.nickname = nickname;
				user.gender = gender;
				UI.saveObj("user_info", user);
				UI.showToastSafe(obj.msg);
				AppManager.getAppManager().finishActivity(UserInfoUI.this);
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.closeDialog();
				UI.showToastSafe(msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request returns here, so a cancelled city pick never falls into the
		// picture cases below.
		if (requestCode == REQUEST_LOCATION) {
			// LocationUI answers with 4096, not RESULT_OK; the city is already saved there.
			if (resultCode == REQUEST_LOCATION && data != null) {
				// LocationUI puts the city under its own canonical class name as the extra key.
				String city = data.getStringExtra(LocationUI.class.getCanonicalName());
				User.getInstance().city = city;
				UI.saveObj("user_info", User.getInstance());
				mBarCity.setText(city);
			}
			return;
		}
		// A cancelled camera, album or crop leaves everything as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PopCameraView.START_CAMERA_CODE:
			// The camera writes to the shared PopCameraView.imageUri, so that uri, not the
			// returned intent, holds the photo.
			zoom(PopCameraView.imageUri);
			break;
		case PopCameraView.START_ALBUM_CODE:
			if (data != null && data.getData() != null) {
				zoom(data.getData());
			}
			break;
		case PopCameraView.START_ZOOM_CODE:
			if (data != null && data.getParcelableExtra("data") != null) {
				// return-data: the cropped picture itself.
				uploadAvatar(saveBitmap((Bitmap) data.getParcelableExtra("data")));
			} else {
				// Otherwise the crop's output uri is used, or the picture handed to the crop when
				// the crop returns none. UriUtils turns the uri into a file path, and uploadAvatar
				// rejects an empty path.
				uploadAvatar(UriUtils.getPath(data != null && data.getData() != null ? data.getData() : mPickedUri));
			}
			break;
		default:
			break;
		}
	}

	private void zoom(Uri uri) {
		// Remembered before the crop starts so the crop result can fall back to it.
		mPickedUri = uri;
		try {
			PopCameraView.startPhotoZoom(mContext, uri);
		} catch (ActivityNotFoundException e) {
			// No crop screen on this device: the picture goes up as it is.
			uploadAvatar(UriUtils.getPath(uri));
		}
	}

	/**
	 * Writes the bitmap as quality-100 JPEG to one fixed file in the icon directory, overwriting
	 * any earlier one. It returns that path, or null when writing fails; uploadAvatar then reports
	 * null as an unreadable picture.
	 */
	private String saveBitmap(Bitmap bitmap) {
		String path = FileUtils.getIconDir() + "avatar.jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	/**
	 * The picture goes up as a chat image does (/api/images/chat hands out the place, HttpCloud
	 * puts the file there), then /api/user/upload_avatar makes it the avatar.
	 */
	private void uploadAvatar(final String path) {
		// A null from saveBitmap or UriUtils stops here with a toast.
		if (StringUtils.isEmpty(path)) {
			UI.showToastSafe("无法读取图片");
			return;
		}
		// This dialog is closed on every later path: first-request failure, a failed file upload,
		// and both callbacks of httpSetAvatar.
		UI.showDialog(mContext, "正在上传...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		// Always sent as image/jpeg, whatever the source file is.
		params.addBodyParameter("mimetype", "image/jpeg");
		HttpManager.getInstance().send("http://api.app.example/api/images/chat", params, new MyRequestCallBack<ChatImage>() {

			@Override
			public void onSuccess(final ChatImage obj) {
				// The file transfer blocks, so it runs on the long pool; only the follow-up
				// request is posted back to the main thread.
				ThreadManager.getLongPool().execute(new Runnable() {

					@Override
					public void run() {
						if (HttpCloud.uploadFile(obj, path)) {
							UI.runInMainThread(new Runnable() {

								@Override
								public void run() {
									// The file name the server assigned in the first step tells
									// the avatar call which uploaded picture to use.
									httpSetAvatar(obj.data.param.FileName);
								}
							});
						} else {
							UI.closeDialog();
							UI.showToastSafe("上传失败");
						}
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.closeDialog();
				UI.showToastSafe(msg);
			}
		});
	}

	private void httpSetAvatar(String fileName) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("avatar", fileName);
		HttpManager.getInstance().sendCode("http://api.app.example/api/user/upload_avatar", params, false,
				new MyRequestCallBack<UploadAvatar>() {

					@Override
					public void onSuccess(UploadAvatar obj) {
						UI.closeDialog();
						// Stores and shows the avatar address the server returns, not the local
						// file.
						User.getInstance().avatar = obj.result.avatar;
						UI.saveObj("user_info", User.getInstance());
						UI.getImageLoader().displayImage(obj.result.avatar, mImgAvatar, UI.getOptions());
						UI.showToastSafe("头像已更新");
					}

					@Override
					public void onFailure(int code, String msg) {
						UI.closeDialog();
						UI.showToastSafe(msg);
					}
				});
	}
}
