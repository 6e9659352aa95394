/*
 * Lets a seller create or edit an auction: starting price, optional fixed price, and a begin/end
 * time pair, then posts the form to the server. initData reads a serialized Time from the "data"
 * extra; a non-null reserve_id switches the screen to edit mode, with locked time fields and a
 * visible delete button. OnClick validates the prices before httpAuctionAdd sends them. getTime
 * and validateDate write the picked times into the shared saleTime object, which the add request
 * later sends as begin and end. httpAuctionAdd picks update or add by whether the Intent carried
 * extras, not by reserve_id.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.AuctionBean;
import com.fenmevio.qh.bean.Time;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.PoPDateWellView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetAuctionUI extends BaseUI {
	
	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;
	// 起拍价
	@ViewInject(R.id.auction_price_edit_price)
	private EditText mAuctionPrice;
	// 一口价
	@ViewInject(R.id.aprice_edit_price)
	private EditText mEditAPrice;
	// 售价
	@ViewInject(R.id.sell_edit_price)
	private EditText mEditPrice;
	// 拍卖时间:开始时间
	@ViewInject(R.id.eidt_sale_begin_time)
	private TextView saleBeginTime;
	// 拍卖时间:结束时间
	@ViewInject(R.id.eidt_sale_end_time)
	private TextView saleEndTime;
	// 选择拍卖时间布局
	@ViewInject(R.id.layout_sale_time)
	private android.widget.LinearLayout mSaleLL;
	// 添加拍卖时间按钮
	@ViewInject(R.id.btn_add_time)
	private Button mSaleBtn;
	// 时间选择框所依附的布局
    public View mView;
	// bottom dialog
	PoPDateWellView mDatePicke;
	// 放弃
	@ViewInject(R.id.delete)
	private Button mDeleteBtn;
	
	// "一口价"布局
	@ViewInject(R.id.aprice_re)
	private RelativeLayout mAPriceRe;
	// 是否设置"一口价"
	@ViewInject(R.id.aprice_img)
	private ImageView mAPriceImg;
	// 起拍价布局
	@ViewInject(R.id.auction_price_re)
	private RelativeLayout mAuctionRe;
	// 是否选中一口价
	Boolean isChecked = false;
	
	// 拍卖时间实体类
	Time saleTime;
	
	@Override
	protected void initView() {
		setContentView(R.layout.ui_setauction);		
		// A second, detached copy of the layout, kept only so getTime can hand it to
		// PoPDateWellView as the view the picker attaches to.
		mView = View.inflate(mContext, R.layout.ui_setauction, null);
		ViewUtils.inject(this);
		
		// 初始化ActionBar,并设置右按键是否显示
		initTitle("发起拍卖", true, true, false);
		// 数据加载成功后,设置数据
		mStateView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	@Override
	protected void initData() {
		saleTime = new Time();
		if (getIntent().getExtras() != null) {
			// Without extras saleTime stays a fresh Time, and the reserve_id check below is what
			// separates new-auction mode from edit mode.
			saleTime = (Time) getIntent().getExtras().getSerializable("data");
		}
		
		// 数据不为空
		if (saleTime.reserve_id != null) {

			// 起拍价
			mAuctionPrice.setText(saleTime.init_price);
			
			// 一口价
			if (!StringUtils.isEmpty(saleTime.fixed_price)) {
				// A stored fixed price of 0 or less means none was set, so the field is left blank
				// rather than showing "0".
				if (Long.parseLong(saleTime.fixed_price) > 0) {
					mEditAPrice.setText(saleTime.fixed_price);
				} else {
					mEditAPrice.setText("");
				}
				
			} else {
				mEditAPrice.setText("");
			}
			
			// 开始时间
			saleBeginTime.setText(changeTime(saleTime.begin));
			// In edit mode the times are shown but cannot be re-picked, because the update request
			// sends only prices and reserve_id.
			saleBeginTime.setClickable(false);
			// 结束时间
			saleEndTime.setClickable(false);
			// 设置时间格式
			saleEndTime.setText(changeTime(saleTime.end));
			
			mSaleLL.setVisibility(View.VISIBLE);
			mSaleBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			
			// 判断 "一口价"是否有值
			if (!StringUtils.isEmpty(saleTime.fixed_price) && !saleTime.fixed_price.equals("0")) {
				// The fixed-price row is revealed only when a non-zero value exists, e.g. "500"
				// shows it and "0" keeps the default layout.
				mAPriceRe.setVisibility(View.VISIBLE);
				mEditAPrice.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 将时间戳转换为格式化日期
	 * @param str
	 * @return
	 */
	public String changeTime(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		
		// An empty input becomes 0, so it formats as the epoch instant rather than throwing.
		Long time = StringUtils.isEmpty(str) ? 0L : Long.parseLong(str);
		// 10位为秒级时间戳,转为毫秒
		time=time.toString().length()==10?time*1000:time;
		
		// A 10-digit value is read as seconds and scaled to milliseconds, e.g. 1234567890 becomes
		// 1234567890000; other lengths are used as milliseconds unchanged.
		Date date = new Date(time); 
		return sdf.format(date);
	}
	
	@OnClick({ R.id.titlebar_text_save, R.id.btn_add_time, 
		R.id.aprice_text, R.id.aprice_img, R.id.eidt_sale_begin_time, 
		R.id.eidt_sale_end_time, R.id.delete })
	private void OnClick(View v) {
		switch (v.getId()) {
		// 保存
		case R.id.titlebar_text_save:	
			
			// 一口价
			String fixed_price = mEditAPrice.getText().toString().trim();
			// 起拍价
			String init_price = mAuctionPrice.getText().toString().trim();
			
			// 非空条件判断
			if (StringUtils.isEmpty(init_price)) {
				UI.showToastSafe("请输入起拍价");
				return;
			}
			
			// The fixed price is required only while the fixed-price toggle is on; otherwise it is
			// sent as whatever text the field holds.
			if (isChecked) {
				if (StringUtils.isEmpty(init_price)) {
					UI.showToastSafe("请输入起拍价");
					return;
				}
				if (StringUtils.isEmpty(fixed_price)) {
					UI.showToastSafe("请输入一口价");
					return;
				}
			}

			// The comparison is strict, so equal prices pass, e.g. fixed 100 and start 100 go
			// through while fixed 90 and start 100 are rejected.
			if (isChecked && Integer.valueOf(fixed_price) < Integer.valueOf(init_price)) {
				UI.showToastSafe("一口价需大于起拍价");
				return;
			}
			
			// 发起拍卖网络请求
			httpAuctionAdd();
			
			break;

			
		// 添加拍卖时间
		case R.id.btn_add_time:
			mSaleLL.setVisibility(View.VISIBLE);
			mSaleBtn.setVisibility(View.GONE);
			break;
		// 一口价
		case R.id.aprice_img:
		case R.id.aprice_text:
			// Switching off clears the fixed price and makes the field unfocusable, so no stale
			// value is sent with the next save.
			if (isChecked) {
				isChecked = false;
				mEditAPrice.setText("");
				mAPriceImg.setImageResource(R.drawable.ic_edit_aprice);
				mEditAPrice.setFocusable(false);
				mEditAPrice.setFocusableInTouchMode(false);
			} else {
				isChecked = true;
				mAPriceImg.setImageResource(R.drawable.ic_edit_aprice_sel);
				mEditAPrice.setFocusable(true);
				mEditAPrice.setFocusableInTouchMode(true);
			}
			break;
		// 开始时间
		case R.id.eidt_sale_begin_time:
			getTime(saleBeginTime, true, saleTime);

			break;
		// 结束时间
		case R.id.eidt_sale_end_time:
			// Picking an end time is validated against whatever begin is already stored in
			// saleTime.
			getTime(saleEndTime, false,saleTime);
			break;
		case R.id.delete:
			// The progress dialog opened here is closed by httpAuctionDelete's callback on either
			// outcome.
			UI.showDialog(mContext, "正在删除...");
			// 发送网络请求:删除
			httpAuctionDelete();
		default:
			break;
		}
	}
	

	/**
	 * 删除拍卖时间信息
	 */
	private void httpAuctionDelete() {
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("user_id", User.getInstance().user_id);
		// Deletion is keyed by the reserve_id loaded in initData, so it only identifies an auction
		// in edit mode.
		params.addBodyParameter("reserve_id", saleTime.reserve_id);
		
		HttpManager
				.getInstance()
				.send("http://api.auction-app.example/api/auction/del",
						params, new MyRequestCallBack<AuctionBean>() {

							@Override
							public void onSuccess(AuctionBean obj) {
								UI.showToastSafe("删除成功");
								UI.closeDialog();
								AppManager.getAppManager().finishActivity();
							}

							@Override
							public void onFailure(int error, String msg) {
								UI.closeDialog();
								UI.showToastSafe("删除失败:"+msg);
							}
						});
	}
	
	/**
	 * 添加或修改拍卖时间信息
	 */
	private void httpAuctionAdd() {
		
		// 从拍卖页面过来的
		if (getIntent().getExtras() != null) {
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("user_id", User.getInstance().user_id);
			// The update path sends prices and reserve_id but no times, matching the locked time
			// fields in edit mode.
			params.addBodyParameter("init_price", mAuctionPrice.getText().toString().trim());
			params.addBodyParameter("fixed_price", mEditAPrice.getText().toString().trim());
			params.addBodyParameter("reserve_id", saleTime.reserve_id);
			
			HttpManager
			.getInstance()
			.send("http://api.auction-app.example/api/auction/update",
					params, new MyRequestCallBack<AuctionBean>() {

						@Override
						public void onSuccess(AuctionBean obj) {
							UI.showToastSafe("修改成功");
							AppManager.getAppManager().finishActivity();
						}

						@Override
						public void onFailure(int error, String msg) {
							UI.showToastSafe("保存失败:"+msg);
						}
					});
			
		} else {
			RequestParams params = new RequestParams();
			
			params.addBodyParameter("user_id", User.getInstance().user_id);
			// begin and end come from saleTime as filled by the picker callbacks, in the
			// 16-character "yyyy-MM-dd HH:mm" form.
			params.addBodyParameter("begin", saleTime.begin);
			params.addBodyParameter("end", saleTime.end);
			params.addBodyParameter("init_price", mAuctionPrice.getText().toString().trim());
			params.addBodyParameter("fixed_price", mEditAPrice.getText().toString().trim());
			
			HttpManager
			.getInstance()
			.send("http://api.auction-app.example/api/auction/add",
					params, new MyRequestCallBack<AuctionBean>() {

						@Override
						public void onSuccess(AuctionBean obj) {
							// Only a successful add reports AUCTION_RESULT_CODE back to the
							// calling screen; a successful update just finishes.
							setResult(SellUI.AUCTION_RESULT_CODE);
							UI.showToastSafe("保存成功");
							AppManager.getAppManager().finishActivity();
						}

						@Override
						public void onFailure(int error, String msg) {
							UI.showToastSafe("保存失败:"+msg);
						}
					});
		}
	}
	
	/**
	 * 获取拍卖时间
	 * @param edit			
	 * @param isBegin
	 * @param time
	 */
	private void getTime(final TextView edit, final Boolean isBegin, final Time time) {
		
		// A new picker is built on every tap, and the listeners below use this latest instance
		// through mDatePicke.
		mDatePicke = new PoPDateWellView(true, mContext, mView);
		mDatePicke.start();
		
		mDatePicke.isGetBegin = true;


		mDatePicke.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Truncation to 16 characters keeps "yyyy-MM-dd HH:mm", the same pattern
				// validateDate parses.
				String result = mDatePicke.getTime().substring(0, 16);
				// 获取开始时间
				if (isBegin) {
					time.begin = result;
					// 清空结束时间
					time.end = null;
					// Choosing a new begin discards the old end, so the end must be picked again
					// and rechecked against the new begin.
					saleEndTime.setText("");
				} else {
					// 获取结束时间
					if (!validateDate(time.begin, result)) {
						// On a rejected end time the picker closes, and both the text field and
						// time.end keep their previous values.
						mDatePicke.close();
						return;
					} 
					// kept only once valid
					time.end = result;
				}
				
				edit.setText(result);
				mDatePicke.close();
			}
		});
		mDatePicke.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePicke.close();
			}
		});
	}
	
	
	/**
	 * 时间比较
	 * @param begin
	 * @param end
	 * @return
	 */
	private boolean validateDate(String begin, String end) {
		// Either date that fails to parse, including a null begin, leaves its Calendar null, and
		// the check is skipped with true returned.
		Calendar cBegin = null;
		Calendar cEnd = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 格式 年月日 时分
		Date dBegin = null;
		Date dEnd = null;
		try {
			dBegin = sdf.parse(begin);
			cBegin = Calendar.getInstance();
			cBegin.setTime(dBegin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dEnd = sdf.parse(end);
			cEnd = Calendar.getInstance();
			cEnd.setTime(dEnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cBegin != null && cEnd != null) {
			// Shifting the end back one hour enforces at least an hour's gap, e.g. begin 10:00
			// with end 10:30 becomes 09:30 and is rejected, while end 11:00 becomes 10:00 and
			// passes.
			cEnd.add(Calendar.HOUR, -1);
			if (cEnd.compareTo(cBegin) < 0) {
				UI.showToastSafe("结束时间必须大于开始时间一个小时或以上");
				return false;
			}
			cEnd.setTime(dEnd);
		}
		return true;
	}
}
