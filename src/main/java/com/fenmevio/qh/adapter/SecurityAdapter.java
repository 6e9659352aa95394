/*
 * Shows each security item in one of two layouts in the same row: a valid layout when its status
 * is "1" and an invalid layout otherwise. It fills money, name and description in the visible
 * layout and hides the other one.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Security;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class SecurityAdapter extends BaseMyAdapter<Security.SecurityItem> {

	public SecurityAdapter(Context context, List<Security.SecurityItem> list) {
		super(context, list, R.layout.adapter_security_item);
	}

	@Override
	protected void getView(ViewHolder holder, Security.SecurityItem securityItem) {
		// 有效布局
		LinearLayout layoutValid = holder.getView(R.id.id_adapter_security_valid_layout);
		TextView txtValidMoney = holder.getView(R.id.id_adapter_security_txt_valid_money);
		TextView txtVlidName = holder.getView(R.id.id_adapter_security_txt_valid_name);
		TextView txtVlidDescription = holder.getView(R.id.id_adapter_security_txt_valid_description);
		TextView txtVlidStatus = holder.getView(R.id.id_adapter_security_txt_valid_status);
		
		// 无效布局
		LinearLayout layoutInvalid = holder.getView(R.id.id_adapter_security_invalid_layout);
		TextView txtInvalidMoney = holder.getView(R.id.id_adapter_security_txt_invalid_money);
		TextView txtInvalidName = holder.getView(R.id.id_adapter_security_txt_invalid_name);
		TextView txtInvalidDescription = holder.getView(R.id.id_adapter_security_txt_invalid_description);
		TextView txtInvalidStatus = holder.getView(R.id.id_adapter_security_txt_invalid_status);
		
		// Only the exact string "1" counts as valid, and any other value uses the invalid layout.
		// A null status throws here. Both layouts are set on every bind because rows are reused,
		// so the unused one must be hidden each time.
		if (securityItem.status.equals("1")) {
			layoutValid.setVisibility(View.VISIBLE);
			layoutInvalid.setVisibility(View.GONE);
			txtValidMoney.setText(securityItem.money);
			txtVlidName.setText(securityItem.name);
			txtVlidDescription.setText(securityItem.description);
			// The status text is hidden in both branches, so it never shows in either layout.
			txtVlidStatus.setVisibility(View.GONE);
		} else {
			layoutValid.setVisibility(View.GONE);
			layoutInvalid.setVisibility(View.VISIBLE);
			txtInvalidMoney.setText(securityItem.money);
			txtInvalidName.setText(securityItem.name);
			txtInvalidDescription.setText(securityItem.description);
			txtInvalidStatus.setVisibility(View.GONE);
		}

	}

}
