// Stand-in for Google Play Billing (not served). See README.
package com.android.billingclient.api;

import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String title, long priceAmountMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Name and description both repeat the title; Play Billing gives the listing's own.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", title=" + title + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        /**
         * Gives "USD 0.99" for 990000 micros; Play Billing gives a locale-formatted price.
         */
        public String getFormattedPrice() {
            return String.format(Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1_000_000.0);
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
