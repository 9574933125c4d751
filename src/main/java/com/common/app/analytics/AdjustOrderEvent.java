/*
 * Builds one Adjust event from an event token through chained setters, each of which logs its
 * value, and sends it with track. Revenue is always recorded in USD, and the order type is added
 * as the order_type callback parameter.
 */
package com.common.app.analytics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.orhanobut.logger.Logger;

/**
 * Adjust event that is recorded when a user orders
 * 
 */
public class AdjustOrderEvent {

	/**
	 * Values intended for setOrderType.
	 */
	public static String vipOrderType = "vip";
	public static String roseOrderType = "rose";

	private String orderTypeKey = "order_type";
	private String orderPriceKey = "order_price";
	private String registerIdKey = "register_id";

	private AdjustEvent adjustEvent;
	public AdjustOrderEvent(String eventToken) {
		adjustEvent = new AdjustEvent(eventToken);
	}

	public AdjustOrderEvent setOrderId(String orderId) {
		Logger.d("adjust setOrderId orderId:" + orderId);

		adjustEvent.setOrderId(orderId);
		return this;
	}

	public AdjustOrderEvent setRevenue(double revenue) {
		Logger.d("adjust setRevenue revenue:" + revenue);

		adjustEvent.setRevenue(revenue, "USD");
		return this;
	}

	public AdjustOrderEvent setOrderType(String orderType) {
		Logger.d("adjust setOrderType type:" + orderType);

		adjustEvent.addCallbackParameter(orderTypeKey, orderType);
		return this;
	}

	/**
	 * Sends the event as configured so far, so the setters must be called first.
	 */
	public void track() {
		Adjust.trackEvent(adjustEvent);
	}
}
