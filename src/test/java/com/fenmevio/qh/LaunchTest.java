/*
 * Robolectric tests of app start and MainUI's tabs. The package's launch intent opens GuidanceUI,
 * which starts MainUI after two seconds of looper time; MainUI is built from that intent to check
 * its five tabs and tab switching. The second test logs in as user 2, sets the is_login flag,
 * opens the My tab and follows the service entry to ServiceUI, whose web view must load the
 * backend's /api/kefu/ page.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.view.TabIndicatorView;
import com.lanlavia.lib.utils.UI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherOpensMainWithItsFiveTabs() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fenmevio.qh");
		GuidanceUI guidance = Robolectric.buildActivity(GuidanceUI.class, launch).setup().get();
		// Two seconds of main-looper time lets GuidanceUI's delayed start fire.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(guidance).getNextStartedActivity();
		assertEquals(MainUI.class.getName(), next.getComponent().getClassName());

		MainUI main = Robolectric.buildActivity(MainUI.class, next).setup().get();
		LinearLayout tabs = main.findViewById(R.id.main_layout_tabs);
		assertEquals(5, tabs.getChildCount());
		TextView fourth = tabs.getChildAt(3).findViewById(R.id.tab_text_text);
		assertEquals("好友", fourth.getText().toString());

		ViewPager pager = main.findViewById(R.id.main_pager);
		tabs.getChildAt(4).performClick();
		// The click alone isn't enough; idling the looper lets the pager reach index 4 and the
		// fifth tab report itself selected.
		ShadowLooper.idleMainLooper();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(true, ((TabIndicatorView) tabs.getChildAt(4)).isTabSelected());
	}

	@Test
	public void myTabOpensCustomerServiceFromTheBackend() {
		login("2", "bob");
		UI.saveBoolean("is_login", true);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.showMyTab();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.my_layout_service).performClick();
		Intent service = shadowOf(main).getNextStartedActivity();
		ServiceUI ui = Robolectric.buildActivity(ServiceUI.class, service).setup().get();
		WebView web = ui.findViewById(R.id.service_web);
		assertEquals(System.getProperty("qh.backend") + "/api/kefu/", shadowOf(web).getLastLoadedUrl());
	}
}
