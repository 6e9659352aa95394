/*
 * Bottom popup listing three share targets over a dimmed parent, built the same way as the camera
 * picker. The constructor inflates the sheet, adds a hidden translucent overlay to the parent and
 * registers this object as the click listener of all three entries. start fades the overlay in and
 * shows the sheet. Each entry's click shows a toast with the target's label and then calls close,
 * which dismisses the sheet and fades the overlay out.
 */
package com.fenmevio.qh.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenmevio.qh.R;
import com.lanlavia.lib.utils.UI;

/**
 * 红包分享选择
 * 
 */
public class PopLuckyMoneyView extends PopupWindow implements View.OnClickListener {



    private Context mContext;
    private ViewGroup mParent;
    private View mLayout;

    /**
     * @param context
     *            上下文
     * @param parent
     *            父容器
     */
    public PopLuckyMoneyView(Context context, View parent) {
        super();
        // The overlay is added to this parent as a child, so it must be a ViewGroup.
        this.mParent = (ViewGroup) parent;
        this.mContext = context;
        View layout = UI.inflate(context,
                R.layout.layout_pop_lucky_money);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.style_pop_camera_anim);
        // A non-null background lets outside touches and the back key dismiss the window on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        mLayout = new View(context);
        ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mLayout.setVisibility(View.GONE);
        mLayout.setBackgroundColor(Color.parseColor("#96000000"));
        mLayout.setLayoutParams(tParams);
        mParent.addView(mLayout);
        setContentView(layout);

        //分享到朋友圈
        LinearLayout shareFriend = (LinearLayout) layout.findViewById(R.id.id_pop_lucky_money_share_friend);
        shareFriend.setOnClickListener(this);
        //分享到微信
        LinearLayout shareWeChat = (LinearLayout) layout.findViewById(R.id.id_pop_lucky_money_share_wechat);
        shareWeChat.setOnClickListener(this);
        //分享到新浪微博
        LinearLayout shareSina = (LinearLayout) layout.findViewById(R.id.id_pop_lucky_money_share_sina);
        shareSina.setOnClickListener(this);

        // Outside touches and the back key dismiss without reaching onClick, so this keeps the
        // overlay from staying visible on those paths.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the three share entries are registered with this listener; any other id matches no
        // case and does nothing.
        switch (view.getId()) {
            case R.id.id_pop_lucky_money_share_friend:
                UI.showToastSafe("朋友圈");
                close();
                break;
            case R.id.id_pop_lucky_money_share_wechat:
                UI.showToastSafe("微信");
                close();
                break;
            case R.id.id_pop_lucky_money_share_sina:
                UI.showToastSafe("新浪微博");
                close();
                break;
        }
    }

    /**
     * Call after construction to show the sheet; the overlay fades in over 300 ms while the sheet
     * appears at the bottom of the parent's window.
     */
    public void start() {
        mLayout.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mLayout, "alpha",
                new float[] { 0f, 1f });
        anim.setDuration(300).start();
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The overlay stays visible until the 300 ms fade ends and only then becomes GONE, so it keeps
     * drawing over the parent during the fade.
     */
    public void close() {
        dismiss();
        ObjectAnimator anim = ObjectAnimator.ofFloat(mLayout, "alpha",
                new float[] { 1f, 0f });
        anim.setDuration(300);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayout.setVisibility(View.GONE);
            }

        });
    }
}
