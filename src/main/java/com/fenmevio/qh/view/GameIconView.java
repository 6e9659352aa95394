/*
 * Selectable game tab that shows an icon and a name. Selection switches between two icon URLs and
 * between a black and a grey name colour. A click on an unselected tab reports its gameId to the
 * hosting SellerInfoUI and then selects the tab; deselecting other tabs is left to the caller
 * through unSelect(). Icons come from the image loader's disk cache when a cached file exists, and
 * are otherwise loaded through displayImage.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.lanlavia.lib.utils.UI;

import java.io.File;

public class GameIconView extends LinearLayout {

	private ImageView icon;
	private TextView name;
	private View view;
	private boolean selected;
	private String iconSelected;
	private String iconUnselect;
	private String gameId;
	private String gameName;
	private Context mContext;

	/**
	 * Sets up views only; mContext and the game data are set only by the five-argument
	 * constructor, which the click handler relies on.
	 */
	public GameIconView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		view = View.inflate(ctx, R.layout.layout_game_icon, this);
		icon = (ImageView) findViewById(R.id.id_img_game_icon);
		name = (TextView) findViewById(R.id.id_txt_game_name);
		view.setOnClickListener(new OnGameIconClickListener());
	}

	public GameIconView(Context ctx, String iconSelected,
			String iconUnselected, String gameName, String gameId) {
		this(ctx, null);
		this.iconSelected = iconSelected;
		this.iconUnselect = iconUnselected;
		this.gameName = gameName;
		this.gameId = gameId;
		mContext = ctx;
		name.setText(gameName);
	}

	public class OnGameIconClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A click on an already selected tab does nothing, so tapping it again does not notify
			// the host again.
			if (selected == false) {
				// The context must be a SellerInfoUI, because the cast is how the tab reports the
				// chosen gameId.
				SellerInfoUI sdUi = (SellerInfoUI) mContext;
				sdUi.onGameIconCkick(gameId);
				select();
			}
		}
	}

	public void select() {
		selected = true;
		// Uses a cached file straight from disk when one exists; otherwise displayImage loads the
		// URL with the shared options.
		File fi = UI.getImageLoader().getDiskCache().get(iconSelected);
		if (fi != null && fi.exists()) {
			icon.setImageURI(Uri.fromFile(fi));
		} else {
			UI.getImageLoader().displayImage(iconSelected, icon,
					UI.getOptions());
		}
		name.setTextColor(Color.parseColor("#000000"));
	}

	public void unSelect() {
		selected = false;
		File fi = UI.getImageLoader().getDiskCache().get(iconUnselect);
		if (fi != null && fi.exists()) {
			icon.setImageURI(Uri.fromFile(fi));
		} else {
			UI.getImageLoader().displayImage(iconUnselect, icon,
					UI.getOptions());
		}
		name.setTextColor(Color.parseColor("#B5B5B5"));
	}

	/**
	 * Returns this tab's own flag rather than the selected state that View.setSelected keeps.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}
}
