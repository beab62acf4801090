/*
 * Store actions a product row hands to its host screen: buy, or unlock by ad.
 */
package com.draralix.CameraApp.store;

public interface PurchaseListener {
    public void watchAd(StoreProduct item, int position);

    public void buy(StoreProduct item);

}
