/*
 * Exercises MirotroPayGoogle against the BillingClient stub, whose static store is reset before
 * each test and seeded with one product. Every channel call goes through next(), which notes the
 * event count, runs the call, waits through DartModule.waitFor until an event is added, and
 * returns the first new one. ready() inits the channel and loads the product list. From there the
 * tests cover a paid purchase followed by its consume, a purchase still owned when a second
 * instance inits, and how billing response codes map to channel codes.
 */
package com.mirotro.sdk.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.pay.base.MirotroPayChannelCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MirotroPayGoogleTest {
    /**
     * A CopyOnWriteArrayList lets waitFor read the list while callbacks append to it, even when
     * they run on another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    /**
     * Each event is recorded as kind, code and JSON; the message argument is dropped.
     */
    private final MirotroPayChannelCallback callback = new MirotroPayChannelCallback() {
        public void InitCallback(int code, String message, String json) { events.add("init " + code + " " + json); }
        public void GetProductListCallback(int code, String message, String json) { events.add("list " + code + " " + json); }
        public void BuyCallback(int code, String message, String json) { events.add("buy " + code + " " + json); }
        public void ConsumeCallback(int code, String message, String json) { events.add("consume " + code + " " + json); }
    };

    @Before
    public void openTheStore() {
        // The store is static, so without a reset purchases and catalogue entries would carry over
        // between tests.
        BillingClient.resetStore();
        // 990000 micros is 0.99 USD.
        BillingClient.addStoreProduct("gem_small", "Small gems", 990000, "USD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the first event added after the call, even if more follow, so later events stay in
     * the list for the next call.
     */
    private String next(Runnable call) {
        int before = events.size();
        call.run();
        DartModule.waitFor(() -> events.size() > before);
        return events.get(before);
    }

    private MirotroPayGoogle ready() {
        MirotroPayGoogle google = new MirotroPayGoogle();
        assertTrue(next(() -> google.Init(activity, "app1", callback)).startsWith("init 0 "));
        // gem_none is not in the catalogue, so the list can only contain gem_small.
        assertTrue(next(() -> google.GetProductList("[\"gem_small\",\"gem_none\"]")).contains("\"productId\":\"gem_small\""));
        return google;
    }

    /**
     * Every purchase uses order id o-1, which the failure tests look for in the reported JSON.
     */
    private static String buyParam(String productId) {
        return "{\"productId\":\"" + productId + "\",\"mirotroOrderId\":\"o-1\",\"uuid\":\"uu1\"}";
    }

    @Test
    public void paidPurchaseIsReportedAndConsumed() throws Exception {
        MirotroPayGoogle google = ready();
        // Without this the stub's flow answers USER_CANCELED and nothing is bought.
        BillingClient.setStoreFlowResponse(BillingResponseCode.OK);
        String bought = next(() -> google.Buy(activity, buyParam("gem_small")));
        assertTrue(bought.startsWith("buy 0 "));
        // substring(6) skips "buy 0 "; data carries the order id and the purchase fields.
        JSONObject data = new JSONObject(bought.substring(6)).getJSONObject("data");
        assertEquals("o-1", data.getString("mirotroOrderId"));
        assertEquals(1, data.getInt("purchaseState"));
        // The purchase token sits inside originalJson, the purchase's raw JSON, which is stored as
        // a string and needs its own parse.
        String token = new JSONObject(data.getString("originalJson")).getString("purchaseToken");

        // Consuming with that token removes the owned purchase, so the consume reports 0.
        assertTrue(next(() -> google.Consume(token)).startsWith("consume 0 "));
    }

    @Test
    public void purchaseOwnedAtStartIsReportedThroughBuyCallback() {
        MirotroPayGoogle first = ready();
        BillingClient.setStoreFlowResponse(BillingResponseCode.OK);
        // This purchase is never consumed, so the store keeps it owned.
        next(() -> first.Buy(activity, buyParam("gem_small")));

        events.clear();
        // A new instance's Init lists owned purchases and reports the unconsumed one through
        // BuyCallback, after the init event.
        new MirotroPayGoogle().Init(activity, "app1", callback);
        DartModule.waitFor(() -> events.size() >= 2);
        assertTrue(events.get(1).startsWith("buy 0 "));
        assertTrue(events.get(1).contains("o-1"));
    }

    @Test
    public void storeFailuresMapToChannelCodes() {
        MirotroPayGoogle google = ready();
        // Each pair is {store response, expected channel code}; 1, 2 and 3 keep their values,
        // while 6, a code with no name in the stub, becomes -1.
        int[][] cases = {{BillingResponseCode.USER_CANCELED, 1}, {BillingResponseCode.SERVICE_UNAVAILABLE, 2},
                {BillingResponseCode.BILLING_UNAVAILABLE, 3}, {6, -1}};
        for (int[] c : cases) {
            BillingClient.setStoreFlowResponse(c[0]);
            String failed = next(() -> google.Buy(activity, buyParam("gem_small")));
            // The event string is the assertion message, so a failure shows what was reported.
            assertTrue(failed, failed.startsWith("buy " + c[1] + " "));
            // A failed purchase still reports the order id it was started with.
            assertTrue(failed.contains("\"mirotroOrderId\":\"o-1\""));
        }
        // gem_none was never returned by the product list, so buying it fails with -1.
        assertTrue(next(() -> google.Buy(activity, buyParam("gem_none"))).startsWith("buy -1 "));
    }
}
