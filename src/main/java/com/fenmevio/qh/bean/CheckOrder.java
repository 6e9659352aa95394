/*
 * Describes an order check reply: msg, plus data that groups buyer, seller, the order, its coin
 * and time rule, and a list of orders without evaluation. Each class builds a bracketed toString
 * line, so printing a CheckOrder prints all of them nested, and lists print through List.toString.
 * All classes are Serializable, but BaseBean is not, so the inherited tasked field is skipped and
 * comes back null after deserialization.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class CheckOrder extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Buyer and Seller hold the same five fields but print them in different orders.
	 */
	public class Buyer implements Serializable {
		private static final long serialVersionUID = 1L;
		public String nickname;
		public String avatar;
		public int member_id;
		public String jid;
		public String username;

		@Override
		public String toString() {
			return "Buyer [avatar=" + avatar + ", member_id=" + member_id
					+ ", nickname=" + nickname + ", jid=" + jid + ", username="
					+ username + "]";
		}

	}

	public class Order implements Serializable {
		private static final long serialVersionUID = 1L;
		public int begin;
		public int member_id;
		public int order_id;
		public int seller_member_id;
		public int status;

		@Override
		public String toString() {
			return "Order [begin=" + begin + ", member_id=" + member_id
					+ ", order_id=" + order_id + ", seller_member_id="
					+ seller_member_id + ", status=" + status + "]";
		}

	}

	/**
	 * Unlike Order, it also carries end; here begin and end are ints, while several other beans
	 * keep begin as a string.
	 */
	public class NoEvaluation implements Serializable {
		private static final long serialVersionUID = 1L;
		public int begin;
		public int end;
		public int member_id;
		public int order_id;
		public int seller_member_id;
		/** -1觉得评论申请前取消；1被评论申请中；0未评论；2已评论；3拒绝评论;4拒绝评论申请 */
		public int status;

		@Override
		public String toString() {
			return "NoEvaluation [begin=" + begin + ", end=" + end
					+ ", member_id=" + member_id + ", order_id=" + order_id
					+ ", seller_member_id=" + seller_member_id + ", status="
					+ status + "]";
		}

	}

	public class Seller implements Serializable {
		private static final long serialVersionUID = 1L;

		public String nickname;
		public String avatar;
		public int member_id;
		public String username;
		public String jid;

		@Override
		public String toString() {
			return "Seller [avatar=" + avatar + ", member_id=" + member_id
					+ ", nickname=" + nickname + ", username=" + username
					+ ", jid=" + jid + "]";
		}

	}

	public class Rule implements Serializable {
		private static final long serialVersionUID = 1L;
		public int init_coin;
		public int init_time;
		public int out_coin;

		@Override
		public String toString() {
			return "Rule [init_coin=" + init_coin + ", init_time=" + init_time
					+ ", out_coin=" + out_coin + "]";
		}

	}

	/**
	 * The inner classes are non-static, so serializing any of them also writes the enclosing
	 * CheckOrder through its hidden outer reference.
	 */
	public class CheckOrderData implements Serializable {

		private static final long serialVersionUID = 1L;
		public Buyer buyer;
		public List<NoEvaluation> noEvaluation;
		public Order order;
		public Seller seller;
		public Rule rule;

		@Override
		public String toString() {
			return "CheckOrderData [buyer=" + buyer + ", noEvaluation="
					+ noEvaluation + ", order=" + order + ", seller=" + seller
					+ ", rule=" + rule + "]";
		}

	}

	public CheckOrderData data;
	public String msg;

	/**
	 * Example: msg "ok" with null data prints "CheckOrder [msg=ok, data=null]".
	 */
	@Override
	public String toString() {
		return "CheckOrder [msg=" + msg + ", data=" + data + "]";
	}
}
