/*
 * Shows each expression as an image with its code text. getView reads the item by the holder's
 * position in list. A drawable id of -1 marks the delete entry, which gets the delete icon in
 * place of a drawable of its own.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Expression;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class ChatExpressionGridAdapter extends BaseMyAdapter<Expression> {
	
	public ChatExpressionGridAdapter(Context context, List<Expression> list) {
		super(context, list, R.layout.adapter_chat_expression_grid);
	}

	@Override
	protected void getView(ViewHolder holder, Expression t) {
		ImageView img = (ImageView) holder.getView(R.id.chat_img);
		TextView text=(TextView) holder.getView(R.id.chat_text);
		Expression expression=list.get(holder.getPosition());
		if(expression.getDrableId()==-1)
		{
			img.setBackgroundResource(R.drawable.ic_chat_del_expression);
		}
		else
		{
			img.setBackgroundResource(expression.getDrableId());
		}
		text.setText(expression.getCode());
	}
	


	
}
