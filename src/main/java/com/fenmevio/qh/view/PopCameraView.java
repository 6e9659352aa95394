/*
 * A bottom popup offering photo capture, image picking and, when isTakevideo is set, video
 * recording and video picking. Each option starts an activity for a result, using the START_*
 * request codes, and then closes the popup. The static imageUri and code keep the capture target
 * and the chosen action readable after the popup is gone. The context must be a FragmentActivity,
 * or a BaseUI for the album options. A translucent view added to the parent dims the screen
 * between start and close. The static startPhotoZoom sends a square crop request for an image Uri.
 */
package com.fenmevio.qh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevio.qh.PhotoParentUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.base.BaseUI;
import com.lanlavia.lib.utils.UI;

@TargetApi(19)
public class PopCameraView extends PopupWindow{
    private Context mContext;
    private ViewGroup mParent;

    private View mLayout;

    /**
     * Static, so the capture target stays readable without an instance after the popup closes;
     * only the photo option assigns imageUri.
     */
    public static Uri imageUri, videoUri;
    public static final int START_CAMERA_CODE = 0x00;
    public static final int START_ALBUM_CODE = 0x01;
    public static final int START_ZOOM_CODE = 0x02;
    public static final int START_VIDEO_CODE = 0x03;
    public static final int START_SYSVIDEO_CODE = 0x04;
    /**
     * Last chosen action: START_CAMERA_CODE for a photo, START_ALBUM_CODE for either album option,
     * while the video album request itself uses START_SYSVIDEO_CODE.
     */
    public static int code;

    private boolean isUserDefined;

    public PopCameraView(Context context, View parent) {
        this(context, parent, true, false);
    }

    public PopCameraView(Context context, View parent ,boolean isTakevideo) {
        this(context, parent, true, isTakevideo);
    }

    public PopCameraView(Context context, View parent, boolean isUserDefined, boolean isTakevideo) {
        this.mParent = (ViewGroup) parent;
        this.mContext = context;
        this.isUserDefined = isUserDefined;
        View view = UI.inflate(context, R.layout.layout_pop_camera);
        TextView takevideo = (TextView)view.findViewById(R.id.camera_text_takevideo);
        LinearLayout videoLayout = (LinearLayout)view.findViewById(R.id.camera_layout_takevideo);
        LinearLayout sysvideoLayout = (LinearLayout)view.findViewById(R.id.video_album);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.style_pop_camera_anim);
        setBackgroundDrawable(new BitmapDrawable());

        mLayout = new View(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setVisibility(View.GONE);
        mLayout.setBackgroundColor(Color.parseColor("#96000000"));
        mLayout.setLayoutParams(layoutParams);
        mParent.addView(mLayout);

        setContentView(view);

        view.findViewById(R.id.camera_text_photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 code = START_CAMERA_CODE;
                // Inserts an empty MediaStore image row so the camera has a content Uri to write
                // to; that Uri is kept in imageUri.
                ContentValues contentValues = new ContentValues();
                Uri uri = mContext.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageUri = uri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                ((FragmentActivity) mContext).startActivityForResult(intent, START_CAMERA_CODE);
                close();
            }
        });
        // With isTakevideo both video rows are shown; without it only the record row is hidden,
        // and the video-album row keeps its layout visibility.
        if(isTakevideo){
            videoLayout.setVisibility(View.VISIBLE);
            sysvideoLayout.setVisibility(View.VISIBLE);

            takevideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // A quality value of 1 requests high-quality capture.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    ((FragmentActivity) mContext).startActivityForResult(intent, START_VIDEO_CODE);
                    close();
                }
            });
        }else{
            videoLayout.setVisibility(View.GONE);
        }

        view.findViewById(R.id.camera_text_photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = START_ALBUM_CODE;
                // isUserDefined selects the system image picker; otherwise the in-app
                // PhotoParentUI screen is opened instead.
                if (isUserDefined) {
                    Intent intent = new Intent();
                    intent.setType("image/*");//相片类型
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((BaseUI) mContext).startActivityForResult(intent, START_ALBUM_CODE);
                } else {
                    ((BaseUI) mContext).skipActivity(PhotoParentUI.class);
                }
                close();
            }
        });

        //系统相册 视频选择
        view.findViewById(R.id.video_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = START_ALBUM_CODE;
                
                Intent intent = new Intent();
                intent.setType("video/*");//视频类型
                intent.setAction(Intent.ACTION_GET_CONTENT);
                ((BaseUI) mContext).startActivityForResult(intent, START_SYSVIDEO_CODE);

                close();
            }
        });


        // Cancel only closes the popup; code and imageUri are left unchanged.
        view.findViewById(R.id.camera_text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });
    }

    public void start() {
        mLayout.setVisibility(View.VISIBLE);
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(300).start();
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses, fades the dimming view out over 300 ms and hides it when the fade ends.
     */
    public void close() {
        dismiss();
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLayout.setVisibility(View.GONE);
            }
        });
    }

    //开始裁剪
    public static void startPhotoZoom(Context context, Uri uri) {
        Log.i("One", "uri:" + uri);
        Intent intent = new Intent();
        //通过getPath获取
        if(uri.toString().contains("file")){
            uri.getPath();
        }else if(MyFragmentPopCameraView.getFilePathFromUri(uri)==null){
            uri = MyFragmentPopCameraView.getContentPathFromUri(uri);
        }

        if(android.os.Build.MODEL.equals("H60-L01")){
            intent.putExtra("outputX", 350);
            intent.putExtra("outputY", 350);
            intent.putExtra("return-data", true);
        }else{
            intent.putExtra("outputX", 600);
            intent.putExtra("outputY", 600);
            intent.putExtra("return-data", false);
        }
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        ((FragmentActivity) context).startActivityForResult(intent, START_ZOOM_CODE);
    }

}
