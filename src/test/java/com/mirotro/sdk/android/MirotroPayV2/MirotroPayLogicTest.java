/*
 * Robolectric tests for MirotroPayLogic on the user-centre fixture, with a fake BillingClient
 * store and a fake Dart module answering the pay_nativeCallFlutterMethod calls. Each listener
 * callback becomes one line in pay, and tests read those lines in order or use answer to wait for
 * the next one, because results come back through the main looper. Only gem_small is in the store,
 * so only p1 of the two backend products can be bought. The tests cover init order, fetching,
 * matching and caching the product list, the buy flow from order create through purchase, verify
 * and consume, and the code each failure gives.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mirotro.sdk.android.DartModule;
import com.mirotro.sdk.android.MirotroUserV2.UserCentreFixture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirotroPayLogicTest extends UserCentreFixture {
    /**
     * The backend product list maps p1 to gem_small and p2 to gem_big, but only gem_small is added
     * to the store, so a matched list holds p1 alone.
     */
    private static final String LIST = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"list\":["
            + "{\"mirotroProductId\":\"p1\",\"channelProductId\":{\"google\":\"gem_small\"}},"
            + "{\"mirotroProductId\":\"p2\",\"channelProductId\":{\"google\":\"gem_big\"}}]}}";
    /**
     * A code 0 reply, used by default for order verify and order cancel.
     */
    private static final String OK = "{\"code\":0,\"msg\":\"\"}";

    /**
     * Each callback is written as kind, code and message, with the order id and ext also for Buy.
     * An empty order id therefore shows as two spaces, as in "Buy 1  e ...".
     */
    private final List<String> pay = new ArrayList<>();
    /**
     * Holds the list from the most recent GetProductListCallback.
     */
    private List<MirotroPayV2Product> products;
    private MirotroPayLogic logic;
    /**
     * Code returned by the fake order-create reply. It defaults to 0, and tests raise it to make
     * order creation fail.
     */
    private int createCode;

    private final MirotroPayV2Listener listener = new MirotroPayV2Listener() {
        public void InitCallback(int code, String message) { pay.add("Init " + code + " " + message); }
        public void GetProductListCallback(int code, String message, List<MirotroPayV2Product> list) {
            products = list;
            pay.add("List " + code + " " + message);
        }
        public void BuyProductCallback(MirotroPayV2BuyResult r) { pay.add("Buy " + r.code + " " + r.orderId + " " + r.ext + " " + r.message); }
    };

    @Before
    public void openTheStore() {
        // Clears products and the purchase-flow response left by earlier tests. Here 990000 micros
        // is 0.99 USD.
        BillingClient.resetStore();
        BillingClient.addStoreProduct("gem_small", "Small gems", 990000, "USD");
        logic = MirotroPayLogic.getInstance();
        dart.reply("pay_nativeCallFlutterMethodGetProductList", LIST)
                .reply("pay_nativeCallFlutterMethodOrderVerify", OK)
                .reply("pay_nativeCallFlutterMethodOrderCancel", OK);
        // The fake order create echoes the request's mirotroProductId and channel as productId and
        // payChannel. Its order id is "o-" plus the count of Dart calls so far, so with four
        // recorded calls it is o-4 and each order gets a distinct id.
        dart.replies.put("pay_nativeCallFlutterMethodOrderCreate", args -> {
            try {
                JSONObject request = new JSONObject((String) args);
                return "{\"code\":" + createCode + ",\"msg\":\"m\",\"data\":{\"orderId\":\"o-" + dart.calls.size()
                        + "\",\"productId\":\"" + request.getString("mirotroProductId") + "\",\"payChannel\":\"" + request.getString("channel") + "\"}}";
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the game's call and waits for the answer it gets, which starts with prefix. */
    private String answer(Runnable call, String prefix) {
        // Counts the lines first, so the line returned is the first one written after the call.
        // This holds even when the callback comes later from another thread through the main
        // looper.
        int before = pay.size();
        call.run();
        DartModule.waitFor(() -> pay.size() > before);
        String result = pay.get(before);
        // Passing the line as the assertion message shows the actual answer when the prefix does
        // not match.
        assertTrue(result, result.startsWith(prefix));
        return result;
    }

    /**
     * Logs in through the fixture, inits pay and fetches the list with code 0, which leaves p1
     * cached for the buy tests.
     */
    private void ready() {
        login();
        logic.Init(listener);
        answer(logic::GetProductList, "List 0");
    }

    /**
     * Only the product id and ext are filled in, which is all the buy tests need.
     */
    private MirotroPayV2BuyParam param(String productId, String ext) {
        MirotroPayV2BuyParam param = new MirotroPayV2BuyParam();
        param.mirotroProduct = new MirotroPayV2Product();
        param.mirotroProduct.mirotroProductId = productId;
        param.ext = ext;
        return param;
    }

    @Test
    public void initNeedsTheUserCentreThenStartsGoogle() {
        // Before the user centre is initialised, Init answers code 1 and does nothing else.
        logic.Init(listener);
        assertEquals("Init 1 请先初始化用户中心", pay.get(0));
        init(PROFILE);
        logic.Init(listener);
        assertEquals("Init 0 Google 支付渠道初始化成功！渠道： CHANNEL_GOOGLE", pay.get(1));
        // A second Init after success answers "already initialised" with code 0 instead of
        // starting the channel again.
        logic.Init(listener);
        assertEquals("Init 0 已经初始化。", pay.get(2));

        List<String> other = new ArrayList<>();
        logic.Init(new MirotroPayV2Listener() {
            public void InitCallback(int code, String message) { other.add(code + " " + message); }
            public void GetProductListCallback(int code, String message, List<MirotroPayV2Product> list) { }
            public void BuyProductCallback(MirotroPayV2BuyResult r) { }
        });
        // The listener given in the latest Init is the one that receives its answer.
        assertEquals(List.of("0 已经初始化。"), other);
    }

    @Test
    public void withoutPayChannelsTheMirotroChannelFailsAndInitIsOpenAgain() {
        // A profile whose data has no pay channel entries leaves no channel to start.
        init("{\"code\":0,\"data\":{}}");
        logic.Init(listener);
        assertTrue(pay.get(0).startsWith("Init -1 支付渠道不存在"));
        logic.GetProductList();
        // After a failed Init, list and buy calls answer code 1 as not initialised.
        assertEquals("List 1 SDK 尚未初始化", pay.get(1));
        logic.Buy(param("p1", "e"));
        assertTrue(pay.get(2).startsWith("Buy 1 "));
        // The failed Init does not count as done, so a retry runs again and fails the same way.
        logic.Init(listener);
        assertTrue(pay.get(3).startsWith("Init -1 支付渠道不存在"));
    }

    @Test
    public void productListIsTheBackendListTheStoreKnowsAndIsCached() {
        ready();
        // Of the two backend products only p1 has a store match, and its store price is carried in
        // the product's JSON.
        assertEquals(1, products.size());
        assertEquals("p1", products.get(0).mirotroProductId);
        assertTrue(products.get(0).toString().contains("\"priceAmountMicros\":990000"));

        answer(logic::GetProductList, "List 0");
        // The second fetch is answered from the cache, so the backend was asked only once.
        assertEquals(1, dart.calls.stream().filter(c -> c.method.equals("pay_nativeCallFlutterMethodGetProductList")).count());
    }

    @Test
    public void productListErrors() {
        login();
        logic.Init(listener);
        // Each pair is a backend reply and the expected answer prefix. An empty reply gives 1, a
        // non-zero backend code gives 7 with the server message, and a null or empty list gives 8.
        // Malformed JSON gives 6, and a list with no store match gives -1.
        String[][] cases = {{"", "List 1 "}, {"{\"code\":3,\"msg\":\"bad app\"}", "List 7 服务器错误: bad app"},
                {"{\"code\":0,\"msg\":\"\",\"data\":{\"list\":null}}", "List 8 "}, {"{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[]}}", "List 8 "},
                {"{oops", "List 6 "}, {"{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"mirotroProductId\":\"p9\",\"channelProductId\":{\"google\":\"gone\"}}]}}", "List -1 "}};
        // The cases run one after another on the same instance, and each still reaches the
        // backend, so failed fetches leave nothing cached.
        for (String[] c : cases) {
            dart.reply("pay_nativeCallFlutterMethodGetProductList", c[0]);
            answer(logic::GetProductList, c[1]);
        }
    }

    @Test
    public void overlappingFetchesDoNotDoubleTheList() {
        login();
        logic.Init(listener);
        int[] fetches = {0};
        // The first backend reply starts a second GetProductList while the first fetch is still
        // open, and later replies do not.
        dart.replies.put("pay_nativeCallFlutterMethodGetProductList", args -> {
            if (fetches[0]++ == 0) {
                logic.GetProductList();
            }
            return LIST;
        });
        logic.GetProductList();
        // Waits for the Init line plus one list line, then checks that the overlapping fetch did
        // not add p1 twice.
        DartModule.waitFor(() -> pay.size() == 2);
        assertEquals("List 0 获取商品列表成功", pay.get(1));
        assertEquals(1, products.size());
    }

    @Test
    public void aListTheStoreDidNotMatchIsFetchedAgain() {
        // With an empty store no backend product matches, so every fetch fails with -1.
        BillingClient.resetStore();
        login();
        logic.Init(listener);
        answer(logic::GetProductList, "List -1 渠道商品列表为空");
        answer(logic::GetProductList, "List -1 渠道商品列表为空");
        // Both calls reached the backend, so a list with no store match is not cached.
        assertEquals(2, dart.calls.stream().filter(c -> c.method.equals("pay_nativeCallFlutterMethodGetProductList")).count());
    }

    @Test
    public void paidBuyIsVerifiedReportedAndConsumed() throws Exception {
        ready();
        // The store's purchase flow now reports OK, so the buy reaches verify and consume.
        BillingClient.setStoreFlowResponse(BillingClient.BillingResponseCode.OK);
        String result = answer(() -> logic.Buy(param("p1", "ext-1")), "Buy 0 ");

        // The create request names the google channel and carries the caller's ext.
        JSONObject create = new JSONObject((String) dart.last("pay_nativeCallFlutterMethodOrderCreate").arguments);
        assertEquals("google", create.getString("channel"));
        assertEquals("ext-1", create.getString("ext"));
        JSONObject verify = new JSONObject((String) dart.last("pay_nativeCallFlutterMethodOrderVerify").arguments);
        String orderId = verify.getString("orderId");
        assertEquals("Buy 0 " + orderId + " ext-1 购买商品成功", result);
        // The verify payload wraps the store purchase JSON. It shows the purchase was tagged with
        // the order id as profile id and the logged-in uuid uu1 as account id.
        JSONObject purchase = new JSONObject(new JSONObject(verify.getString("payLoad")).getString("originalJson"));
        assertEquals("gem_small", purchase.getString("productId"));
        assertEquals(orderId, purchase.getString("obfuscatedProfileId"));
        assertEquals("uu1", purchase.getString("obfuscatedAccountId"));
        // The ext is also saved in the local order table under the order id.
        assertEquals("ext-1", MirotroPaySQLTools.getInstance(activity).queryParam(orderId).get(0).ext);

        List<Object> owned = new ArrayList<>();
        // The store holds no owned purchase afterwards, so the purchase was consumed.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (r, list) -> owned.addAll(list));
        assertEquals(0, owned.size());
    }

    @Test
    public void unpaidBuyFailsAndCancelsTheOrder() throws Exception {
        ready();
        // Without an OK flow response the purchase does not complete. The cancel reply is a
        // failure, to check that a failed cancel adds no second Buy answer.
        dart.reply("pay_nativeCallFlutterMethodOrderCancel", "{\"code\":5,\"msg\":\"refused\"}");
        assertTrue(answer(() -> logic.Buy(param("p1", "e")), "Buy -1 ").endsWith("用户取消支付"));
        DartModule.idle();
        assertEquals(1, pay.stream().filter(p -> p.startsWith("Buy")).count());
        // The cancel request carries the created order id, and verify is never called.
        String orderId = new JSONObject((String) dart.last("pay_nativeCallFlutterMethodOrderCancel").arguments).getString("orderId");
        assertTrue(orderId.startsWith("o-"));
        assertNull(dart.last("pay_nativeCallFlutterMethodOrderVerify"));
    }

    @Test
    public void buyRules() {
        ready();
        // p2 has no store match, so Buy answers code 1 with an empty order id.
        assertEquals("Buy 1  e 购买的商品不存在", answer(() -> logic.Buy(param("p2", "e")), "Buy 1"));

        // Without a create reply the first Buy's create call is answered notImplemented, and the
        // Buy issued right after it is refused with code 1.
        dart.replies.remove("pay_nativeCallFlutterMethodOrderCreate");
        logic.Buy(param("p1", "first"));
        logic.Buy(param("p1", "second"));
        assertEquals("Buy 1  second 有支付流程正在进行中，或者 SDK 尚未初始化", pay.get(pay.size() - 1));
    }

    @Test
    public void outstandingOrdersAreCancelledBeforeANewOrder() {
        ready();
        // Code 1014 on create makes Buy check the outstanding orders. With the check answering
        // code 2, each Buy fails with 7 and the check message.
        createCode = 1014;
        dart.reply("pay_nativeCallFlutterMethodOrderCheck", "{\"code\":2,\"msg\":\"busy\"}");
        for (int purchase = 1; purchase <= 2; purchase++) {
            assertEquals("Buy 7  e busy", answer(() -> logic.Buy(param("p1", "e")), "Buy 7"));
            // Each purchase adds five check calls, so the count is 5 after the first and 10 after
            // the second.
            assertEquals(5 * purchase, dart.calls.stream().filter(c -> c.method.equals("pay_nativeCallFlutterMethodOrderCheck")).count());
        }
        // Cancelling an outstanding order clears the create failure, so the retried create then
        // succeeds.
        dart.replies.put("pay_nativeCallFlutterMethodOrderCancel", args -> {
            createCode = 0;
            return OK;
        });
        dart.reply("pay_nativeCallFlutterMethodOrderCheck", "{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[{\"orderId\":\"stuck\"}]}}");
        BillingClient.setStoreFlowResponse(BillingClient.BillingResponseCode.OK);
        answer(() -> logic.Buy(param("p1", "e")), "Buy 0 ");
        // The check request carries payChannel google, pulled from its raw argument string by the
        // regex.
        assertEquals("google", dart.calls.stream().filter(c -> c.method.equals("pay_nativeCallFlutterMethodOrderCheck"))
                .map(c -> c.arguments.toString().replaceAll(".*\"payChannel\":\"([^\"]*)\".*", "$1")).findFirst().get());
        // The order the check listed is cancelled before the new order goes through.
        assertTrue(dart.last("pay_nativeCallFlutterMethodOrderCancel").arguments.toString().contains("\"orderId\":\"stuck\""));
    }

    @Test
    public void channelMismatchAndVerifyFailureGiveSeven() {
        ready();
        // A create answer for a different pay channel than google fails the buy with 7.
        dart.reply("pay_nativeCallFlutterMethodOrderCreate", "{\"code\":0,\"msg\":\"\",\"data\":{\"orderId\":\"o\",\"productId\":\"p1\",\"payChannel\":\"huawei\"}}");
        assertEquals("Buy 7  e 支付渠道不匹配", answer(() -> logic.Buy(param("p1", "e")), "Buy 7"));

        dart.reply("pay_nativeCallFlutterMethodOrderCreate", "{\"code\":0,\"msg\":\"\",\"data\":{\"orderId\":\"o-v\",\"productId\":\"p1\",\"payChannel\":\"google\"}}");
        dart.reply("pay_nativeCallFlutterMethodOrderVerify", "{\"code\":9,\"msg\":\"fake\"}");
        BillingClient.setStoreFlowResponse(BillingClient.BillingResponseCode.OK);
        // A failed verify also gives 7, keeping the order id and ext in the result.
        assertEquals("Buy 7 o-v kept 校验订单失败！", answer(() -> logic.Buy(param("p1", "kept")), "Buy 7"));
    }

    @Test
    public void keyValueStoreRoundTrip() {
        init(PROFILE);
        logic.Init(listener);
        logic.setValueWithKey("level", "12");
        assertEquals("12", logic.getValueFromKey("level"));
        // A key never set reads back as an empty string, not null.
        assertEquals("", logic.getValueFromKey("missing"));
    }
}
