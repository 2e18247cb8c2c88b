/*
 * Stand-in for the Play Billing library's client (a store service that can't be had here), with
 * only what GoogleHelp calls. One in-memory store serves the process: its catalogue is empty and
 * nothing is owned until a test's own call adds a product (addProduct) or pays the next purchase
 * (payNextPurchase); any other purchase ends unpaid, as cancelled. Results reach the listeners on
 * the main thread, as the library delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by product id. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: puts a product, given as its JSON, into the store's catalogue. */
    public static void addProduct(String skuJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuJson);
        catalogue.put(details.getSku(), details);
    }

    /** For tests only: the next purchase is paid. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /**
     * The context is ignored here, while the library's client needs it to bind to the store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the library, whose build throws IllegalArgumentException when no listener was set
         * or enablePendingPurchases was not called, this build checks neither.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * The connection here always succeeds and never drops, so onBillingServiceDisconnected is
     * never called, while the library's client calls it when the store service goes away.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = status();
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalogue.get(sku);
            if (ready && details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return status();
        }
        String sku = params.skuDetails.getSku();
        final BillingResult outcome;
        final List<Purchase> purchases = new ArrayList<>();
        if (owned.containsKey(sku)) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (!nextPurchasePaid) {
            outcome = result(BillingResponseCode.USER_CANCELED);
        } else {
            nextPurchasePaid = false;
            Purchase purchase = newPurchase(activity.getPackageName(), sku, params);
            owned.put(sku, purchase);
            purchases.add(purchase);
            outcome = result(BillingResponseCode.OK);
        }
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(outcome, purchases.isEmpty() ? null : purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final BillingResult result = status();
        final List<Purchase> found = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (ready && catalogue.get(entry.getKey()).getType().equals(skuType)) {
                found.add(entry.getValue());
            }
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        BillingResult result = status();
        if (ready) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED);
            for (Iterator<Purchase> it = owned.values().iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    result = result(BillingResponseCode.OK);
                    break;
                }
            }
        }
        final BillingResult consumed = result;
        main.post(new Runnable() {
            public void run() {
                responseListener.onConsumeResponse(consumed, params.purchaseToken);
            }
        });
    }

    private BillingResult status() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: code " + code);
    }

    private static Purchase newPurchase(String packageName, String sku, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orders));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            String original = json.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not the store's RSA signature,
            // so checking it with the app's licensing public key will not pass.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
            return new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
