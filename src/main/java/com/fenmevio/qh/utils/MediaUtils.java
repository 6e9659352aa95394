/*
 * Reads and writes video thumbnails through the MediaStore thumbnail table. getVideoThumbnail
 * takes a frame from a video, writes it as a JPEG with compressImage, and records it with
 * updateThumbnailsDb. getVideoMediaThumbnailsPathByID looks up a recorded path by video id.
 */
package com.fenmevio.qh.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 媒体工具类
 * 
 */
public class MediaUtils {

	/**
	 * Returns the DATA path of the first thumbnail row whose VIDEO_ID matches id, or an empty
	 * string when there is no row or the query returns null.
	 */
	public static String getVideoMediaThumbnailsPathByID(Context context, long id) {
		String url = "";
		String[] selectionArgs = {id + ""};
		Log.e("id", id + "");
		String selection = Thumbnails.VIDEO_ID + " = ?";
		Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToNext()) {
			int column_index = cursor.getColumnIndex(Thumbnails.DATA);
			url = cursor.getString(column_index);// 拿到图片的url
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) {
			cursor.close();
		}
		return url;
	}

	/**
	 * Returns null when no frame can be taken from the video or the JPEG cannot be written. Otherwise it writes a JPEG under
	 * DCIM/.thumbnails, named by the current milliseconds, and records it for videoid.
	 */
	public static String getVideoThumbnail(Context context, String uri, int videoid, int kind) {
		// 创建缩略图
		Bitmap bt = ThumbnailUtils.createVideoThumbnail(uri, kind);
		if (bt == null) {
			return null;
		}
		String path = Environment.getExternalStorageDirectory() + "/DCIM/.thumbnails";
		File file = compressImage(bt, System.currentTimeMillis() + ".jpg", path);
		// compressImage returns its File even after a failed write, having deleted it, so
		// existence is the success test here.
		if (!file.exists()) {
			return null;
		}
		// 更新缩略图数据库
		updateThumbnailsDb(videoid, context, file.getPath(), bt.getHeight(), bt.getWidth(), kind);
		return file.getPath();
	}

	/**
	 * Inserts one thumbnail row. An insert failure is logged and not rethrown, so callers still
	 * get the path back.
	 */
	public static void updateThumbnailsDb(long videoid, Context context, String fileName, int height, int width, int kind) {
		Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(Thumbnails.DATA, fileName);
		values.put(Thumbnails.VIDEO_ID, videoid);
		values.put(Thumbnails.KIND, kind);
		values.put(Thumbnails.WIDTH, width);
		values.put(Thumbnails.HEIGHT, height);
		try {
			context.getContentResolver().insert(uri, values);
			Log.i("One", "更新缩略图数据库成功");
		} catch (Exception ex) {
			Log.i("One", "更新缩略图数据库失败：" + ex.getMessage());
		}
	}

	/**
	 * Writes image as a JPEG at quality 90 into filepath, creating the directory first. On any
	 * write error the file is deleted, but the File object is still returned.
	 */
	public static File compressImage(Bitmap image, String finename, String filepath) {
		File dirfile = new File(filepath);
		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		File file = new File(filepath + "/" + finename);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			image.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ignored) {
				}
			}
		}
		return file;
	}
}
