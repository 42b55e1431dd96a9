package com.norvero.SurfingGame;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

/**
 * Buys the game's coin, gold and hot-sail products through Google Play in-app billing and tells
 * Unity what each paid purchase grants.
 */
public class PurchaseHelper {

	public static final int REQUEST_PURCHASE = 10001;

	// product ids on sale, parallel to MainActivity.coinCount
	public String[] coinSkus;

	private final Activity activity;
	private InAppBillingService billing;
	private String pendingSku;

	public PurchaseHelper(Activity activity) {
		this.activity = activity;
	}

	public void createBilling() {
		billing = new InAppBillingService(activity);
		billing.connect();
		LogUtils.purchase("billing connected");
	}

	public void callBilling(String sku) {
		if (billing == null || Arrays.asList(coinSkus).indexOf(sku) < 0) {
			LogUtils.purchase("no purchase started for " + sku + (billing == null ? ": billing not set up" : ": unknown product id"));
			return;
		}
		pendingSku = sku;
		activity.startActivityForResult(billing.getPurchaseIntent(sku), REQUEST_PURCHASE);
	}

	/**
	 * @return false when the result is not a purchase's, so the caller handles it
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PURCHASE) {
			return false;
		}
		if (billing != null && billing.isPaid(pendingSku)) {
			// coins and gold are consumables, so each paid purchase is consumed
			billing.consume(pendingSku);
			int amount = MainActivity.coinCount[Arrays.asList(coinSkus).indexOf(pendingSku)];
			UnityPlayer.UnitySendMessage("Platform", "PurchaseSuccessFromAndroid", pendingSku + ":" + amount);
		} else {
			LogUtils.purchase("purchase of " + pendingSku + " not paid (result " + resultCode + "): nothing granted");
		}
		pendingSku = null;
		return true;
	}

	public void onDestroy() {
		if (billing != null) {
			billing.disconnect();
			billing = null;
		}
	}
}
