/*
 * Stand-in for TalkingData's Order (com.tendcloud.appcpa), written from the app's calls.
 * Analytics is an outside service: the order is only handed to TalkingDataAppCpa, which
 * records nothing, so it keeps nothing.
 */
package com.tendcloud.appcpa;

public class Order {
	private Order() {
	}

	public static Order createOrder(String orderId, int amount, String currencyType) {
		return new Order();
	}

	public Order addItem(String category, String name, int unitPrice, int count) {
		return this;
	}
}
