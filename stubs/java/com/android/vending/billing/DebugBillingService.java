package com.android.vending.billing;

/**
 * Stand-in for the debug billing service (a billing service, not rebuilt); it answers unpaid too.
 */
public class DebugBillingService extends BillingService {
}
