/*
 * Runs a purchase with no screen of its own. openPayment puts the sku and payload into the intent,
 * and onCreate reads them and calls BillingService.purchase. It then finishes at once, returning
 * success, sku and data to the caller's onActivityResult.
 */
package com.evsarex.telegramlinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import billing.BillingService;

/**
 * Buys one sku through the store's billing service and returns the outcome with result code 11.
 */
public class InAppPurchaseActivity extends MasterActivity {
    /**
     * The caller matches on this request code, which is separate from the result code 11 that
     * onCreate sets.
     */
    public static final int RequestCode = 103;

    public static void openPayment(Activity activity, String sku, String developerPayload) {
        Intent intent = new Intent(activity, InAppPurchaseActivity.class);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");
        String data = BillingService.purchase(sku, getIntent().getStringExtra("developerPayload"));
        Intent result = new Intent();
        // A null answer from purchase counts as failure, and data is then sent as an empty string
        // rather than null.
        result.putExtra("success", data != null);
        result.putExtra("sku", sku);
        result.putExtra("data", data == null ? "" : data);
        setResult(11, result);
        finish();
    }
}
