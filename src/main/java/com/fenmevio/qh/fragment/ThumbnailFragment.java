/*
 * Shows one gallery slot as a photo, a video still with a play button, or a fixed placeholder,
 * depending on the type given to the constructor. For photos it collects the image URLs from the
 * thumbnails list, and tapping the photo opens ViewPagerUI with that list and the tapped URL. For
 * videos, tapping the play button passes the video and still URLs to the hosting SellerInfoUI's
 * fullScreen. Both load listeners size the target view to wrap_content while the placeholder shows
 * and to match_parent once the bitmap arrives. The no-arg constructor leaves type at 0, which
 * equals TYPE_IMAGE, and leaves every URL null.
 */
package com.fenmevio.qh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.ViewPagerUI;
import com.fenmevio.qh.bean.Thumbnail;
import com.fenmevio.qh.view.MyVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.utils.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ThumbnailFragment extends Fragment implements android.view.View.OnClickListener {

	/**
	 * Codes compared against both the constructor's type and each Thumbnail.type; TYPE_NULL
	 * selects the built-in default drawable.
	 */
	public static int TYPE_NULL = -1;
	public static int TYPE_IMAGE = 0;
	public static int TYPE_VIDEO = 1;
	private MyVideoView video;
	private int type;
	private String imgUrl , videoUrl;
	private ImageView thumbnail, play;
	/**
	 * Only the image entries of thumbnails, sent to the pager as its full list; the pager never
	 * receives video entries.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	List<Thumbnail> thumbnails ;
	public ThumbnailFragment() {
		super();
	}
	public ThumbnailFragment(int type, String path, String videoUri,
			List<Thumbnail> thumbnails) {
		this.type = type;
		imgUrl = path;
		videoUrl = videoUri;
		this.thumbnails = thumbnails;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's own layout_* attributes are not applied here.
		View view = inflater.inflate(R.layout.frag_thumbnail, null);
		final ImageView img = (ImageView) view.findViewById(R.id.id_img_thumbnail);
		video = (MyVideoView) view.findViewById(R.id.id_video_thumbnail);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.id_layout_video);
		play = (ImageView) view.findViewById(R.id.id_img_video_play);
		thumbnail = (ImageView) view
				.findViewById(R.id.id_img_video_thumbnail);
		
		if (type == TYPE_IMAGE) {
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cleared before refilling because onCreateView can run again on the same instance,
			// and without this the list would hold duplicate URLs.
			imgUrls.clear();
			if(thumbnails != null){				
				for (Thumbnail item : thumbnails) {
					if (item.type == TYPE_IMAGE) {
						imgUrls.add(item.url);
					}
				}
			}
			layout.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			// While loading, wrap_content keeps the placeholder drawable at its own size. On
			// completion, match_parent lets CENTER_CROP fill the slot, and on failure the size
			// stays at wrap_content.
			UI.getImageLoader().displayImage(imgUrl, img, optionsDefault(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {							
							ViewGroup.LayoutParams params = img.getLayoutParams();
							params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							img.requestLayout();
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ViewGroup.LayoutParams params = img.getLayoutParams();
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.MATCH_PARENT;
							img.requestLayout();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UI.getContext(), ViewPagerUI.class);
					Bundle bundle = new Bundle();
					// The cast holds because imgUrls is always the ArrayList created at its
					// declaration.
					bundle.putSerializable("imgList", (Serializable)imgUrls);
					bundle.putString("curImg", imgUrl);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
		} else if (type == TYPE_VIDEO) {
			img.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			// Only the still image at imgUrl is loaded here; the video view receives no URI in
			// this method.
			UI.getImageLoader().displayImage(imgUrl, thumbnail, optionsDefault(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
							params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							thumbnail.requestLayout();
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.MATCH_PARENT;
							thumbnail.requestLayout();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			
			// The play button uses the fragment's own onClick, which opens full screen.
			play.setOnClickListener(this);
			
		} else if (type == TYPE_NULL) {
			// CENTER shows the default drawable at its own size instead of cropping it. A type
			// matching none of the three branches leaves every view as the layout defines it.
			layout.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			img.setScaleType(ImageView.ScaleType.CENTER);
			img.setImageResource(R.drawable.ic_default);
		}
		return view;
	}
	
	/**
	 * Points the video view at videoUrl, and each time playback completes it shows the play button
	 * and still again. It starts no playback itself.
	 */
	@Deprecated
	public void init() {
		video.setVideoURI(Uri.parse(videoUrl));
		video.setVideoURI(Uri.parse(videoUrl));
		video.requestFocus();
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				play.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.VISIBLE);
			}
		});
		
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
			}
		});
	}
	/**
	 * Returns a new option set on every call and needs no fragment instance. One drawable covers
	 * loading, an empty URI and a failed load, and results are cached in memory and on disk.
	 */
	public static DisplayImageOptions optionsDefault() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_sellerinfo_default)//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_sellerinfo_default)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_sellerinfo_default)//设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）)
		.build();
		return options;
	}
	@Override
	public void onClick(View view) {
		// The hosting activity must be a SellerInfoUI; any other activity makes this cast throw
		// ClassCastException.
		SellerInfoUI activity = (SellerInfoUI) getActivity();
		activity.fullScreen(videoUrl, imgUrl);
	}
}
