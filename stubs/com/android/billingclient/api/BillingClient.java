// Stand-in for Google Play Billing (not served; a store service that can't run here). See README.
// The store is this process: its catalogue holds what a test adds with addStoreProduct; the billing
// flow answers USER_CANCELED (unpaid) unless a test's own call to setStoreFlowResponse says
// otherwise; a paid flow makes an owned purchase, listed by queryPurchasesAsync until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final Map<String, ProductDetails> catalogue = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static int flowResponse = BillingResponseCode.USER_CANCELED;

    /** Store control: puts a one-time product into the store's catalogue. */
    public static void addStoreProduct(String productId, String title, long priceAmountMicros, String currency) {
        catalogue.put(productId, new ProductDetails(productId, ProductType.INAPP, title, priceAmountMicros, currency));
    }

    /** Store control (tests only): the response code of the next billing flows; OK pays. */
    public static void setStoreFlowResponse(int responseCode) {
        flowResponse = responseCode;
    }

    /** Store control: empties catalogue and owned purchases, and makes the flow unpaid again. */
    public static void resetStore() {
        catalogue.clear();
        owned.clear();
        flowResponse = BillingResponseCode.USER_CANCELED;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once on the calling thread; Play Billing binds to the store service and
     * reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Ignores params and lists every owned purchase; Play Billing lists only the requested product
     * type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> copy;
        synchronized (owned) {
            copy = new ArrayList<>(owned);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), copy);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Calls the listener before returning and shows no purchase screen; in Play Billing the
     * store's screen opens and onPurchasesUpdated arrives later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = flowResponse;
        if (code != BillingResponseCode.OK) {
            BillingResult result = new BillingResult(code, "billing flow answered " + code);
            listener.onPurchasesUpdated(result, null);
            return result;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("productId", params.productDetailsParamsList.get(0).productDetails.getProductId());
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 1);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json.toString());
        owned.add(purchase);
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    /**
     * Answers before returning; Play Billing consumes on the store and answers later.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    removed = owned.remove(purchase);
                    break;
                }
            }
        }
        BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no owned purchase has this token");
        responseListener.onConsumeResponse(result, params.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
