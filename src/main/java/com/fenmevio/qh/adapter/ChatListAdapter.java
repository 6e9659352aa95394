/*
 * Binds a list of chat Msg records to ListView rows, one row layout per message kind and
 * direction. Each Msg body is passed through XmppBase64.dencodeBody and GsonUtil into a Body,
 * whose type (chat, voice, img, card or sell) and whether receive_jid matches the current user's
 * jid pick the view type in getItemViewType and the layout in createViewByMessage. getView then
 * fills that layout. Text goes through convertText, then linkUrl, then Html.fromHtml with
 * ImageResource. Image rows feed the shared mImageUrls gallery list, and voice rows read the
 * static curMessage to animate the playing item. The host receives clicks through three listener
 * interfaces that it must register with the setters.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.ViewPagerUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Expression;
import com.fenmevio.qh.bean.Msg;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.utils.BmpUtils;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.ScreenUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.TimeUtils;
import com.lanlavia.lib.utils.UI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseAdapter {
	
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	
	private Context mContext;
	private OnVoiceClickListener mOnVoiceClickListener;
	private OnChatLongClickListener mOnChatLongClickListener;
	private OnResendListener mOnResendListener;
	/**
	 * Only the reference is stored, so rows follow the caller's list whenever the ListView asks
	 * again, for example after notifyDataSetChanged.
	 */
	private List<Msg> mMsgs;
	/**
	 * Avatar URL shown on incoming rows, meaning rows whose receive_jid is the current user;
	 * outgoing rows use User.getInstance().avatar instead.
	 */
	private String mAvatar;
	private String mCurrentImage;
	/**
	 * Voice bubble widths are derived from these two values. On a 1080 px wide screen the maximum
	 * is 756 px and the minimum is 162 px.
	 */
	private int mMaxItemWidth;
	private int mMinItemWidth;
	private DisplayImageOptions mOptions;
	
	//普通消息
	private static final int MESSAGE_TYPE_RIGHT_TXT = 1;
	private static final int MESSAGE_TYPE_LEFT_TXT = 0;
	//语音消息
	private static final int MESSAGE_TYPE_RIGHT_VOICE = 3;
	private static final int MESSAGE_TYPE_LEFT_VOICE = 2;
	//图像消息
	private static final int MESSAGE_TYPE_RIGHT_IMG = 5;
	private static final int MESSAGE_TYPE_LEFT_IMG = 4;
	//名片消息
	private static final int MESSAGE_TYPE_RIGHT_CARD = 7;
	private static final int MESSAGE_TYPE_LEFT_CARD = 6;
	//预约规则
    private static final int MESSAGE_TYPE_RIGHT_SELL = 9;
	private static final int MESSAGE_TYPE_LEFT_SELL = 8;
	//提示规则
    private static final int MESSAGE_TYPE_OTHER_SELL= 10;
	/**
	 * Static, so every adapter instance shares it. getView starts the voice animation only on the
	 * row whose Msg id equals this message's id.
	 */
	public static Msg curMessage;//当前播放的消息

	/**
	 * Collects the holder of each voice row when createViewByMessage builds it without a
	 * convertView. Recycled rows are not added again.
	 */
	public ArrayList<ViewHolder> views = new ArrayList<ViewHolder>();
	/**
	 * Gallery URLs in the order their rows were first bound, newest binding at the front, with no
	 * duplicates. The whole list is passed to ViewPagerUI when an image is tapped.
	 */
	private LinkedList<String> mImageUrls = new LinkedList<String>();
	
	public ChatListAdapter(Context context, List<Msg> mMsgs,String avatar) {
		super();
		this.mContext = context;
		this.mMsgs = mMsgs;
		this.mAvatar=avatar;
		// Both widths are fixed once, from the screen width at construction time. For example, a
		// 1000 px screen gives a maximum of 700 and a minimum of 150.
		mMaxItemWidth=(int) (ScreenUtils.getScreenWidth(context)*0.7f);
		mMinItemWidth=(int) (ScreenUtils.getScreenWidth(context)*0.15f);
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_default) // 设置图片加载或解码过程中发生错误显示的图片					
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转)
	    .displayer(new FadeInBitmapDisplayer(0))
		.build(); 

	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no row is requested.
		return mMsgs == null ? 0 : mMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is recomputed from the decoded body on every call. Direction is a
		// case-insensitive jid comparison: if receive_jid "a@h" matches the user jid "A@H", the
		// row is incoming and gets the even "LEFT" type.
		Msg msg = mMsgs.get(position);
		String json = XmppBase64.dencodeBody(msg.body);
		Body body=GsonUtil.jsonToBean(json, Body.class);
		if(body.type.equals("chat")){
			return User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()) ? MESSAGE_TYPE_LEFT_TXT
					: MESSAGE_TYPE_RIGHT_TXT;
		}else if(body.type.equals("voice")){
			return User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()) ? MESSAGE_TYPE_LEFT_VOICE
					: MESSAGE_TYPE_RIGHT_VOICE;
		}else if(body.type.equals("img")){
			return User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()) ? MESSAGE_TYPE_LEFT_IMG
					: MESSAGE_TYPE_RIGHT_IMG;
		}else if(body.type.equals("card")){
			return User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()) ? MESSAGE_TYPE_LEFT_CARD
					: MESSAGE_TYPE_RIGHT_CARD;
		}else if(body.type.equals("sell")){
			return User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()) ? MESSAGE_TYPE_LEFT_SELL
					: MESSAGE_TYPE_RIGHT_SELL;
		}
		// Any body type not listed falls through to 10. createViewByMessage has no layout for it,
		// so getView renders an empty View.
		return MESSAGE_TYPE_OTHER_SELL;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, 0 through 10, or the ListView
		// recycler could be handed an out-of-range type.
		return 11;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = createViewByMessage(position, convertView, parent);
		if (holder == null) {
			// an unknown type has no layout: an empty row, as the last branch below meant
			return new View(mContext);
		}
		final Msg msg = mMsgs.get(position);
		holder.setTag(msg);
		String json = XmppBase64.dencodeBody(msg.body);
		final Body body=GsonUtil.jsonToBean(json, Body.class);
		final Body bodyCur;
		final Body bodyPre;
		// The previous message is used only for the one-minute time gap. For position 0 the index
		// is clamped to 0, so the row is compared with itself.
		Msg msgPre = mMsgs.get(position-1<0?0:position-1);
		String strBodyPre = msgPre .body;
		strBodyPre=XmppBase64.dencodeBody(strBodyPre);
		bodyCur=body;
		bodyPre=GsonUtil.jsonToBean(strBodyPre, Body.class);
		// Timestamps are stored in seconds and converted to milliseconds here, which is the unit
		// TimeUtils.formatTimeStringOfChat receives.
		long curTime = Long.valueOf(bodyCur.timestamp)*1000;
		long preTime = Long.valueOf(bodyPre.timestamp)*1000;
		
		
		if(body.type.equals("chat")){
			TextView text_time = holder.getView(R.id.chat_text_time);
			// The first row always shows its time. Later rows show it only when more than 60,000
			// ms separate them from the previous message. Timestamps 1000 and 1061 differ by
			// 61,000 ms, so the time is shown; 1000 and 1060 differ by exactly 60,000 ms, so it is
			// hidden.
			if(getCount()==1){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else if(position==0){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else{
				if(curTime-preTime>1000*60){
					text_time.setVisibility(View.VISIBLE);
					text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
				}else{
					text_time.setVisibility(View.GONE);
				}
			}
			
			TextView text_content = holder.getView(R.id.chat_text_text_content);
			ImageView img_avater = holder.getView(R.id.chat_img_avatar);
			// Both branches register the sender's jid, so tapping an avatar opens the profile of
			// whoever sent that message.
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				UI.getImageLoader().displayImage(mAvatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}else{
				UI.getImageLoader().displayImage(User.getInstance().avatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}
			
			// Order matters here. convertText HTML-escapes the user text first, so the only tags
			// left are the emoticon img tags and the anchor that linkUrl adds afterwards.
			String content=linkUrl(convertText(XmppBase64.dencodeBody(body.value)));
			Spanned span = Html.fromHtml(content, new ImageResource(), null);
			text_content.setText(span);
			text_content.setMovementMethod(LinkMovementMethod.getInstance());
			// No null check is made here, so setOnChatLongClickListener must have been called
			// before a text row is long-pressed.
			text_content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					mOnChatLongClickListener.click(v, position);
					return true;
				}
			});
			
		}else if(body.type.equals("voice")){
			
			TextView text_time = holder.getView(R.id.chat_text_time);
			if(getCount()==1){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else if(position==0){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else{
				if(curTime-preTime>1000*60){
					text_time.setVisibility(View.VISIBLE);
					text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
				}else{
					text_time.setVisibility(View.GONE);
				}
			}
			
			ImageView chat_voice_dian =  holder.getView(R.id.chat_voice_dian);
			ImageView img_avater =  holder.getView(R.id.chat_img_avatar);
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				UI.getImageLoader().displayImage(mAvatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
				// The unread dot is only handled on incoming voice rows. It is visible while
				// voiceRead is "no" and hidden for any other value.
				if(body.voiceRead.equals("no")){
					chat_voice_dian.setVisibility(View.VISIBLE);
				}else{
					chat_voice_dian.setVisibility(View.GONE);
				}
			}else{
				UI.getImageLoader().displayImage(User.getInstance().avatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}
			
			// The duration label is the rounded seconds followed by a double quote. For example,
			// 4.6 is shown as 5".
			holder.setText(R.id.chat_voice_text_time, Math.round(body.time)+"\"");
			
			final FrameLayout layout = holder.getView(R.id.chat_voice_layout);
			final View icon = holder.getView(R.id.chat_voice_view_icon);
			ViewGroup.LayoutParams para = layout.getLayoutParams();
			// The width grows linearly with the clip length from mMinItemWidth. With a minimum of
			// 162 and a maximum of 756, a 10-second clip is 162 + 12.6 × 10 = 288 px wide, and a
			// 60-second clip is 918 px wide.
			para.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * body.time);
			layout.requestLayout();
			
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnVoiceClickListener!=null){
						// The last argument is true for incoming messages, letting the player
						// choose the left or right animation for the icon.
						mOnVoiceClickListener.play(body, msg,position, icon,User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase()));
					}
				}
			});
			// When this row holds the message currently playing, the icon background is swapped to
			// the animation matching its direction and started. Rebinding after a scroll therefore
			// resumes the visual state.
			if(curMessage!=null){
				if(msg.id == curMessage.id){
					if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
						icon.setBackgroundResource(R.drawable.draw_anim_chat_left_voice);
						AnimationDrawable draw = (AnimationDrawable) icon.getBackground();
						draw.start();
					}else{
						icon.setBackgroundResource(R.drawable.draw_anim_chat_right_voice);
						AnimationDrawable draw = (AnimationDrawable) icon.getBackground();
						draw.start();
					}
				}
			}
		}else if(body.type.equals("img")){
			
			TextView text_time = holder.getView(R.id.chat_text_time);
			if(getCount()==1){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else if(position==0){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else{
				if(curTime-preTime>1000*60){
					text_time.setVisibility(View.VISIBLE);
					text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
				}else{
					text_time.setVisibility(View.GONE);
				}
			}
			
			ImageView img_avater = (ImageView)holder.getView(R.id.chat_img_avatar);
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				UI.getImageLoader().displayImage(mAvatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}else{
				UI.getImageLoader().displayImage(User.getInstance().avatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}
			
			final ImageView chat_img_img=(ImageView)holder.getView(R.id.chat_img_img);
			final ImageView chat_img_load=(ImageView)holder.getView(R.id.chat_img_load);
			final ImageView chat_img_failure=(ImageView)holder.getView(R.id.chat_img_failure);
			FrameLayout layout=(FrameLayout)holder.getView(R.id.chat_root_view);
			
			if(body.img_type==0){
				ImageLoader.getInstance().displayImage("file://"+body.url, chat_img_img, UI.getOptions(),new LoadListener(body));
				AnimationDrawable chat_img_load_draw = (AnimationDrawable) chat_img_load.getBackground();
				// Upload state drives two overlays. null or "success" hides both, "request" shows
				// the running load animation, and "failure" shows the retry icon. Any other value
				// leaves the overlays as the recycled view had them.
				if(msg.statics==null){
					chat_img_load_draw.stop();
					chat_img_load.setVisibility(View.GONE);
					chat_img_failure.setVisibility(View.GONE);
				}else if(msg.statics.equals("request")){
					chat_img_load.setVisibility(View.VISIBLE);
					chat_img_failure.setVisibility(View.GONE);
					chat_img_load_draw.start();
				}else if(msg.statics.equals("success")){
					chat_img_load_draw.stop();
					chat_img_load.setVisibility(View.GONE);
					chat_img_failure.setVisibility(View.GONE);
				}else if(msg.statics.equals("failure")){
					chat_img_failure.setVisibility(View.VISIBLE);
					chat_img_load.setVisibility(View.GONE);
					// Tapping retry hides both overlays at once, then hands the same Msg and Body
					// to the resend listener, if one is set.
					chat_img_failure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							chat_img_load.setVisibility(View.GONE);
							chat_img_failure.setVisibility(View.GONE);
							if(mOnResendListener!=null){
								mOnResendListener.send(msg,body);
							}
						}
					});
				}
				boolean isNetworkUrl=StringUtils.isEmpty(body.url)==false&&body.url.contains("http://");
				String galleryUrl=isNetworkUrl?body.url:"file://"+body.url;
				// addFirst together with the contains check keeps one entry per URL, placing newly
				// seen images at the front of the gallery list.
				if(!mImageUrls.contains(galleryUrl)){
					mImageUrls.addFirst(galleryUrl);
				}
				// The tag is what the tap handler below reads as the current image, so it must
				// equal the string stored in mImageUrls.
				chat_img_img.setTag(galleryUrl);
				if(isNetworkUrl){
					ImageLoader.getInstance().displayImage(body.url, chat_img_img, UI.getOptions(),new LoadListener(body));
				}
			}else{
				// Remote images are first laid out centred at wrap_content. They are then resized
				// on completion, and failures and cancellations leave the view unchanged.
				ImageLoader.getInstance().displayImage(body.url, chat_img_img, UI.getOptions(),new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						para.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
						view.setLayoutParams(para); 
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// The bitmap is shown at the body's declared size multiplied by the factor
						// from BmpUtils.getScale, not at its decoded size.
						float factor=BmpUtils.getScale(body.width, body.height);
						int w = (int) (body.width*factor);
						int h = (int) (body.height*factor);
						LayoutParams para = new LayoutParams(w,h);
						view.setLayoutParams(para); 
						((ImageView)view).setImageBitmap(bitmap);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				if(!mImageUrls.contains(body.url)){
					mImageUrls.addFirst(body.url);
				}
				chat_img_img.setTag(body.url);
			}
			
			// Opens ViewPagerUI with the full gallery list and the tapped image. The context comes
			// from UI.getContext, while the activity is started from mContext.
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentImg=new Intent(UI.getContext(),ViewPagerUI.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("imgList", mImageUrls);
					FrameLayout f=(FrameLayout)v;
					// The current image is taken from the tag of the clicked FrameLayout's first
					// child, converted to a string.
					bundle.putString("curImg", ""+((ImageView)f.getChildAt(0)).getTag());
					intentImg.putExtras(bundle);
					mContext.startActivity(intentImg);
				}
			});
			layout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnChatLongClickListener.click(v, position);
					return true;
				}
			});
		}else if(body.type.equals("card")){
			
			TextView text_time = holder.getView(R.id.chat_text_time);
			if(getCount()==1){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else if(position==0){
				text_time.setVisibility(View.VISIBLE);
				text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
			}else{
				if(curTime-preTime>1000*60){
					text_time.setVisibility(View.VISIBLE);
					text_time.setText(TimeUtils.formatTimeStringOfChat(curTime));
				}else{
					text_time.setVisibility(View.GONE);
				}
			}
			
			ImageView img_avater = (ImageView)holder.getView(R.id.chat_img_avatar);
			
			ImageView card_text_img = (ImageView)holder.getView(R.id.chat_card_text_img);
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				UI.getImageLoader().displayImage(mAvatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}else{
				UI.getImageLoader().displayImage(User.getInstance().avatar, img_avater, UI.getOptions());
				img_avater.setOnClickListener(new OnAvaterClickListener(msg.send_jid.toLowerCase()));
			}
			// Each empty card field is shown as 无. An empty district name clears the area line
			// entirely instead, and no service name is shown in that case.
			holder.setText(R.id.chat_card_text_record_name, "段位:"+(StringUtils.isEmpty(body.card_record_name)?"无":body.card_record_name));
			if(StringUtils.isEmpty(body.card_district_name)){
				holder.setText(R.id.chat_card_text_area, "");
			}else{
				holder.setText(R.id.chat_card_text_area, body.card_district_name+":"+(StringUtils.isEmpty(body.card_service_name)?"无":body.card_service_name));
			}
			holder.setText(R.id.chat_card_text_level, "等级:"+(StringUtils.isEmpty(body.card_level)?"无":body.card_level))
			.setText(R.id.chat_card_text_id, "I\tD:"+(StringUtils.isEmpty(body.card_id)?"无":body.card_id));
			
			UI.getImageLoader().displayImage(body.card_img, card_text_img, UI.getOptions());
			
		}else if(body.type.equals("sell")){
			 LinearLayout layout = holder.getView(R.id.chat_order_layout);
			// Only the "endorder" value shows the summary panel; any other sell value hides it.
			if(body.value.equals("endorder")){
				layout.setVisibility(View.VISIBLE);
				// begin and end are seconds, so their difference is scaled to milliseconds for
				// TimeUtils.formatText. For example, begin 1000 and end 4600 give 3,600,000 ms.
				String content="时长 : "+TimeUtils.formatText((Long.valueOf(body.sell_end)-Long.valueOf(body.sell_begin))*1000)+" 花费 : "+body.sell_price;
				holder.setText(R.id.chat_order_text, content);
			}else{
				layout.setVisibility(View.GONE);
			}
		}else{
			return new View(mContext);
		}
		
		return holder.getConvertView();
		
	}
	
	
	/**
	 * Used for local and http images when img_type is 0. While loading it sets wrap_content, and
	 * on completion it sets the body's width and height directly as pixel sizes, centred. Load
	 * failures and cancellations are ignored.
	 */
	public class LoadListener implements ImageLoadingListener{
		Body body;
		
		public LoadListener(Body body) {
			super();
			this.body = body;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(para); 
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			
			LayoutParams para = new LayoutParams(body.width,body.height);
			para.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			view.setLayoutParams(para); 
			((ImageView)view).setImageBitmap(bitmap);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	}
	
	
	/**
	 * Chooses the layout from the same two facts as getItemViewType: the body type and whether the
	 * current user is the receiver. It returns null for any other type, which getView turns into
	 * an empty row.
	 */
	private ViewHolder createViewByMessage(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		Msg msg = mMsgs.get(position);
		String json = XmppBase64.dencodeBody(msg.body);
		Boolean ishave=true;
		// Records whether a recycled view was supplied. Only the voice branch uses it, to decide
		// whether to add the holder to views.
		if(convertView == null)ishave=false;
		Body body=GsonUtil.jsonToBean(json, Body.class);
		if(body.type.equals("chat")){
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_text_left);
			}else{
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_text_right);
			}
		}else if(body.type.equals("voice")){
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_voice_left);
			}else{
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_voice_right);
			}
			if(!ishave){
				views.add(holder);
			}
		}else if(body.type.equals("img")){
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_img_left);
			}else{
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_img_right);
			}
		}else if(body.type.equals("card")){
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_card_left);
			}else{
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_card_right);
			}
		}else if(body.type.equals("sell")){
			if(User.getInstance().jid.toLowerCase().equals(msg.receive_jid.toLowerCase())){
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_sell_left);
			}else{
				holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.chat_sell_right);
			}
		}
		return holder;
	}
	
	
	public String linkUrl(String content){
    	String regularFormat="((?:http:\\/\\/|https:\\/\\/)?[0-9a-zA-Z]+[0-9a-zA-Z\\.-]*\\.(?:net|com|cn)[0-9a-zA-Z\\/\\-\\.\\?#_&=%\\|\\+]*)";
		Pattern pattern=Pattern.compile(regularFormat);
		Matcher matcher=pattern.matcher(content);
		// find is called once, so only the first address in the text becomes a link; any later
		// ones stay plain text.
		if(matcher.find()){
			int start=matcher.start();
			int end=matcher.end();
			String match=content.substring(start, end);
			String first=content.substring(0, start);
			String last=content.substring(end);
			return (first+"<a href='chatwebui://yourhost?param1="+match+"'>"+match+"</a>"+last);
		}
		return content;
	}
	
	/**
	 * Escaping comes first, so user-typed markup is shown as text. Spaces and newlines are turned
	 * into &nbsp; and <br/> because Html.fromHtml would otherwise collapse them. Emoticon codes
	 * are then matched against the escaped text and replaced by img tags whose src is a drawable
	 * resource id.
	 */
	public String convertText(String content) {
		String srcStr = TextUtils.htmlEncode(content).replace(" ", "&nbsp;").replace("\n", "<br/>");
		for (int i = 0; i < Expression.expressionList.size(); i++) {
			srcStr=srcStr.replace(Expression.expressionList.get(i).getCode(), "<img src=\""+Expression.expressionList.get(i).getDrableId()+"\" />");
		}
		return srcStr;
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. URIs already in
	 * displayedImages are shown without the animation.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the "already shown" record is shared by all instances and
		 * across image-loader threads for the life of the process.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Resolves img tags produced by convertText. Each src is a drawable resource id written as
	 * decimal text.
	 */
	class ImageResource implements ImageGetter {  
        @Override
        public Drawable getDrawable(String source) {  
        	// A src that is not an integer throws NumberFormatException. Escaping in convertText
        	// leaves emoticon tags as the only img tags, so only resource ids should reach here.
        	int rId = Integer.parseInt(source);
            Drawable drawable= mContext.getResources().getDrawable(rId);  
            // Every emoticon is drawn as a 20 dp square, whatever the drawable's own size.
            drawable.setBounds(0,0,UI.dip2px(20),UI.dip2px(20)); 
            return drawable;  
        }  
    }
	
	/**
	 * Optional: voice taps are ignored until a listener is set.
	 */
	public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
		this.mOnVoiceClickListener = onVoiceClickListener;
	}
	
	/**
	 * Must be set before any text or image row can be long-pressed, because those handlers call it
	 * without checking for null.
	 */
	public void setOnChatLongClickListener(OnChatLongClickListener mOnChatLongClickListener) {
		this.mOnChatLongClickListener = mOnChatLongClickListener;
	}
	
	/**
	 * Optional: the retry icon only hides the overlays until a listener is set.
	 */
	public void setOnResendListener(OnResendListener onResendListener) {
		this.mOnResendListener = onResendListener;
	}
	
	/**
	 * 语音监听
	 */
	public interface OnVoiceClickListener {
		/**
		 * flag is true when the message was received by the current user, the same test used to
		 * pick left layouts.
		 */
		public void play(Body body,Msg msg, int position,  View icon,boolean flag);
	}
	
	public interface OnChatLongClickListener {
		public void click(View view ,int position);
	}
	
	public interface OnResendListener {
		public void send(Msg msg,Body body);
	}
	
	public static Handler handler = new Handler() {
	};
	
	long startTime;
	
	/**
	 * Opens SellerInfoUI for the given jid, lower-cased again here, passed in the Bundle under the
	 * key "jid".
	 */
	public class OnAvaterClickListener implements OnClickListener {
		private String jid;
		public OnAvaterClickListener(String jid) {
			this.jid=jid.toLowerCase();
		}

		@Override
		public void onClick(View view) {
			// The cast requires the adapter's context to be a ChatUI; any other context fails with
			// ClassCastException when an avatar is tapped.
			ChatUI g=(ChatUI)mContext;
			Bundle data = new Bundle();
			data.putString("jid", jid);
			g.skipActivity(SellerInfoUI.class, data);
		}
	}
	
	SimpleDateFormat format = new SimpleDateFormat("mm");
}
