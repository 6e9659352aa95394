/*
 * Splash screen that opens MainUI after two seconds and then finishes itself.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.view.KeyEvent;

import com.fenmevio.qh.base.BaseUI;
import com.lidroid.xutils.ViewUtils;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

public class GuidanceUI extends BaseUI {

	@Override
	protected void initView() {
		setContentView(R.layout.ui_guidance);
		ViewUtils.inject(this);

		getPreferences(MODE_PRIVATE);
			UI.postDelayed(new Runnable() {

				@Override
				public void run() {
					mContext.startActivity(new Intent(mContext, MainUI.class));
					AppManager.getAppManager().finishActivity();
				}
			}, 2000);

	}

	
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during the splash finishes every tracked activity and ends the process, so the
		// delayed jump to MainUI never happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishAllActivity();
			System.exit(0);
		}
		return false;
	}
}
