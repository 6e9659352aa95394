/*
 * Robolectric tests of LoginUI through submitLogin. A good login must finish the screen, fill the
 * User singleton with user 2's data, set the is_login flag and show the nickname on MainUI's My
 * tab. Empty fields and a wrong password must each be refused with a toast.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevio.qh.bean.User;
import com.lanlavia.lib.utils.UI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void goodLoginFillsTheUserKeepsItAndShowsItOnTheMyTab() throws Exception {
		LoginUI login = submitLogin("bob", "bob123");
		waitFor(login::isFinishing);
		User user = User.getInstance();
		assertEquals("2", user.user_id);
		assertEquals("bob", user.account);
		assertEquals("bob@localhost", user.jid);
		assertEquals("xk-bob", user.xmppkey);
		assertTrue(UI.getBoolean("is_login", false));

		// user still refers to the object the login filled, and the nickname check below compares
		// against it.
		forgetUser();
		assertEquals("2", User.getInstance().user_id);

		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.showMyTab();
		ShadowLooper.idleMainLooper();
		TextView nickname = main.findViewById(R.id.my_text_nickname);
		assertEquals(user.nickname, nickname.getText().toString());
		// the friends tab loads in the background: it ends before the next test forgets the user
		AdapterView<?> friends = main.findViewById(R.id.friend_swip_list);
		waitFor(() -> friends.getAdapter() != null);
	}

	@Test
	public void wrongPasswordShowsTheRefusalAndEmptyFieldsAreRefused() {
		submitLogin("", "bob123");
		// Read at once, without waiting, so the empty-field refusals must come before any request.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		submitLogin("bob", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		submitLogin("bob", "wrong");
		// The wrong password needs the backend's answer, so its toast is awaited; the flag must
		// stay false.
		waitForToast("用户名或密码错误");
		assertFalse(UI.getBoolean("is_login", false));
	}
}
