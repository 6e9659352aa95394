/*
 * Stand-in for TalkingData's TalkingDataAppCpa (com.tendcloud.appcpa), written from the app's
 * calls. Analytics is an outside service: every call records nothing.
 */
package com.tendcloud.appcpa;

public final class TalkingDataAppCpa {
	private TalkingDataAppCpa() {
	}

	public static void onPlaceOrder(String accountId, Order order) {
	}

	public static void onOrderPaySucc(String accountId, String orderId, int amount, String currencyType,
			String payType) {
	}

	public static void onCustEvent1() {
	}

	public static void onCustEvent2() {
	}

	public static void onCustEvent3() {
	}
}
