package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Expression;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.TimeUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

/**
 * This is a list-backed form of the conversation row, filled from Body objects.
 */
public class MessageAdapter1 extends BaseAdapter {

	private Context mContext;
	private List<Body> mBodys;

	public MessageAdapter1(Context context, List<Body> bodys) {
		mContext = context;
		mBodys = bodys;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mBodys == null ? 0 : mBodys.size();
	}

	@Override
	public Body getItem(int position) {
		return mBodys == null ? null : mBodys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Body t = mBodys.get(position);
		ViewHolder holder = ViewHolder.get(mContext, position, convertView,
				parent, R.layout.adapter_message);
		TextView value = (TextView) holder
				.getView(R.id.message_text_value);
		ImageView avatar = (ImageView) holder
				.getView(R.id.message_img_avatar);
		// timestamp is in seconds
		holder.setText(R.id.message_text_nickname, t.nickname)
				.setText(
						R.id.message_text_time,
						TimeUtils.formatTimeString(mContext,
								Long.valueOf(t.timestamp)
										* 1000L));
		
		ImageLoader.getInstance().displayImage(t.icon, avatar, UI.getOptions());

		TextView textCount = (TextView) holder
				.getView(R.id.message_text_count);
		if (t.unread <= 0) {
			textCount.setVisibility(View.GONE);
		} else {
			if (t.unread <= 99) {
				textCount.setText(t.unread + "");
			} else {
				textCount.setText("···");
			}
			textCount.setVisibility(View.VISIBLE);
		}

		// type is compared with no null check, so every Body here must carry a type.
		if (t.type.equals("img")) {
			value.setText("[图片]");
		} else if (t.type.equals("voice")) {
			value.setText("[语音]");
		} else if (t.type.equals("card")) {
			value.setText("[名片]");
		} else if (t.type.equals("sell")) {
			if (t.value.equals("endorder")) {
				value.setTextColor(Color.RED);
				value.setText("[交易结束]");
			} else if (t.value.equals("request")) {
				value.setTextColor(Color.RED);
				value.setText("[订单请求中]");
			} else if (t.value.equals("notallow")) {
				value.setTextColor(Color.RED);
				value.setText("[订单取消]");
			} else if (t.value.equals("allow")) {
				value.setTextColor(Color.RED);
				value.setText("[订单进行中]");
			}
		} else {
			// Plain text is drawn black here, and the value is decoded before it is converted to
			// HTML.
			value.setTextColor(Color.BLACK);
			String text = convertText(XmppBase64.dencodeBody(t.value));
			value.setText(Html.fromHtml(text, new ImageResource(), null));
		}

		return holder.getConvertView();
	}

	/**
	 * Same escaping and expression-to-img conversion as MessageAdapter.convertText.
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
			int rId = Integer.parseInt(source);

			// 根据资源id获得Drawable对象
			Drawable drawable = mContext.getResources().getDrawable(rId);
			// Expression images here are dip2px(30) square.
			drawable.setBounds(0, 0, UI.dip2px(30),
					UI.dip2px(30));

			return drawable;
		}
	}
}
