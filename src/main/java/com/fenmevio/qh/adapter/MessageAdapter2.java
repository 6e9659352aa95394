/*
 * Renders FtMessageBean entries as rows of ft_window_item, each showing a nickname, a text, a time
 * and a count. When an entry's cList holds chat lines, the last line supplies the nickname and
 * text and the count is the list size. Otherwise the bean's nickname (or the jid before '@') and
 * its orderContent are shown with a count of 1. Row views are obtained and reused through the
 * project's ViewHolder.get.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.base.BeanAdapter;
import com.fenmevio.qh.base.ViewHolder;
import com.fenmevio.qh.bean.FtMessageBean;
import com.lanlavia.lib.utils.StringUtils;

import java.util.List;

public class MessageAdapter2 extends BeanAdapter<FtMessageBean> {

		public MessageAdapter2(Context context, List<FtMessageBean> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(context, position, convertView,
					parent, R.layout.ft_window_item);
			TextView nickname = (TextView) holder
					.getView(R.id.ft_nickname);
			TextView value = (TextView) holder
					.getView(R.id.ft_value);
			TextView time = (TextView) holder
					.getView(R.id.ft_time);
			TextView count = (TextView) holder
					.getView(R.id.ft_count);
			
			// With chat entries, the newest one is split at its first ':' into nickname and text.
			// For "Tom:hi:there" the text "hi:there" is shown; an entry without ':' is all text,
			// under the part of the jid before '@'.
			if(list.get(position).cList.size()>0){
				String[] str=list.get(position).cList.get(list.get(position).cList.size()-1).split(":", 2);
				if(str.length>1){
					nickname.setText(str[0]);
					value.setText(str[1]);
				}else{
					nickname.setText(list.get(position).jid.split("@")[0]);
					value.setText(str[0]);
				}
			}else{
				// With no chat lines and an empty nickname, the jid's local part is shown instead,
				// e.g. "bob@host" shows "bob".
				if(StringUtils.isEmpty(list.get(position).nickname)){
					String[] str= list.get(position).jid.split("@");
					nickname.setText(str[0]);
				}else{
					nickname.setText(list.get(position).nickname);
				}
				value.setText(list.get(position).orderContent);
			}
			
			time.setText(list.get(position).time);
			// Three chat lines show "3"; an entry with none still shows "1", standing for its
			// order content.
			if(list.get(position).cList.size()>0){
				count.setText(list.get(position).cList.size()+"");
			}else{
				count.setText("1");
			}
			return holder.getConvertView();
		}

	}
