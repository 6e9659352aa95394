package com.fenmevio.qh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.MyFragment;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.thridbean.UserInfoWX;
import com.fenmevio.qh.utils.TaskUtils;
import com.fenmevio.qh.view.FunctionBarViewUserInfo;
import com.fenmevio.qh.wxapi.WXEntryActivity;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.UI;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(AccountTest.NoExitRunner.class)
public class AccountTest extends AppTestBase {

	@Before
	public void loginBob() {
		User u = User.getInstance();
		u.user_id = "2";
		u.account = "bob";
		u.password = "bob123";
		u.jid = "bob@localhost";
		u.xmppkey = "xk-bob";
		u.xp_server = "localhost";
		u.xp_port = 5222;
		UI.saveBoolean("is_login", true);
		UI.saveObj("user_info", u);
		ExitInterceptor.status = null;
	}

	@Test
	public void settingShowsTheVersionAndClearsCacheAndChats() throws Exception {
		Files.write(new File(FileUtils.getCacheDir(), "old.jpg").toPath(), new byte[2048]);
		ContentValues row = new ContentValues();
		row.put("body", "你好");
		row.put("who_jid", "alice@localhost");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(MessageProvider.MESSAGE_URI, row);

		SettingUI setting = open(SettingUI.class, null);
		assertEquals("V2.1", bar(setting, R.id.setting_layout_version));
		assertEquals("2.00KB", bar(setting, R.id.setting_layout_clear));
		setting.findViewById(R.id.setting_layout_clear).performClick();
		waitFor(() -> bar(setting, R.id.setting_layout_clear).equals("0B"));

		setting.findViewById(R.id.setting_layout_clear_chat).performClick();
		waitFor(() -> {
			try (Cursor c = resolver.query(MessageProvider.MESSAGE_URI, null, null, null, null)) {
				return c.getCount() == 0;
			}
		});
	}

