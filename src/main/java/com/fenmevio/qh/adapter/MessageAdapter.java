package com.fenmevio.qh.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Expression;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.MessageFragment;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.TimeUtils;
import com.lanlavia.lib.utils.UI;

/**
 * Each cursor row needs "body" and "who_jid" columns; the body holds encoded JSON.
 */
public class MessageAdapter extends CursorAdapter {

	private ViewHolder holder;

	public MessageAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder = getHolder(view);

		String json = cursor.getString(cursor.getColumnIndex("body"));
		// If decoding gives an empty string, nothing is set, so a recycled row keeps the texts it
		// showed before.
		json = XmppBase64.dencodeBody(json);
		if (!StringUtils.isEmpty(json)) {
			Body body = GsonUtil.jsonToBean(json, Body.class);

			body.who_jid = cursor.getString(cursor.getColumnIndex("who_jid"))
					.toLowerCase();
			// Unread counts are kept under the own jid joined to the lowercased peer jid,
			// defaulting to 0.
			body.unread = UI.getInt(User.getInstance().jid + body.who_jid, 0);

			// timestamp is in seconds
			holder.time.setText(TimeUtils.formatTimeString(
					context,
					Long.valueOf(body.timestamp) * 1000L));

			// This call may return a different Body, so nickname, icon, unread, type and value are
			// read from its result.
			body = MessageFragment.getCardMessage(body);
			holder.nickname.setText(body.nickname);

			ImageLoader.getInstance().displayImage(body.icon, holder.avatar,
					UI.getOptions());

			// Badge rule: 0 or less hides it, 1 to 99 shows the number, 100 or more shows an
			// ellipsis.
			if (body.unread <= 0) {
				holder.textCount.setVisibility(View.GONE);
			} else {
				if (body.unread <= 99) {
					holder.textCount.setText(body.unread + "");
				} else {
					holder.textCount.setText("···");
				}
				holder.textCount.setVisibility(View.VISIBLE);
			}

			// A missing type is shown as plain text, the same as an unknown type.
			if (body.type == null) {
				holder.value.setTextColor(Color.parseColor("#858585"));
				// body.value is decoded on its own, separately from the whole body decoded above.
				String text = convertText(XmppBase64.dencodeBody(body.value));
				holder.value.setText(Html.fromHtml(
						text,
						new ImageResource(), null));
			} else if (body.type.equals("img")) {
				// The img, voice and card labels set no color, so they keep the color last applied
				// to this recycled view.
				holder.value.setText("[图片]");
			} else if (body.type.equals("voice")) {
				holder.value.setText("[语音]");
			} else if (body.type.equals("card")) {
				holder.value.setText("[名片]");
			} else if (body.type.equals("sell")) {
				// A sell value outside these five leaves the previous text and color in place.
				if (body.value.equals("endorder")) {
					holder.value.setTextColor(Color.RED);
					holder.value.setText("[交易结束]");
				} else if (body.value.equals("request")) {
					holder.value.setTextColor(Color.RED);
					holder.value.setText("[订单请求中]");
				} else if (body.value.equals("notallow")) {
					holder.value.setTextColor(Color.RED);
					holder.value.setText("[订单取消]");
				} else if (body.value.equals("allow")) {
					holder.value.setTextColor(Color.RED);
					holder.value.setText("[订单进行中]");
				} else if (body.value.equals("timeout")) {
					holder.value.setTextColor(Color.RED);
					holder.value.setText("[订单超时]");
				}
			} else {
				holder.value.setTextColor(Color.parseColor("#858585"));
				String text = convertText(XmppBase64.dencodeBody(body.value));
				holder.value.setText(Html.fromHtml(
						text,
						new ImageResource(), null));
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = UI.inflate(context, R.layout.adapter_message);
		return view;
	}

	/**
	 * The holder is cached on the view tag, so findViewById runs once per inflated view.
	 */
	private ViewHolder getHolder(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	class ViewHolder {

		TextView value;
		ImageView avatar;
		TextView nickname;
		TextView textCount;
		TextView time;

		public ViewHolder(View view) {
			value = (TextView) view.findViewById(R.id.message_text_value);
			avatar = (ImageView) view.findViewById(R.id.message_img_avatar);
			nickname = (TextView) view.findViewById(R.id.message_text_nickname);
			textCount = (TextView) view.findViewById(R.id.message_text_count);
			time = (TextView) view.findViewById(R.id.message_text_time);
		}
	}

	/**
	 * The text is HTML-escaped, spaces become &nbsp; and newlines become <br/>; "a b\n" gives
	 * "a&nbsp;b<br/>". Each expression code is escaped the same way so it still matches, then it
	 * is swapped for an img tag whose src is its drawable id.
	 */
	public String convertText(String content) {
		String text = TextUtils.htmlEncode(content).replace(" ", "&nbsp;").replace("\n", "<br/>");
		for (int i = 0; i < Expression.expressionList.size(); i++) {
			text = text.replace(TextUtils.htmlEncode(Expression.expressionList.get(i).getCode()),
					"<img src=\"" + Expression.expressionList.get(i).getDrableId()
							+ "\" />");
		}
		return text;
	}

	// 自定义图片类,根据source来获取相应的图片资源
	class ImageResource implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {

			// User text is escaped first, so the only img tags are those from convertText, and
			// source holds a resource id.
			int rId = Integer.parseInt(source);

			// 根据资源id获得Drawable
			Drawable drawable = UI.getResources().getDrawable(rId);
			// Html needs explicit bounds to draw the image; here it is dip2px(20) on each side.
			drawable.setBounds(0, 0, UI.dip2px(20),
					UI.dip2px(20));

			return drawable;
		}
	}
}
