package com.android.vending.billing;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt). Every purchase comes
 * back unpaid: message 1 ("purchase failed") carrying one order for the item.
 */
public abstract class BillingService {

    public static class JsonOrders {
        public String productId;
    }

    public static class JsonResponse {
        public List<JsonOrders> orders = new ArrayList<JsonOrders>();
    }

    Message purchase(Handler handler, String productId) {
        JsonOrders order = new JsonOrders();
        order.productId = productId;
        JsonResponse response = new JsonResponse();
        response.orders.add(order);
        return handler.obtainMessage(1, response);
    }
}
