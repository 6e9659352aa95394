// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: shows an image (a
// local path or a URI) in an ImageView through universal-image-loader when it is set up,
// otherwise decodes a local file in place, shrunk to at most about 256 pixels a side.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		if (uri == null) {
			container.setImageDrawable(null);
			return;
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(uri.contains("://") ? uri : "file://" + uri, container);
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri, opts);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 256) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		container.setImageBitmap(BitmapFactory.decodeFile(uri, opts));
	}
}
