package com.lanlavia.lib.manager;

import com.lanlavia.mylibrary.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Display options for the shared ImageLoader (see UI.getImageLoader). */
public class ImageLoaderConfig {

	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions friendRoundOptions;

	/** Pictures in general: ic_default while loading, on an empty uri and on failure. */
	public static DisplayImageOptions optionsDefault() {
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default)
					.showImageForEmptyUri(R.drawable.ic_default)
					.showImageOnFail(R.drawable.ic_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return defaultOptions;
	}

	/** Friends' avatars with rounded corners, ic_avatar_default in their place until loaded. */
	public static DisplayImageOptions friendOptionsRound() {
		if (friendRoundOptions == null) {
			friendRoundOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_avatar_default)
					.showImageForEmptyUri(R.drawable.ic_avatar_default)
					.showImageOnFail(R.drawable.ic_avatar_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10))
					.build();
		}
		return friendRoundOptions;
	}
}
