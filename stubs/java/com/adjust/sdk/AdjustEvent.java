// Stands in for the Adjust SDK's tracked event (attribution is not reported here).
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustEvent {
    final Map<String, String> callbackParameters = new TreeMap<>();
    String orderId;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}