	@Test
	public void quitAsksFirstThenForgetsTheUserAndTheMyTabIsLoggedOut() throws Exception {
		MainUI main = open(MainUI.class, null);
		main.showMyTab();
		main.findViewById(R.id.my_layout_setting).performClick();
		SettingUI setting = open(SettingUI.class, shadowOf(main).getNextStartedActivity());
		CookieManager.getInstance().setCookie("http://api.app.example", "sid=1");

		setting.findViewById(R.id.setting_btn_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(UI.getBoolean("is_login", false));

		setting.findViewById(R.id.setting_btn_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(setting::isFinishing);
		assertEquals(Integer.valueOf(0), ExitInterceptor.status);
		assertTrue(main.isFinishing());
		assertNull(CookieManager.getInstance().getCookie("http://api.app.example"));
		assertFalse(UI.getBoolean("is_login", false));
		assertNull(UI.getObj("user_info"));

		// The next start of the app.
		forgetUser();
		MainUI again = open(MainUI.class, null);
		again.showMyTab();
		assertEquals("未登录", text(again, R.id.my_text_nickname));
		assertEquals(View.VISIBLE, again.findViewById(R.id.my_btn_login).getVisibility());
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTheNextLoginTheNewOne() {
		User.getInstance().user_id = "3";
		AccountSafetyUI safety = open(AccountSafetyUI.class, null);
		safety.findViewById(R.id.safety_layout_update_password).performClick();
		UpdatePasswordUI page = open(UpdatePasswordUI.class, shadowOf(safety).getNextStartedActivity());
		changePassword(page, "carol123", "carol456", "carol457");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		changePassword(page, "wrong", "carol456", "carol456");
		waitForToast("原密码错误");
		changePassword(page, "carol123", "carol456", "carol456");
		waitFor(page::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		submitLogin("carol", "carol123");
		waitForToast("用户名或密码错误");
		LoginUI login = submitLogin("carol", "carol456");
		waitFor(login::isFinishing);
		assertEquals("3", User.getInstance().user_id);
	}

	@Test
	public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
		UpdatePhoneCodeUI page = open(UpdatePhoneCodeUI.class, null);
		set(page, R.id.update_phone_edt_phone, "13900000002");
		page.findViewById(R.id.update_phone_btn_code).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"));
		String code = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
		set(page, R.id.update_phone_edt_code, "1" + code);
		page.findViewById(R.id.update_phone_btn_bind).performClick();
		waitForToast("验证码错误");
		set(page, R.id.update_phone_edt_code, code);
		page.findViewById(R.id.update_phone_btn_bind).performClick();
		waitFor(page::isFinishing);

		forgetUser();
		assertEquals("当前手机号：13900000002", text(open(UpdatePhoneCodeUI.class, null), R.id.update_phone_text_current));
	}

	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void profileTaskLeadsToTheProfileWhoseNicknameAndCityShowAfterReopening() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
		MainUI main = open(MainUI.class, null);
		main.showMyTab();
		main.findViewById(R.id.my_layout_task).performClick();
		TaskUI tasks = open(TaskUI.class, shadowOf(main).getNextStartedActivity());
		View task = taskRow(tasks, "完善个人信息");
		assertEquals(View.VISIBLE, task.findViewById(R.id.img_not_finish).getVisibility());
		task.performClick();
		UserInfoUI info = open(UserInfoUI.class, shadowOf(tasks).getNextStartedActivity());
		waitFor(() -> "深圳".equals(bar(info, R.id.userinfo_layout_city)));

		// 所在地: the city of the host's fix, saved with 使用定位城市.
		waitFor(() -> User.getInstance().currentCity != null);
		info.findViewById(R.id.userinfo_layout_city).performClick();
		IntentForResult toLocated = shadowOf(info).getNextStartedActivityForResult();
		LocationUI located = open(LocationUI.class, toLocated.intent);
		assertEquals("上海", text(located, R.id.location_text_location));
		located.findViewById(R.id.location_text_current_location).performClick();
		waitFor(located::isFinishing);
		info.onActivityResult(toLocated.requestCode, 4096, shadowOf(located).getResultIntent());
		assertEquals("上海", bar(info, R.id.userinfo_layout_city));

		// 所在地: a province, then its city; each list answers with 4096.
		info.findViewById(R.id.userinfo_layout_city).performClick();
		IntentForResult toProvinces = shadowOf(info).getNextStartedActivityForResult();
		LocationUI provinces = open(LocationUI.class, toProvinces.intent);
		ListView list = provinces.findViewById(R.id.location_list);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(0);
		IntentForResult toCities = shadowOf(provinces).getNextStartedActivityForResult();
		LocationUI cities = open(LocationUI.class, toCities.intent);
		shadowOf((ListView) cities.findViewById(R.id.location_list)).performItemClick(1);
		waitFor(cities::isFinishing);
		provinces.onActivityResult(toCities.requestCode, 4096, shadowOf(cities).getResultIntent());
		assertTrue(provinces.isFinishing());
		info.onActivityResult(toProvinces.requestCode, 4096, shadowOf(provinces).getResultIntent());
		assertEquals("广州", bar(info, R.id.userinfo_layout_city));

		set(info, R.id.userinfo_edt_nickname, "小鲍");
		((RadioGroup) info.findViewById(R.id.userinfo_radio_sex)).check(R.id.userinfo_radio_man);
		info.findViewById(R.id.titlebar_text_save).performClick();
		waitFor(info::isFinishing);
		assertTrue(rewardToast("完善个人信息", "+5赠送金"));

		forgetUser();
		UserInfoUI again = open(UserInfoUI.class, null);
		assertEquals("小鲍", text(again, R.id.userinfo_edt_nickname));
		waitFor(() -> "广州".equals(bar(again, R.id.userinfo_layout_city)));
		task = taskRow(open(TaskUI.class, null), "完善个人信息");
		assertEquals(View.VISIBLE, task.findViewById(R.id.img_finish).getVisibility());
	}

	@Test
	public void taskReportsGoOutOncePerAccountAndTheListShowsThem() {
		MainUI main = open(MainUI.class, null);
		MyFragment.taskFinish = false;
		TaskUtils.isHttpTaskChat_1(main);
		assertTrue(MyFragment.taskFinish);
		waitFor(() -> rewardToast("参与聊天", "+2赠送金"));
		MyFragment.taskFinish = false;
		TaskUtils.isHttpTaskChat_1(main);
		assertFalse(MyFragment.taskFinish);
		TaskUtils.isHttpTaskEvaluate_1(main);

		TaskUI tasks = open(TaskUI.class, null);
		taskRow(tasks, "参与聊天").performClick();
		assertEquals("任务已完成", ShadowToast.getTextOfLatestToast());
		// Bought once: the evaluation is in, the order's send and over are not.
		taskRow(tasks, "完成一次购买").performClick();
		assertEquals("任务进行中", ShadowToast.getTextOfLatestToast());
		// The day's login went out with the first answer MainUI got.
		taskRow(tasks, "每月登录20次").performClick();
		assertEquals("任务进行中", ShadowToast.getTextOfLatestToast());
		taskRow(tasks, "与10名用户成为好友").performClick();
		assertEquals("任务未进行", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatSignInEndsWithTheBroadcastThatMyTabTakes() {
		open(MainUI.class, null);
		LoginUI login = open(LoginUI.class, null);
		login.findViewById(R.id.login_btn_wechat).performClick();
		assertTrue(login.isFinishing());
		WXEntryActivity entry = open(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertNotNull(lastWeChatBroadcast());
		assertNull(lastWeChatBroadcast().getSerializableExtra("userinfo"));

		// Were WeChat to sign in, its code goes for a token and then for the user.
		SendAuth.Resp ok = new SendAuth.Resp();
		ok.code = "c1";
		WXEntryActivity signedIn = open(WXEntryActivity.class, null);
		signedIn.onResp(ok);
		assertTrue(signedIn.isFinishing());
		waitFor(() -> lastWeChatBroadcast().getSerializableExtra("userinfo") != null);
		assertEquals("wx-c1", ((UserInfoWX) lastWeChatBroadcast().getSerializableExtra("userinfo")).openid);
		// The my tab signs in with that user: the server makes an account for the openid.
		waitFor(() -> "wx-c1".equals(User.getInstance().openid));
		assertEquals("微信用户", User.getInstance().nickname);
		assertEquals(User.getInstance().account + "@localhost", User.getInstance().jid);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent lastWeChatBroadcast() {
		Intent last = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			last = MyFragment.ACTION_NAME.equals(sent.getAction()) ? sent : last;
		}
		return last;
	}

	private static View taskRow(TaskUI tasks, String name) {
		ListView list = tasks.findViewById(R.id.id_task_list);
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.task_text_taskname))) {
				return row;
			}
		}
		throw new AssertionError(name);
	}

	/** The reward toast (HttpManager, from "tasked"): the task's title and its award. */
	private static boolean rewardToast(String title, String award) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View v = toast.getView();
			if (v != null && title.equals(text(v, R.id.tvTextToast)) && award.equals(text(v, R.id.tvTextToast2))) {
				return true;
			}
		}
		return false;
	}

	private static void changePassword(UpdatePasswordUI page, String old, String pass, String confirm) {
		set(page, R.id.update_password_edt_old, old);
		set(page, R.id.update_password_edt_new, pass);
		set(page, R.id.update_password_edt_confirm, confirm);
		page.findViewById(R.id.update_password_btn_submit).performClick();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String bar(Activity a, int id) {
		return ((FunctionBarViewUserInfo) a.findViewById(id)).getText();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The host's geocoder: every fix is in 上海. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("上海");
			return Collections.singletonList(address);
		}
	}

	/**
	 * SettingUI.quit ends with System.exit(0), which would end the test JVM: in this test class
	 * that call (in SettingUI only) is taken by ExitInterceptor, which notes the status instead.
	 */
	public static class NoExitRunner extends RobolectricTestRunner {
		public NoExitRunner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			List<Interceptor> all = new ArrayList<>(super.findInterceptors());
			all.add(new ExitInterceptor());
			return all;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedClass(SettingUI.class.getName()).build();
		}
	}

	public static class ExitInterceptor extends Interceptor {
		static Integer status;

		public ExitInterceptor() {
			super(new MethodRef(System.class, "exit"));
		}

		public static void exit(int code) {
			status = code;
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
		}
	}
}
