/*
 * Drives the billing bridge through GameTestBase.call with message ids 115 to 119, and reads the
 * JSON that each step sends to the game under cmd 101. BillingClient is stocked once for the whole
 * class with two in-app products. The purchase and consume tests first go through connectAndList,
 * so the client is connected and the product is listed before message 116 buys it.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class BillingTest extends GameTestBase {
    @BeforeClass
    public static void stockTheStore() throws Exception {
        for (String sku : new String[]{"gems_100", "gems_500"}) {
            // Both products share one price of 990000 micros, which connectAndList checks after
            // listing.
            BillingClient.addProduct("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"Gems\","
                    + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        }
    }

    /**
     * On a new client, the first 115 answers "" and sends a connect result with code 0, and a
     * second 115 answers "OK". Listing the SKU together with "unknown" returns one product, so an
     * SKU the store lacks is left out of the list.
     */
    void connectAndList(String sku) throws Exception {
        assertEquals("", call(115, ""));
        assertEquals("connect", lastData(101).getString("methon"));
        assertEquals(0, lastData(101).getInt("code"));
        assertEquals("OK", call(115, ""));
        assertEquals("OK", call(117, "{\"goodsType\":\"inapp\",\"list\":[\"" + sku + "\",\"unknown\"]}"));
        JSONArray products = lastData(101).getJSONArray("list");
        assertEquals(1, products.length());
        assertEquals(sku, products.getJSONObject(0).getString("productId"));
        assertEquals(990000, products.getJSONObject(0).getLong("price_amount_micros"));
    }

    @Test
    public void buyAndConsume() throws Exception {
        connectAndList("gems_100");
        // Without this call the next purchase is reported as cancelled, as
        // unpaidPurchaseIsCancelled shows.
        BillingClient.payNextPurchase();
        // The order and user fields come back inside the bought purchase, along with a token.
        assertEquals("OK", call(116, "{\"sku\":\"gems_100\",\"order\":\"order-7\",\"user\":\"player-3\"}"));
        JSONObject bought = lastData(101).getJSONArray("list").getJSONObject(0);
        assertEquals("order-7", bought.getString("ObfuscatedProfileId"));
        assertEquals("player-3", bought.getString("ObfuscatedAccountId"));

        // Message 118 lists the owned purchases of the given type. Its token must equal the bought
        // one, because 119 consumes by that token.
        assertEquals("OK", call(118, "inapp"));
        JSONObject owned = lastData(101);
        assertEquals("purchasesist", owned.getString("methon"));
        String token = owned.getJSONArray("list").getJSONObject(0).getString("token");
        assertEquals(bought.getString("token"), token);

        assertEquals("OK", call(119, token));
        assertEquals("consume_response", lastData(101).getString("methon"));
        assertEquals(0, lastData(101).getInt("code"));
        // Once the purchase is consumed, the next owned-list result has no "list" key at all.
        call(118, "");
        assertFalse(lastData(101).has("list"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        connectAndList("gems_500");
        assertEquals("OK", call(116, "{\"sku\":\"gems_500\",\"order\":\"order-8\",\"user\":\"\"}"));
        assertEquals("purchases_updated", lastData(101).getString("methon"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, lastData(101).getInt("code"));
    }

    @Test
    public void errorAnswers() throws Exception {
        // Before any connect, 118 answers an empty string. A buy with no order, or any non-JSON
        // content, is a params error. A well-formed buy whose product was never listed gets the
        // product-configuration message.
        assertEquals("", call(118, ""));
        assertEquals("params error", call(116, "not json"));
        assertEquals("params error", call(116, "{\"sku\":\"gems_100\",\"user\":\"player-3\"}"));
        assertEquals("params error", call(117, "not json"));
        assertEquals("params error", call(117, "{\"goodsType\":\"inapp\",\"list\":[]}"));
        assertEquals("Google product configuration acquisition failed!", call(116, "{\"sku\":\"gems_100\",\"order\":\"order-9\"}"));
        assertEquals("error param", call(119, ""));
        assertEquals("can not find Purchase", call(119, "no-such-token"));
    }
}
