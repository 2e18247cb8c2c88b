/*
 * Bridges Google Play Billing and Google Sign-In to NativeCmd. OnCallNative maps a message id to
 * one of the request methods, each of which returns a short status string at once ("OK", "", or an
 * error text). The real outcome comes later through the listener methods this class implements,
 * and each of them sends a JSON message keyed by "methon" under CMD_GG_PAY_RESULT, or under
 * CMD_GG_RESULT for sign-in. Two maps carry state between calls: querySkuDetails must succeed
 * before launchBillingFlow can find a product, and processPurchases must report a purchase before
 * handlePurchase can consume it by token. queryPurchases does nothing until Connect has made the
 * billing client ready.
 */
package com.zenbevio.u3d;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelp implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener, ConsumeResponseListener, SkuDetailsResponseListener {

    public static final String TAG = "GoogleHelp";
    public static final String OK = "OK";

    /**
     * Built once in the constructor and not connected until Connect is called.
     */
    private BillingClient billingClient;

    // sku : skudetails
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * If this stays empty, OnGoogleLogin leaves mGoogleSignInClient null.
     */
    String m_szServerClientId = "";
    /**
     * Keyed by purchase token. processPurchases adds to it and handlePurchase looks tokens up in
     * it.
     */
    Map<String, Purchase> m_Purchase = new HashMap<>();
    /**
     * Stays null without a server client id; signIn and signOut then return "".
     */
    GoogleSignInClient mGoogleSignInClient = null;

    /**
     * BillingClient.newBuilder() --> PurchasesUpdatedListener
     */
    public GoogleHelp(Application application) {
        Log.e(TAG, "GoogleHelp init");
        // setListener(this) routes every purchase result, including purchases started by
        // launchBillingFlow, into onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The server client id that sign-in asks an id token for, set before OnGoogleLogin builds
        // the sign-in client that signIn and signOut use.
        m_szServerClientId = application.getString(R.string.default_web_client_id);
        // Builds the sign-in client right away over ClientActivity.getInstance(), so that activity
        // instance must exist when this constructor runs.
        OnGoogleLogin();
    }

    /**
     * Connect to the Google Play
     */
    public String Connect(String param) {
        // Returns "OK" only when already connected. Otherwise it starts a connection and returns
        // "", and the result arrives later as a "connect" message from onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // 开启Google连接
            // 回调 --> onBillingServiceDisconnected / onBillingSetupFinished
            billingClient.startConnection(this);
        } else {
            return OK;
        }
        return "";
    }

    /**
     * Queries for user ownership.
     */
    public String queryPurchases(String skuType) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            // Returns without sending any message, so the caller only sees the empty string.
            return "";
        }

        // 列出之前所有购买的
        if (TextUtils.isEmpty(skuType)) {
            // A null or empty type falls back to in-app items; subscriptions need "subs" passed
            // explicitly.
            skuType = BillingClient.SkuType.INAPP;
        }

        /*
         * 回调 --> PurchasesResponseListener.onQueryPurchasesResponse
         * */
        Log.d(TAG, "queryPurchases: " + skuType);
        // Results arrive in onQueryPurchasesResponse, which hands them to processPurchases just
        // like new purchases.
        billingClient.queryPurchasesAsync(skuType, this);
        return OK;
    }
    /**
     * 查询消费列表
     *
     * @param argument
     * @return
     */
    public String querySkuDetails(String argument) {
        Log.d(TAG, "querySkuDetails");
        List<String> skuList = new ArrayList<>();
        String goodsType = "";

        try {
            // Expects input such as {"goodsType":"inapp","list":["gem_10","gem_50"]}. A missing
            // goodsType defaults to in-app items.
            JSONObject object = new JSONObject(argument);
            goodsType = object.optString("goodsType", BillingClient.SkuType.INAPP);
            JSONArray list = object.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    skuList.add(list.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "params error";
        }

        // A missing "list" key and an empty array both end here.
        if (skuList.size() == 0) {
            return "params error";
        }

        Log.i(TAG, "querySkuDetailsAsync");

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(goodsType)
                .setSkusList(skuList)
                .build();
        // 然后回调 --> onSkuDetailsResponse
        billingClient.querySkuDetailsAsync(params, this);

        // "OK" only means the query was sent; the products arrive in onSkuDetailsResponse.
        return OK;
    }

    public String launchBillingFlow(String arg) {
        String sku;
        String orderId;
        String userId;

        try {
            // Expects input such as {"sku":"gem_10","order":"A123","user":"u1"}. optString turns a
            // missing key into the empty string.
            JSONObject object = new JSONObject(arg);
            sku = object.optString("sku");
            orderId = object.optString("order");
            userId = object.optString("user");
        } catch (JSONException e) {
            e.printStackTrace();
            return "params error";
        }

        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(orderId)) { // 可以没有用户ID
            return "params error";
        }

        // The product must come from the last successful querySkuDetails, because
        // onSkuDetailsResponse refills skuDetailsMap on each OK.
        if (!skuDetailsMap.containsKey(sku)) {
            return "Google product configuration acquisition failed!";
        }

        SkuDetails skuDetails = skuDetailsMap.get(sku);

        // The user id and the order id travel with the purchase as its account and profile
        // identifiers. processPurchases reads them back, so a reported purchase can be matched to
        // its order.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(orderId)
                .build();

        // Opens the Play purchase screen over ClientActivity's instance. The purchase itself is
        // reported later to onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(ClientActivity.getInstance(), billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return OK;
        }
        // For example, a response code of 3 returns "Error Code:3".
        return "Error Code:" + responseCode;
    }

    /**
     * The argument is a purchase token, as sent in the "token" field of a processPurchases
     * message.
     */
    public String handlePurchase(String argument) {
        if (TextUtils.isEmpty(argument)) {
            return "error param";
        }
        if (!m_Purchase.containsKey(argument)) {
            return "can not find Purchase";
        }

        Purchase purchase = m_Purchase.get(argument);
        // Consuming the token lets the in-app product be bought again. The outcome comes back as a
        // "consume_response" message.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // 回调 --> onConsumeResponse
        billingClient.consumeAsync(params, this);
        return OK;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));

        // Every branch except OK sends {"methon":"purchases_updated","code":<responseCode>}. The
        // three named cases differ from default only in what they log.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A null list on OK is passed on as null, so the message has no "list" key, just
                // as with an empty list.
                if (list == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("methon", "purchases_updated");
                        json.put("code", responseCode);

                        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("methon", "purchases_updated");
                        json.put("code", responseCode);

                        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("methon", "purchases_updated");
                        json.put("code", responseCode);

                        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                {

                    JSONObject json = new JSONObject();
                    try {
                        json.put("methon", "purchases_updated");
                        json.put("code", responseCode);

                        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * 保存购买对象并把购买列表发送给引擎
     */
    private void processPurchases(List<Purchase> list) {

        // Sends {"methon":"purchasesist"} with a "list" array only when purchases exist. A null or
        // empty list still sends the bare object, so the receiver always gets a reply.
        JSONObject json = new JSONObject();
        try {
            json.put("methon", "purchasesist");

            if (list != null && list.size() > 0) {
                JSONArray plist = new JSONArray();

                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    // 保存购买对象
                    m_Purchase.put(purchase.getPurchaseToken(), purchase);

                    JSONObject purchaseJson = new JSONObject();

                    purchaseJson.put("token", purchase.getPurchaseToken());
                    purchaseJson.put("order", purchase.getOrderId());
                    purchaseJson.put("developer", purchase.getDeveloperPayload());
                    purchaseJson.put("original", purchase.getOriginalJson());
                    purchaseJson.put("signature", purchase.getSignature());
                    // These are the user and order ids that launchBillingFlow attached to the
                    // purchase.
                    purchaseJson.put("ObfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    purchaseJson.put("ObfuscatedProfileId", purchase.getAccountIdentifiers().getObfuscatedProfileId());

                    plist.put(purchaseJson);
                }
                json.put("list", plist);
            }
            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id matches no case and returns "-1"; each known id returns its handler's status
     * string.
     */
    public String OnCallNative(int msgId, String argument) {
        String result = "-1";
        switch (msgId) {
            case NativeCmd.CMD_GG_CONNECT: // 连接
                result = Connect(argument);
                break;
            case NativeCmd.CMD_GG_PAY: // 购买
                result = launchBillingFlow(argument);
                break;
            case NativeCmd.CMD_GG_QUERY_LIST: // 商品列表
                result = querySkuDetails(argument);
                break;
            case NativeCmd.CMD_GG_QUERY_ORDER: // 拥有列表
                result = queryPurchases(argument);
                break;
            case NativeCmd.CMD_GG_FINISH_ORDER: // 删除拥有
                result = handlePurchase(argument);
                break;


            case NativeCmd.CMD_GG_LOGIN: // 主动登录
                result = signIn();
                break;
            case NativeCmd.CMD_GG_LOGOUT: // 登出
                result = signOut();
                break;
        }
        return result;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // 断开连接
        JSONObject json = new JSONObject();
        try {
            json.put("methon", "disconnect");

            // Nothing reconnects here, so a new Connect call is needed before billing works again.
            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        int responseCode = result.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + result.getDebugMessage());

        JSONObject json = new JSONObject();
        try {
            json.put("methon", "connect");
            // Sends the setup response code, where BillingResponseCode.OK means the client is now
            // ready.
            json.putOpt("code", responseCode);

            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询已经拥有的购买
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // The billingResult code is not checked, so a failed query still sends a "purchasesist"
        // message, with no list when the list is null or empty.
        processPurchases(list);
    }

    /**
     * 当消费一个商品回调
     *
     * @param billingResult
     * @param purchaseToken
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The message carries only the response code, not the consumed token.
        int responseCode = billingResult.getResponseCode();
        JSONObject json = new JSONObject();
        try {
            json.put("methon", "consume_response");
            json.putOpt("code", responseCode);

            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询商品列表回调
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        // 枚举所有商品
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // The base message is built before the switch, so every response code sends
        // {"methon":"skudetails","code":...}, including failures.
        JSONObject json = new JSONObject();
        try {
            json.put("methon", "skudetails");
            json.put("code", responseCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:

                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // The map is cleared only on OK, so a failed query keeps the products from the
                // previous success. An OK with an empty list leaves the map empty, and
                // launchBillingFlow then refuses every sku.
                skuDetailsMap.clear();

                if (list != null && list.size() > 0) {

                    JSONArray detailslist = new JSONArray();

                    try {
                        for (int i = 0; i < list.size(); i++) {
                            SkuDetails skuDetails = list.get(i);
                            // Keyed by product id, so that launchBillingFlow can look up the "sku"
                            // it receives.
                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);

                            JSONObject obj = new JSONObject();
                            obj.put("introductoryPriceCycles", skuDetails.getIntroductoryPriceCycles());
                            obj.put("introductoryPriceAmountMicros", skuDetails.getIntroductoryPriceAmountMicros());
                            // Prices are in micros: a price_amount_micros of 990000 is 0.99 in
                            // price_currency_code.
                            obj.put("original_price_micros", skuDetails.getOriginalPriceAmountMicros());
                            obj.put("price_amount_micros", skuDetails.getPriceAmountMicros());
                            obj.put("description", skuDetails.getDescription());
                            obj.put("freeTrialPeriod", skuDetails.getFreeTrialPeriod());
                            obj.put("iconUrl", skuDetails.getIconUrl());
                            obj.put("introductoryPrice", skuDetails.getIntroductoryPrice());
                            obj.put("introductoryPricePeriod", skuDetails.getIntroductoryPricePeriod());
                            // The key "zza" carries the product's raw JSON.
                            obj.put("zza", skuDetails.getOriginalJson());
                            obj.put("original_price", skuDetails.getOriginalPrice());
                            obj.put("price", skuDetails.getPrice());
                            obj.put("price_currency_code", skuDetails.getPriceCurrencyCode());
                            obj.put("productId", skuDetails.getSku());
                            obj.put("subscriptionPeriod", skuDetails.getSubscriptionPeriod());
                            obj.put("title", skuDetails.getTitle());
                            obj.put("type", skuDetails.getType());


                            detailslist.put(obj);
                        }

                        // If a JSONException occurs partway through the loop, the whole list is
                        // left out of the message, while skuDetailsMap keeps the products added
                        // before the failure.
                        json.put("list", detailslist);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

        // Sent after the switch, so every response code reaches the receiver.
        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, json.toString());
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * ------------------------自行处理的-----------------------------------------------------------
     * ----------------------------------------------------------------------------------------------
     * */

    private String OnGoogleLogin() {
        // Returns "" and leaves mGoogleSignInClient null when no server client id is set.
        if (TextUtils.isEmpty(m_szServerClientId)) {
            return "";
        }

        // Configure Google Sign In
        // 登录
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(m_szServerClientId)
                .requestEmail()
                .build();

        // The options ask for an id token for the server client id and for the email;
        // onActivityResult forwards these as IdToken and Email.
        mGoogleSignInClient = GoogleSignIn.getClient(ClientActivity.getInstance(), gso);

        return OK;
    }

    private String signIn() {
        if (mGoogleSignInClient == null) {
            return "";
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // RC_SIGN_IN must match the check in onActivityResult.
        ClientActivity.getInstance().startActivityForResult(signInIntent, Constants.RC_SIGN_IN);
        return OK;
    }

    private String signOut() {
        if (mGoogleSignInClient == null) {
            return "";
        }

        // The listener is tied to the activity. "google_native_logout" is sent without checking
        // whether the task succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(ClientActivity.getInstance(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d(TAG, "signOut: -----------------------------");

                        JSONObject json = new JSONObject();
                        try {
                            json.put("methon", "google_native_logout");
                            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

        return OK;
    }


    /**
     * Returns true when the request code was the sign-in one and was handled here; false tells the
     * caller to route the result elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // 请求登录
        if (requestCode == Constants.RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed sign-in throws ApiException and is reported with code -1.
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "GoogleSignInAccount:" + account.getId());

                JSONObject json = new JSONObject();
                try {
                    json.put("methon", "google_native_login");

                    if (account != null) {

                        // Sends code 0 along with the profile fields; putOpt leaves out any field
                        // that is null, such as IdToken when none was returned.
                        json.putOpt("code", 0);

                        json.putOpt("DisplayName", account.getDisplayName());
                        json.putOpt("UserId", account.getId());
                        json.putOpt("Email", account.getEmail());
                        json.putOpt("IdToken", account.getIdToken());
                        json.putOpt("ServerAuthCode", account.getServerAuthCode());
                        json.putOpt("Account", account.getAccount());
                        json.putOpt("GivenName", account.getGivenName());
                        json.putOpt("FamilyName", account.getFamilyName());
                        json.putOpt("PhotoUrl", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
                    } else {
                        json.putOpt("code", -1);
                    }
                    NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "Google sign in failed", e);
                // A literal JSON string with the same -1 shape as the else branch above.
                NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, "{\"methon\":\"google_native_login\",\"code\":-1}");
            }
            return true;
        }

        return false;
    }
}
