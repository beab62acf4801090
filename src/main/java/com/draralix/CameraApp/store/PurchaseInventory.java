/*
 * Process-wide product list, created lazily by getInstance, that answers whether a product may be
 * used. Owning "full.version" overrides every per-product check: isUnlocked otherwise asks whether
 * the product itself was purchased, while isEntitled asks whether its entry is active.
 */
package com.draralix.CameraApp.store;

import java.util.ArrayList;

public class PurchaseInventory {
    private static PurchaseInventory instance;
    public ArrayList<StoreProduct> items;

    protected PurchaseInventory() {
        items = new ArrayList<>();
    }

    public static PurchaseInventory getInstance() {
        if (instance == null) {
            instance = new PurchaseInventory();
        }
        return instance;
    }

    /**
     * Unknown ids count as not purchased; the first product with a matching id decides.
     */
    private boolean isPurchasedItem(String itemId) {
        for (StoreProduct sku: items) {
            if (sku.getId().equals(itemId)) {
                return sku.isPurchased();
            }
        }
        return false;
    }

    public boolean isUnlocked(String itemId) {
        if (isEntitled("full.version")) {
            return true;
        }
        return isPurchasedItem(itemId);
    }

    public boolean isEntitled(String itemId) {
        if (isPurchasedItem("full.version")) {
            return true;
        }

        for (StoreProduct sku: items) {
            if (sku.getId() == itemId) {
                return sku.isActive();
            }
        }
        return false;
    }
}
