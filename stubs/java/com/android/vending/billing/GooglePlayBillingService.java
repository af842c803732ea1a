package com.android.vending.billing;

/**
 * Stand-in for the Google Play billing service (a billing service, not rebuilt); answers unpaid.
 */
public class GooglePlayBillingService extends BillingService {
}
