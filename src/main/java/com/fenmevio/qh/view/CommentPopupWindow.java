/*
 * Shows a full-width popup above a dimmed overlay that covers the parent. The constructor adds a
 * hidden overlay view to the parent, so the parent passed in must be a ViewGroup. start() and
 * showpp() make the overlay visible and show the popup at the bottom or centre of that parent.
 * Dismissals, including outside touches, reach close() through the dismiss listener, and close()
 * hides the overlay again.
 */
package com.fenmevio.qh.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

@SuppressLint("NewApi")
public class CommentPopupWindow extends PopupWindow {

    private ViewGroup parent;
    private View layout;

    public CommentPopupWindow(Context ctx, View parent, View v) {
        this.parent = (ViewGroup) parent;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable is needed for outside touches
        // to dismiss the popup on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Dimmed overlay added over the parent while the popup is shown
        layout = new View(ctx);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.GONE);
        // Black with alpha 0x96, which is 150 of 255, so about 59% opaque.
        layout.setBackgroundColor(Color.parseColor("#96000000"));
        layout.setLayoutParams(layoutParams);
        // The overlay stays in the parent for the popup's whole lifetime; only its visibility
        // changes.
        this.parent.addView(layout);

        setContentView(v);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers dismissals the class did not start, such as outside touches or back
                // presses, so the overlay never stays visible after the popup is gone.
                close();
            }
        });
    }

    public void start() {
        layout.setVisibility(View.VISIBLE);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void showpp() {
        layout.setVisibility(View.VISIBLE);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void close() {
        layout.setVisibility(View.GONE);
        dismiss();
    }
}
