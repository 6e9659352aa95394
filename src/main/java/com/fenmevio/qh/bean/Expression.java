package com.fenmevio.qh.bean;

import com.fenmevio.qh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat expression: its drawable and the code "[#N]" that stands for it in message text.
 * A drawable id of -1 marks the delete cell of the expression grid.
 */
public class Expression {
	private int drableId;
	private String code;

	/**
	 * Every expression, in order: expressionList.get(n - 1) has the code "[#n]".
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();

	static {
		int[] ids = { R.drawable.ic_expression_1, R.drawable.ic_expression_2,
				R.drawable.ic_expression_3, R.drawable.ic_expression_4,
				R.drawable.ic_expression_5, R.drawable.ic_expression_6,
				R.drawable.ic_expression_7, R.drawable.ic_expression_8,
				R.drawable.ic_expression_9, R.drawable.ic_expression_10,
				R.drawable.ic_expression_11, R.drawable.ic_expression_12,
				R.drawable.ic_expression_13, R.drawable.ic_expression_14,
				R.drawable.ic_expression_15, R.drawable.ic_expression_16,
				R.drawable.ic_expression_17, R.drawable.ic_expression_18,
				R.drawable.ic_expression_19, R.drawable.ic_expression_20 };
		for (int i = 0; i < ids.length; i++) {
			expressionList.add(new Expression(ids[i], "[#" + (i + 1) + "]"));
		}
	}

	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public String getCode() {
		return code;
	}
}
