package com.fenmevio.qh.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.lanlavia.lib.utils.UI;

/**
 * 提示音工具类
 * 
 */
public class PlayUtils {

	/**
	 * Plays the phone's default notification sound once. Nothing happens when the phone has none.
	 */
	public static void ring() {
		try {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (uri == null) {
				return;
			}
			Ringtone ringtone = RingtoneManager.getRingtone(UI.getContext(), uri);
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
