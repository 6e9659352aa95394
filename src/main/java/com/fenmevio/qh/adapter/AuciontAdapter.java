/*
 * Adapter that turns a list of AuctionBaenShow items into list rows using one of two layouts,
 * picked by each item's auctionType: 1 for the auction info row and 2 for the joined-auction row.
 * getView gets a ViewHolder through createHolder, compares the holder's tag with the item to
 * decide whether to reload the avatar, and then fills texts, colours and visibility from the
 * item's status, status_title and priceType. Avatar taps open SellerInfoUI with the member id. The
 * action buttons send an "auctioninfoclick" broadcast that carries the holder position and a type
 * string. setShowPrice draws a price one character per TextView, using getPrice1VIew or
 * getPrice2VIew.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.bean.AuctionBaenShow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.HashMap;

public class AuciontAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor stores the caller's list reference, and every method reads it directly, so
	 * the caller's list is what getCount, getItem and getView see.
	 */
	private ArrayList<AuctionBaenShow> mAuctionBaenList;
	/**
	 * Bundle key under which the avatar click listeners put the parsed member id before starting
	 * SellerInfoUI.
	 */
	public static final String MEMBER_ID = "member_id";
	/**
	 * Each getView call writes a holder here under "a" + position + member_id; for example,
	 * position 4 with member_id "88" gives the key "a488", and a later call with the same key
	 * replaces the entry.
	 */
	public HashMap<String, ViewHolder> hashMap=new HashMap<String, ViewHolder>();
	
	
	public AuciontAdapter(Context context, ArrayList<AuctionBaenShow> auctionBaens) {
		this.mContext = context;
		this.mAuctionBaenList = auctionBaens;
	}
	
	@Override
	public int getCount() {
		return mAuctionBaenList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mAuctionBaenList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is simply the list index, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AuctionBaenShow auctionBaen = mAuctionBaenList.get(position);
		int type = auctionBaen.auctionType;
		// The holder comes from the layout that matches this item's auctionType; the same type
		// decides getItemViewType, so the view passed back for reuse was built from the same
		// layout.
		final ViewHolder holder = createHolder(position, convertView, parent);
		// skip reloading the avatar when the view already shows this item
		boolean isneedChange=true;
		// The tag is reserve_id followed by the position as text; for example, reserve_id 12 at
		// position 3 gives "123". When the holder already carries the same tag, the avatar request
		// is skipped.
		if(holder.getTag()!=null&&holder.getTag().toString().equals(auctionBaen.reserve_id+""+position)){
			isneedChange=false;
		}
			
		// The tag is written after the comparison so that the next call for this row sees the
		// current item.
		holder.setTag(auctionBaen.reserve_id+""+position);
		// The holder's position is captured here for the click broadcasts and the type 2 title
		// check, instead of the getView argument.
		final int postion = holder.getPosition();
		if (holder != null) {
			if (type == 1) {// 竞拍信息
				final LinearLayout layoutInfoTitle = (LinearLayout)holder.getView(R.id.id_adapter_auction_info_layout_title);
				layoutInfoTitle.setVisibility(auctionBaen.isShowTitle?View.VISIBLE:View.GONE);//title
				
				// The log row is shown only when log_user is non-empty, and it is hidden otherwise
				// so the row never keeps the previous state.
				if (!StringUtils.isEmpty(auctionBaen.log_user)) {
					holder.getView(R.id.id_adapter_auction_info_layout_log).setVisibility(View.VISIBLE);
					holder.setText(R.id.id_adapter_auction_info_text_log_name, auctionBaen.log_user);
				} else {
					holder.getView(R.id.id_adapter_auction_info_layout_log).setVisibility(View.GONE);
				}
				
				final ImageView imgInfoAvatar = (ImageView) holder.getView(R.id.id_auction_info_img_avatar);//头像
				final TextView textInfoUserName = (TextView) holder.getView(R.id.id_auction_info_text_name);//用户名
				final TextView textInfoTime = (TextView) holder.getView(R.id.id_auction_info_text_show_begin_end_time);//日期
				final TextView textInfoTimeDay = (TextView) holder.getView(R.id.id_auction_info_text_time_day);//天数
				final TextView textInfoTimeDayIcon = (TextView) holder.getView(R.id.id_auction_info_text_time_day_icon);
				final TextView textInfoTimeHour = (TextView) holder.getView(R.id.id_auction_info_text_time_hour);//小时
				final TextView textInfoTimeMin = (TextView) holder.getView(R.id.id_auction_info_text_time_min);//分钟
				final TextView textInfoTimeSS = (TextView) holder.getView(R.id.id_auction_info_text_time_ss);//秒钟
				final LinearLayout layoutInfoLevelStar = (LinearLayout) holder.getView(R.id.id_auction_info_layout_level_star);//星级
				final LinearLayout layoutInfoPriceType1 = (LinearLayout) holder.getView(R.id.id_auction_info_layout_sell_type_1);
				final LinearLayout layoutInfoPriceType2 = (LinearLayout) holder.getView(R.id.id_auction_info_layout_sell_type_2);
				
				final TextView textYouBiTitle = (TextView) holder.getView(R.id.id_auction_info_text_show_youbi_title);
				
				final TextView textCurTitle1 = (TextView) holder.getView(R.id.id_auction_info_text_cur_title1);
				final TextView textCurTitle2 = (TextView) holder.getView(R.id.id_auction_info_text_cur_title2);
				
				final LinearLayout layoutInfoShowPriceType1 = (LinearLayout)holder.getView(R.id.id_auction_info_layout_show_price_1);//上排价格
				final LinearLayout layoutInfoShowPriceType2 = (LinearLayout)holder.getView(R.id.id_auction_info_layout_show_price_2);//下排价格
				
				final LinearLayout layoutAutionBtnPrice1= (LinearLayout) holder.getView(R.id.id_auction_info_layout_btn_price_1);
				final LinearLayout layoutAutionBtnPrice2 = (LinearLayout) holder.getView(R.id.id_auction_info_layout_btn_price_2);
				final Button btnInfoAucion = (Button) holder.getView(R.id.id_auction_info_btn_action);
				final Button btnAucionYikoujia1 = (Button) holder.getView(R.id.id_auction_info_btn_yikoujia_1);
				final Button btnAucionYikoujia2 = (Button) holder.getView(R.id.id_auction_info_btn_yikoujia_2);
				
				textInfoUserName.setText(auctionBaen.nickname);//用户
				//头像
				if(isneedChange){
					ImageLoader.getInstance().displayImage(auctionBaen.avatar,
							imgInfoAvatar, ImageLoaderConfig.optionsDefault(), new MyImageLoadingListener());
				}
				
				
				// member_id must hold a decimal integer, because Integer.parseInt throws
				// NumberFormatException on null or non-numeric text and getView would then fail.
				final int memberId = Integer.parseInt(auctionBaen.member_id);
				imgInfoAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt(MEMBER_ID, memberId);
						Intent intent = new Intent(UI.getContext(), SellerInfoUI.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				
				textInfoTime.setText(auctionBaen.showBeginTime+" - "+auctionBaen.showEndTime);
				
				//day
				if (!StringUtils.isEmpty(auctionBaen.showDay)) {
					textInfoTimeDay.setVisibility(View.VISIBLE);
					textInfoTimeDayIcon.setVisibility(View.VISIBLE);
					textInfoTimeDay.setText(auctionBaen.showDay);
				} else {
					textInfoTimeDay.setVisibility(View.GONE);
					textInfoTimeDayIcon.setVisibility(View.GONE);
				}
				
				textInfoTimeHour.setText(auctionBaen.showHour);
				textInfoTimeMin.setText(auctionBaen.showMin);
				textInfoTimeSS.setText(auctionBaen.showSS);
				
				// Status "3" greys the button, the coin title, the timer cells and the lower price
				// border. Status "0" applies the selector and red/blue colours. Status "1" greys
				// only the button and keeps the red/blue colours. Any other status, including
				// null, changes none of these colours here.
				if (auctionBaen.status!=null&&auctionBaen.status.equals("3")) {
					btnInfoAucion.setBackgroundColor(Color.parseColor("#D4D4D4"));
					btnInfoAucion.setText(auctionBaen.status_title);
					textYouBiTitle.setTextColor(Color.parseColor("#828282"));
					textInfoTimeHour.setBackgroundColor(Color.parseColor("#828282"));
					textInfoTimeMin.setBackgroundColor(Color.parseColor("#828282"));
					textInfoTimeSS.setBackgroundColor(Color.parseColor("#828282"));
					layoutInfoShowPriceType2.setBackgroundResource(R.drawable.draw_border_auction_price2_end);
				} else if (auctionBaen.status!=null&&auctionBaen.status.equals("0")) {
					btnInfoAucion.setBackgroundResource(R.drawable.draw_selector_auction_info_btn);
					textYouBiTitle.setTextColor(Color.parseColor("#FF6B6B"));
					layoutInfoShowPriceType2.setBackgroundResource(R.drawable.draw_border_auction_price2);
					textInfoTimeHour.setBackgroundColor(Color.parseColor("#43BAFF"));
					textInfoTimeMin.setBackgroundColor(Color.parseColor("#43BAFF"));
					textInfoTimeSS.setBackgroundColor(Color.parseColor("#43BAFF"));
				} else if (auctionBaen.status!=null&&auctionBaen.status.equals("1")) {
					btnInfoAucion.setBackgroundColor(Color.parseColor("#D4D4D4"));
					textYouBiTitle.setTextColor(Color.parseColor("#FF6B6B"));
					layoutInfoShowPriceType2.setBackgroundResource(R.drawable.draw_border_auction_price2);
					textInfoTimeHour.setBackgroundColor(Color.parseColor("#43BAFF"));
					textInfoTimeMin.setBackgroundColor(Color.parseColor("#43BAFF"));
					textInfoTimeSS.setBackgroundColor(Color.parseColor("#43BAFF"));
				} 
				 
				// priceType 1 shows the first price and button blocks and hides the second ones;
				// any other value shows the second blocks, so each branch sets both members of
				// every pair.
				if (auctionBaen.priceType == 1) {
					layoutInfoPriceType1.setVisibility(View.VISIBLE);
					layoutInfoPriceType2.setVisibility(View.GONE);
					
					layoutInfoShowPriceType1.setVisibility(View.VISIBLE);
					layoutInfoShowPriceType2.setVisibility(View.GONE);
					// A null or empty status becomes "" because getPrice1VIew and getPrice2VIew
					// call status.equals and need a non-null value.
					String status="";
					if(!StringUtils.isEmpty(auctionBaen.status)){
						status=auctionBaen.status;
					}
					setShowPrice(status,auctionBaen.cur_price, 1, layoutInfoShowPriceType1);
					
					layoutAutionBtnPrice1.setVisibility(View.VISIBLE);
					layoutAutionBtnPrice2.setVisibility(View.GONE);
					textCurTitle1.setText(auctionBaen.cur_title);
					
				} else {
					layoutAutionBtnPrice1.setVisibility(View.GONE);
					layoutAutionBtnPrice2.setVisibility(View.VISIBLE);
					textCurTitle2.setText(auctionBaen.cur_title);

					layoutInfoPriceType1.setVisibility(View.GONE);
					layoutInfoPriceType2.setVisibility(View.VISIBLE);
					
					layoutInfoShowPriceType1.setVisibility(View.GONE);
					layoutInfoShowPriceType2.setVisibility(View.VISIBLE);
					String status="";
					if(!StringUtils.isEmpty(auctionBaen.status)){
						status=auctionBaen.status;
					}
					setShowPrice(status,auctionBaen.cur_price, 2, layoutInfoShowPriceType2);
					
					// Both fixed-price buttons are greyed for every status except "0", which gets
					// the two selector drawables.
					if(!status.equals("0")){
						btnAucionYikoujia1.setBackgroundColor(Color.parseColor("#D4D4D4"));
						btnAucionYikoujia2.setBackgroundColor(Color.parseColor("#D4D4D4"));
					}else{
						btnAucionYikoujia1.setBackgroundResource(R.drawable.draw_selector_auction_info_btn);
						btnAucionYikoujia2.setBackgroundResource(R.drawable.draw_selector_auction_info_btn_2);
					}
				}
				
				// Old stars are removed first, so a row drawn earlier with more stars does not
				// keep them.
				layoutInfoLevelStar.removeAllViews();
				// star must parse as an integer; a value of 0 or less adds no star images, and for
				// example 3 adds three 14 by 14 dp icons.
				int showStar = Integer.parseInt(auctionBaen.star);
				for (int i = 0; i < showStar; i++) {
					 ImageView img = new ImageView(mContext);
					 img.setImageResource(R.drawable.ic_star);
					 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.dip2px(14), UI.dip2px(14));
					 img.setLayoutParams(params);
					 layoutInfoLevelStar.addView(img);
				}

				// This sets the button text again for every status, including the "3" case that
				// already set it above.
				btnInfoAucion.setText(auctionBaen.status_title);
				// The three buttons send the same action and position and differ only in the
				// "type" extra, so a receiver tells them apart by that string.
				btnInfoAucion.setOnClickListener(new View.OnClickListener() {//竞拍
					@Override
					public void onClick(View view) {
						Intent intent = new Intent("auctioninfoclick");
						intent.putExtra("postion", postion);
						intent.putExtra("type","type_auction_info");
						mContext.sendBroadcast(intent);
					}
				});
				
				btnAucionYikoujia1.setOnClickListener(new View.OnClickListener() {//一口价
					@Override
					public void onClick(View view) {
						Intent intent = new Intent("auctioninfoclick");
						intent.putExtra("postion", postion);
						intent.putExtra("type","type_auction_yikoujia_1");
						mContext.sendBroadcast(intent);
					}
				});

				btnAucionYikoujia2.setOnClickListener(new View.OnClickListener() {//一口价
					@Override
					public void onClick(View view) {
						Intent intent = new Intent("auctioninfoclick");
						intent.putExtra("postion", postion);
						intent.putExtra("type","type_auction_yikoujia_2");
						mContext.sendBroadcast(intent);
					}
				});
				

			} else if (type == 2) {// 我参与的
				// The "joined" row reuses the same status codes: "0" shows the bid button, and "1"
				// shows the highest-price block in grey.
				final LinearLayout layoutInfoTitle = (LinearLayout)holder.getView(R.id.id_adapter_auction_join_layout_title);
				final LinearLayout layoutEnd = (LinearLayout)holder.getView(R.id.id_adapter_auction_layout_end);
				final LinearLayout layoutSuccess = (LinearLayout)holder.getView(R.id.id_adapter_auction_layout_success);
				final LinearLayout layoutPriceHight = (LinearLayout)holder.getView(R.id.id_adapter_auction_layout_price_hight);
				
				final Button btnJoinPrice = (Button) holder.getView(R.id.id_adapter_auction_btn_price);
				// The section title is shown only for the row whose holder position is 0, so it
				// appears once at the top.
				if(postion==0){
					layoutInfoTitle.setVisibility(View.VISIBLE);
				}else{
					layoutInfoTitle.setVisibility(View.GONE);
				}
				
				ImageView imgJoinAvatar = (ImageView)holder.getView(R.id.id_adapter_auction_join_img_avatar);//头像
				TextView textJoinName = (TextView)holder.getView(R.id.id_adapter_auction_join_text_name);//用户名
				TextView textJoinTime = (TextView)holder.getView(R.id.id_adapter_auction_join_text_time);
				TextView textJoinUserPriceTitle = (TextView) holder.getView(R.id.id_adapter_auction_join_text_user_price_title);
				TextView textJoinUserPrice = (TextView) holder.getView(R.id.id_adapter_auction_join_text_user_price);
				
				textJoinName.setText(auctionBaen.nickname);
				
				//头像
				if(isneedChange){
					ImageLoader.getInstance().displayImage(auctionBaen.avatar,
						imgJoinAvatar, ImageLoaderConfig.optionsDefault(), new MyImageLoadingListener());
				}
				
				btnJoinPrice.setText(auctionBaen.status_title);
				// The current price is shown as one plain string with a fixed coin suffix, not as
				// the per-character cells used in type 1 rows.
				textJoinUserPrice.setText(auctionBaen.cur_price+" 优币");
				textJoinUserPriceTitle.setText(auctionBaen.cur_title);
				
				if (auctionBaen.status!=null&&auctionBaen.status.equals("0")) {
					textJoinUserPriceTitle.setTextColor(Color.parseColor("#FF6B6B"));
					textJoinUserPrice.setTextColor(Color.parseColor("#FF6B6B"));
					
					layoutEnd.setVisibility(View.GONE);
					btnJoinPrice.setVisibility(View.VISIBLE);
					layoutSuccess.setVisibility(View.GONE);
					layoutPriceHight.setVisibility(View.GONE);
					
				} else if (auctionBaen.status!=null&&auctionBaen.status.equals("1")) {
					textJoinUserPriceTitle.setTextColor(Color.parseColor("#8F8F8F"));
					textJoinUserPrice.setTextColor(Color.parseColor("#8F8F8F"));
					
					layoutEnd.setVisibility(View.GONE);
					btnJoinPrice.setVisibility(View.GONE);
					layoutSuccess.setVisibility(View.GONE);
					layoutPriceHight.setVisibility(View.VISIBLE);
					
				} 
				

				// The status_title checks run after the status checks and override them. A title
				// containing "结束" wins first, then "最高", then "成功"; if none matches, the
				// visibilities from the status block stay as they are.
				if(!StringUtils.isEmpty(auctionBaen.status_title)&&auctionBaen.status_title.contains("结束")){
					layoutEnd.setVisibility(View.VISIBLE);
					btnJoinPrice.setVisibility(View.GONE);
					layoutSuccess.setVisibility(View.GONE);
					layoutPriceHight.setVisibility(View.GONE);
					
					
					
				}else if(!StringUtils.isEmpty(auctionBaen.status_title)&&auctionBaen.status_title.contains("最高")){
					btnJoinPrice.setVisibility(View.GONE);
					layoutSuccess.setVisibility(View.GONE);
					layoutPriceHight.setVisibility(View.VISIBLE);
					layoutEnd.setVisibility(View.GONE);
					
				}else if(!StringUtils.isEmpty(auctionBaen.status_title)&&auctionBaen.status_title.contains("成功")){
					btnJoinPrice.setVisibility(View.GONE);
					layoutSuccess.setVisibility(View.VISIBLE);
					layoutPriceHight.setVisibility(View.GONE);
					layoutEnd.setVisibility(View.GONE);
				}
				
				
				// The join button broadcasts with type "type_auction_join" and the captured holder
				// position.
				btnJoinPrice.setOnClickListener(new View.OnClickListener() {//参与
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("auctioninfoclick");
						intent.putExtra("postion", postion);
						intent.putExtra("type","type_auction_join");
						mContext.sendBroadcast(intent);
					}
				});
				
				textJoinTime.setText(auctionBaen.timeStringReciprocal);
				
				// Same integer precondition on member_id as in the type 1 branch.
				final int memberId = Integer.parseInt(auctionBaen.member_id);
				imgJoinAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt(MEMBER_ID, memberId);
						Intent intent = new Intent(UI.getContext(),SellerInfoUI.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				
			}
		}
		// The holder is recorded for every item type before its view is returned.
		hashMap.put("a"+position+auctionBaen.member_id, holder);
		// The returned view is the holder's root view, which is why the holder's tag and child
		// views carry state between calls.
		return holder.getConvertView();
	}

	

	// one text view per character of the price, "0" when empty
	private void setShowPrice(String status,String price, int priceType,
			LinearLayout layoutShowPrice) {
		// The price container is cleared on every call; without this, digits from the previous
		// price would stay in front of the new ones.
		layoutShowPrice.removeAllViews();
		// An empty or null price is drawn as a single "0" cell in the same style as a real digit.
		if (StringUtils.isEmpty(price)){
			TextView textView = null;
			if (priceType == 1) {
				textView = getPrice1VIew(status);
			} else {
				textView = getPrice2VIew(status);
			}
			textView.setText("0");
			layoutShowPrice.addView(textView);
		}else{
			// Each character becomes its own cell; for example, price "150" with priceType 1 adds
			// three 13 by 22 dp cells reading "1", "5" and "0", each with 2 dp side margins.
			for(int i=0;i<price.length();i++){
				String str=price.substring(i, i+1);
				TextView textView = null;
				if (priceType == 1) {
					textView = getPrice1VIew(status);
				} else {
					textView = getPrice2VIew(status);
				}
				textView.setText(str);
				layoutShowPrice.addView(textView);
			}
		}
	
	}

	/**
	 * The listener makes the avatar view wrap its content while loading and fill its parent once
	 * an image with a non-empty URI has loaded; the cancel and failure callbacks leave the size
	 * unchanged.
	 */
	private class MyImageLoadingListener implements ImageLoadingListener{

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
					
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// After a load with an empty URI, the view keeps the wrap-content size set in
			// onLoadingStarted.
			if(!StringUtils.isEmpty(imageUri)){
				view.setLayoutParams(new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The params are replaced with new LinearLayout.LayoutParams objects, which drops any
			// margins or weights the layout file gave the avatar.
			view.setLayoutParams(new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
	};
	
	private ViewHolder createHolder(int position, View convertView,
			ViewGroup parent) {
		// Only types 1 and 2 map to a layout; for any other type, holder stays null.
		int type = mAuctionBaenList.get(position).auctionType;
		ViewHolder holder = null;
		if (type == 1) {
			holder = ViewHolder.get(mContext, position, convertView, parent,
					R.layout.adapter_auction_info);
		} else if (type == 2) {
			holder = ViewHolder.get(mContext, position, convertView, parent,
					R.layout.adapter_auction_me_join);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Android expects each value returned here to lie between 0 and getViewTypeCount() - 1, so
		// auctionType must stay within 0 to 6.
		return mAuctionBaenList.get(position).auctionType;
	}

	@Override
	public int getViewTypeCount() {
		// The list keeps separate reuse pools for this many view types, which is more than the two
		// layouts used in getView.
		return 7;
	}
	
	@SuppressWarnings("deprecation")
	private TextView getPrice1VIew(String status){
		// Type 1 price cell: a filled box with white bold text, 13 by 22 dp plus 2 dp side
		// margins.
		TextView textView =new TextView(mContext);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(UI.dip2px(13), UI.dip2px(22));
		params.setMargins(UI.dip2px(2), 0, UI.dip2px(2), 0);
		textView.setLayoutParams(params);
		// Status "3" gives the grey fill; every other status, including "", gives the red fill.
		if(status.equals("3")){
			textView.setBackgroundColor(Color.parseColor("#828282"));
		}else{
			textView.setBackgroundColor(Color.parseColor("#FF6B6B"));
		}
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(14);
		textView.getPaint().setFakeBoldText(true);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
	
	@SuppressWarnings("deprecation")
	private TextView getPrice2VIew(String status){
		TextView textView =new TextView(mContext);
		// Type 2 price cell: 16 by 24 dp with no fill, and the status sets the text colour instead
		// of the background.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(UI.dip2px(16), UI.dip2px(24));
		textView.setLayoutParams(params);
		// As in getPrice1VIew, only status "3" chooses grey; all other values choose red.
		if(status.equals("3")){
			textView.setTextColor(Color.parseColor("#828282"));
		}else{
			textView.setTextColor(Color.parseColor("#FF6B6B"));
		}
		textView.setTextSize(14);
		textView.getPaint().setFakeBoldText(true);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(UI.dip2px(2), 0, UI.dip2px(2), 0);
		return textView;
	}


}
