package com.draralix.CameraApp.store;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.draralix.CameraApp.AnalyticsLogger;

/**
 * Owns the billing processor. On init, purchase and restore every inventory item is updated from
 * the processor (purchased, logged in, price, description) and the store list is refreshed.
 */
public class BillingClient {
    public BillingProcessor processor;

    public BillingClient(Context context, String licenseKey) {
        processor = new BillingProcessor(context, licenseKey, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                updateItems();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                updateItems();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                AnalyticsLogger.recordException(new Exception("Billing error " + errorCode, error));
            }

            @Override
            public void onBillingInitialized() {
                updateItems();
            }
        });
    }

    /**
     * An item counts as purchased only when its owned purchase passes the processor's signature
     * check; the processor's own list also holds restored purchases that were never checked.
     */
    void updateItems() {
        boolean ready = processor.isInitialized();
        for (StoreProduct item : PurchaseInventory.getInstance().items) {
            item.setLoggedIn(ready);
            TransactionDetails purchase = processor.getPurchaseTransactionDetails(item.getId());
            item.setPurchased(purchase != null && processor.isValidTransactionDetails(purchase));
            SkuDetails details = ready ? processor.getPurchaseListingDetails(item.getId()) : null;
            if (details != null) {
                item.setPrice(details.priceText);
                item.setDescription(details.description);
            }
        }
        StoreActivity.itemAdapter.notifyDataSetChanged();
    }
}
