package com.draralix.CameraApp.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * One product of the store. Purchase state, price and description come from BillingClient; the
 * reward state (rewarded, expiry) is saved by persist and read back by the constructor.
 */
public class StoreProduct {
    private static final String PREFS = "StoreProduct";

    private final String id;
    private int titleResId;
    private int iconResId;
    private int hours;
    private boolean purchased = false;
    private boolean loggedIn = false;
    private boolean rewarded;
    private long expiry;
    private String description = "";
    private String price = "";

    /**
     * Keeps the given id object itself, since PurchaseInventory.isEntitled compares ids with ==.
     */
    public StoreProduct(Context context, String id) {
        this.id = id;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        rewarded = prefs.getBoolean(id + ".rewarded", false);
        expiry = prefs.getLong(id + ".expiry", 0);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public void setTitle(int resId) {
        titleResId = resId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setIcon(int resId) {
        iconResId = resId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The number of hours a watched ad unlocks the product for.
     */
    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getHours() {
        return hours;
    }

    public boolean isPurchased() {
        return purchased;
    }

    void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Purchased, or rewarded by an ad whose expiry has not passed yet.
     */
    public boolean isActive() {
        return purchased || (rewarded && new Date().getTime() < expiry);
    }

    /**
     * True once billing is usable, i.e. the billing service is connected.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getPrice() {
        return price;
    }

    void setPrice(String price) {
        this.price = price == null ? "" : price;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void persist(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(id + ".rewarded", rewarded)
                .putLong(id + ".expiry", expiry)
                .apply();
    }
}
