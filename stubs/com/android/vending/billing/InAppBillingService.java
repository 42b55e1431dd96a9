package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for Google Play in-app billing, which can't be had here. It answers unpaid for every
 * purchase; only a test's own call to setPaid marks a product paid.
 */
public class InAppBillingService {

	private static final String TAG = "InAppBillingService";
	private static final Set<String> paid = new HashSet<String>();

	private final Context context;
	private boolean connected;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public void connect() {
		connected = true;
		Log.i(TAG, "connected for " + context.getPackageName());
	}

	public void disconnect() {
		connected = false;
		Log.i(TAG, "disconnected");
	}

	/** The store's purchase screen for one product. */
	public Intent getPurchaseIntent(String sku) {
		return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
	}

	public boolean isPaid(String sku) {
		return connected && paid.contains(sku);
	}

	public void consume(String sku) {
		paid.remove(sku);
	}

	/** For tests only: the next purchase of this product counts as paid. */
	public static void setPaid(String sku) {
		paid.add(sku);
	}
}
