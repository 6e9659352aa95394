/*
 * Binds a seller's reservation time slots to rows that hold a begin time, an end time and a delete
 * button, and edits those slots in place. Stored times are epoch strings, read as seconds when
 * they have 10 digits and as milliseconds otherwise, and shown in sdf1's format. Tapping a time
 * opens a PoPDateWellView picker. Its confirm handler checks the choice with validateDate and only
 * then writes milliseconds back into the slot. Deleting either drops an unsaved slot from the host
 * SellUI's list or asks the server to delete it and then has SellUI reload.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellUI;
import com.fenmevio.qh.bean.ReseveItemForSeller;
import com.fenmevio.qh.bean.ResevePublishSuccess;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.view.PoPDateWellView;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReseveSellerAdapter extends BaseMyAdapter<ReseveItemForSeller> {

	private Context mContext;
	private List<ReseveItemForSeller> mList;
	/**
	 * Maps a row position to that row's begin and end TextViews, under the keys "begin" and "end".
	 * It is refilled by each getView, so a click handler can read both times of its own row.
	 */
	private Map<Integer, HashMap<String, View>> viewMap;
	/**
	 * Holds the picker that is open now. Each getTime call replaces it, and the confirm and cancel
	 * listeners act on whatever picker is stored here when they run.
	 */
	private PoPDateWellView mDatePicke;
	private SellUI ui;
	/** The slot whose time is being picked; validateDate does not compare against it. */
	private ReseveItemForSeller mEditing;

	/**
	 * The pattern is 16 characters long, which is why picker results are cut to 16 before parsing.
	 * With no time zone given, it uses the device's default.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ReseveSellerAdapter(Context context, List<ReseveItemForSeller> list) {
		super(context, list, R.layout.adapter_reseve_time);
		this.mContext = context;
		this.mList = list;
		viewMap = new HashMap<Integer, HashMap<String, View>>();
		// The cast ties this adapter to SellUI: any other Context throws ClassCastException here.
		ui = (SellUI) context;

	}

	@Override
	protected void getView(ViewHolder holder, ReseveItemForSeller t) {
		// An empty value becomes 0, which shows the placeholder text. A 10-digit value is taken as
		// seconds, so 1700000000 becomes 1700000000000 ms. Any other length is used as
		// milliseconds.
		Long begin = StringUtils.isEmpty(t.begin) ? 0 : Long.parseLong(t.begin);
		begin = begin.toString().length() == 10 ? begin * 1000 : begin;
		Long end = StringUtils.isEmpty(t.end) ? 0 : Long.parseLong(t.end);
		end = end.toString().length() == 10 ? end * 1000 : end;

		if (begin == 0) {
			holder.setText(R.id.eidt_reseve_begin_time, "点击选择时间");
		} else {
			Date dateBegin = new Date(begin);
			String date1 = sdf1.format(dateBegin);
			holder.setText(R.id.eidt_reseve_begin_time, date1);
		}

		if (end == 0) {
			holder.setText(R.id.eidt_reseve_end_time, "点击选择时间");
		} else {
			Date dateEnd = new Date(end);
			String date2 = sdf1.format(dateEnd);
			holder.setText(R.id.eidt_reseve_end_time, date2);
		}
		final TextView beginEdit = holder.getView(R.id.eidt_reseve_begin_time);
		// The tag is "position:reserve_id". The click handlers split it on ':' to find the row in
		// viewMap or mList and the server id.
		beginEdit.setTag(holder.getPosition() + ":" + t.reserve_id);
		beginEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the row's displayed texts. For a time not yet chosen this is the
				// placeholder, which validateDate cannot parse, so every rule that needs that side
				// is skipped.
				HashMap<String, View> map = viewMap.get(Integer.parseInt(v
						.getTag().toString().split(":")[0]));

				String begin = ((TextView) map.get("begin")).getText() + "";
				String end = ((TextView) map.get("end")).getText() + "";

				getTime((TextView) v, true, begin, end);
			}
		});

		final TextView endEdit = holder.getView(R.id.eidt_reseve_end_time);
		endEdit.setTag(holder.getPosition() + ":" + t.reserve_id);
		endEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, View> map = viewMap.get(Integer.parseInt(v
						.getTag().toString().split(":")[0]));

				String begin = ((TextView) map.get("begin")).getText() + "";
				String end = ((TextView) map.get("end")).getText() + "";
				getTime((TextView) v, false, begin, end);
			}
		});

		HashMap<String, View> map = new HashMap<String, View>();
		map.put("begin", beginEdit);
		map.put("end", endEdit);
		// Keyed by position, so a reused row overwrites the entry for whatever position it now
		// shows.
		viewMap.put(holder.getPosition(), map);

		holder.getView(R.id.btn_del_reserve).setTag(
				holder.getPosition() + ":" + t.reserve_id);
		holder.getView(R.id.btn_del_reserve).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int id = Integer.parseInt(v.getTag().toString()
								.split(":")[1]);
						// A reserve_id of 0 marks a slot that exists only on this screen. It is
						// removed by position and the list is redrawn, with no request sent.
						if (id == 0) {
							ui.mReserveList.remove(Integer.parseInt(v.getTag()
									.toString().split(":")[0]));
							ui.mReserveAdapter.notifyDataSetChanged();
						} else {
							httpRequestDel(id);
						}
					}
				});
	}

	/*
	 * 提交修改预约
	 */
	@Deprecated
	private void upLoadReseve(int rseveId, String begin, String end) {

		// Builds the JSON body by hand, for example {"begin":"b","end":"e","reserve_id":7}, with
		// begin and end inserted as given.
		String s = "\"begin\":\"" + begin + "\"" + ",";
		String s1 = "\"end\":\"" + end + "\"" + ",";
		String s2 = "\"reserve_id\":" + rseveId + "}";

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",
				User.getInstance().user_id);

		params.addBodyParameter("reserve", "{" + s + s1 + s2);

		UI.showDialog(mContext, "正在修改...");

		HttpManager.getInstance().send("http://api.app.example/api/reserve/publish", params,
				new MyRequestCallBack<ResevePublishSuccess>() {

					@Override
					public void onSuccess(ResevePublishSuccess obj) {
						UI.closeDialog();
						UI.showToastSafe("修改预约成功");
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.closeDialog();
						UI.showToastSafe("修改失败:" + msg);
					}

				});
	}

	private void getTime(final TextView edit, final String begin,
			final String end, final boolean isBegin, int rseveId) {
		// Same flow as the overload below, except that an accepted time is never written back into
		// the slot.
		mDatePicke = new PoPDateWellView(mContext, ui.mView, 1);
		mDatePicke.start();
		mDatePicke.isGetBegin = true;

		mDatePicke.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String result = mDatePicke.getTime();

				int position = Integer.parseInt(((String) edit.getTag()).split(
						":")[0]);
				ReseveItemForSeller seller = mList.get(position);
				mEditing = seller;

				// Trims the picker text to the 16 characters that sdf1 parses.
				result = result.substring(0, 16);

				Date date = null;
				try {
					date = sdf1.parse(result);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				edit.setText(result);

				if (isBegin) {
					String ends = end;
					String be = sdf1.format(date);
					boolean flag = validateDate(be, ends);
					if (flag) {
						mDatePicke.close();
					}
				} else if (!isBegin) {
					String ends = sdf1.format(date);
					boolean flag = validateDate(begin, ends);
					if (flag) {
						mDatePicke.close();
					}
				}
			}
		});
		mDatePicke.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mDatePicke.close();
			}
		});
	}

	private void getTime(final TextView edit, final boolean isBegin, String begin, String end) {
		mDatePicke = new PoPDateWellView(mContext, ui.mView, 1);
		mDatePicke.start();
		mDatePicke.isGetBegin = true;

		mDatePicke.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String result = mDatePicke.getTime();

				int position = Integer.parseInt(((String) edit.getTag()).split(
						":")[0]);
				ReseveItemForSeller seller = mList.get(position);
				mEditing = seller;

				result = result.substring(0, 16);

				Date date = null;
				try {
					date = sdf1.parse(result);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The text is set before validation, so a rejected time stays on screen while the
				// picker remains open for another try.
				edit.setText(result);

				if (isBegin) {
					// The begin case checks against the end text as it was shown when the picker
					// opened, and the end case checks against the begin text.
					String ends = end;
					String be = sdf1.format(date);
					boolean flag = validateDate(be, ends);
					if (flag) {
						// Stores the accepted time as a millisecond string, which getView and
						// validateDate read back through the 10-digit rule.
						seller.begin = String.valueOf(date.getTime());
						mDatePicke.close();
					}
				} else if (!isBegin) {
					String be = begin;
					String ends = sdf1.format(date);
					boolean flag = validateDate(be, ends);
					if (flag) {
						seller.end = String.valueOf(date.getTime());
						mDatePicke.close();
					}
				}
			}
		});
		mDatePicke.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mDatePicke.close();
			}
		});
	}

	/**
	 * Returns false and shows a toast at the first rule broken. Begin must be later than now, and
	 * end must be at least one hour after begin. Neither edge may fall inside another slot, and
	 * the pair may not surround one. A string that fails to parse leaves its side null.
	 */
	private boolean validateDate(String begin, String end) {
		Date dBegin = null, dEnd = null;
		Calendar cBegin = null, cEnd = null;

		try {
			dBegin = sdf1.parse(begin);
			cBegin = Calendar.getInstance();
			cBegin.setTime(dBegin);
		} catch (Exception e) {
		}
		try {
			dEnd = sdf1.parse(end);
			cEnd = Calendar.getInstance();
			cEnd.setTime(dEnd);
		} catch (Exception e) {
		}

		Calendar cNow = Calendar.getInstance();

		if (cBegin != null) {
			if (cNow.compareTo(cBegin) >= 0) {
				UI.showToastSafe("预约开始时间必须在1小时以后");
				return false;
			}
		}

		if (cBegin != null && cEnd != null) {
			// Example: begin 10:00 and end 10:59 give 09:59, which is before begin, so it is
			// rejected. An end of 11:00 gives 10:00, equal to begin, so it is accepted.
			cEnd.add(Calendar.HOUR, -1);
			if (cEnd.compareTo(cBegin) < 0) {
				UI.showToastSafe("预约结束时间必须大于预约开始时间一个小时或以上");
				return false;
			}
			// restore the end time after the one-hour check
			cEnd.setTime(dEnd);
		}

		// Every stored slot is checked, except the one being edited. Slots missing begin or end
		// are skipped. The comparisons are strict, so a time equal to another slot's edge passes.
		Iterator<ReseveItemForSeller> iterator = mList.iterator();
		while (iterator.hasNext()) {
			ReseveItemForSeller item = iterator.next();
			// The identity check relies on the picker handler setting mEditing to the row's object
			// just before it calls validateDate.
			if (item == mEditing) {
				continue;
			}
			Calendar bCalendar = null, eCalendar = null;
			Long bGreenwich = StringUtils.isEmpty(item.begin) ? 0L : Long
					.parseLong(item.begin);
			Long eGreenwich = StringUtils.isEmpty(item.end) ? 0L : Long
					.parseLong(item.end);
			if (bGreenwich != 0) {
				// Applies the same seconds-or-milliseconds rule that getView uses.
				bGreenwich = bGreenwich.toString().length() == 10 ? bGreenwich
						* 1000 : bGreenwich;
				Date bDate = new Date(bGreenwich);
				bCalendar = Calendar.getInstance();
				bCalendar.setTime(bDate);
			}
			if (eGreenwich != 0) {
				eGreenwich = eGreenwich.toString().length() == 10 ? eGreenwich
						* 1000 : eGreenwich;
				Date eDate = new Date(eGreenwich);
				eCalendar = Calendar.getInstance();
				eCalendar.setTime(eDate);
			}

			if (cBegin != null && bCalendar != null && eCalendar != null) {
				if (cBegin.compareTo(bCalendar) > 0
						&& cBegin.compareTo(eCalendar) < 0) {
					UI.showToastSafe("预约开始时间不能在其它预约时间段内");
					return false;
				}
			}
			if (cEnd != null && bCalendar != null && eCalendar != null) {
				if (cEnd.compareTo(bCalendar) > 0
						&& cEnd.compareTo(eCalendar) < 0) {
					UI.showToastSafe("预约结束时间不能在其它预约时间段内");
					return false;
				}
			}
			// The comparison is inclusive. For another slot of 12:00–13:00, both 11:00–14:00 and
			// exactly 12:00–13:00 are rejected here, even though the strict edge checks above let
			// the identical range through.
			if (cBegin != null && cEnd != null && bCalendar != null && eCalendar != null) {
				if (cBegin.compareTo(bCalendar) <= 0
						&& cEnd.compareTo(eCalendar) >= 0) {
					UI.showToastSafe("预约时间不能包含其它预约时间段");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 删除预约
	 */
	public void httpRequestDel(int reserve_id) {
		UI.showDialog(mContext, "正在删除...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("reserve_id", String.valueOf(reserve_id));

		HttpManager.getInstance().send("http://api.app.example/api/reserve/del", params,
				new MyRequestCallBack<Success>() {

					@Override
					public void onSuccess(Success obj) {
						// After the server confirms, SellUI reloads the reservations instead of
						// this adapter removing the row itself.
						ui.requestReserve();
						UI.closeDialog();
						UI.showToastSafe("删除成功");
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.closeDialog();
						UI.showToastSafe("删除失败，" + msg);
						Log.i("One", "删除预约时间失败:" + error + " " + msg);
					}
				});
	}

	/**
	 * 添加预约时间item
	 */
	public void addReserve() {
		ReseveItemForSeller item = new ReseveItemForSeller();
		// The new item has no begin or end, so its row shows placeholders. This method does not
		// notify; the caller must call notifyDataSetChanged.
		mList.add(item);
	}

	/**
	 * 声明一个比较日期大小的方法
	 */
	public int contrastDate(Calendar c1, Calendar c2) {
		// Returns a negative number, zero or a positive number as c1 is before, equal to or after
		// c2.
		return c1.compareTo(c2);
	}

}
