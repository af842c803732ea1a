package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Google Play billing front end (a billing service, not rebuilt): a purchase is
 * handed to the chosen BillingService and its answer, always unpaid, goes to the event handler.
 */
public class GooglePlay {
    private static GooglePlay instance = null;
    private static Handler eventHandler = null;
    private static Class<? extends BillingService> serviceClass = GooglePlayBillingService.class;

    public static GooglePlay getInstance() {
        if (instance == null) {
            instance = new GooglePlay();
        }
        return instance;
    }

    public static void setEventHandler(Handler handler) {
        eventHandler = handler;
    }

    public static void setTargetActivity(Activity activity) {
    }

    public static void setContext(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setBillingService(Class<? extends BillingService> service) {
        serviceClass = service;
    }

    public void purchaseItem(String itemId) {
        try {
            BillingService service = serviceClass.getDeclaredConstructor().newInstance();
            eventHandler.sendMessage(service.purchase(eventHandler, itemId));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
