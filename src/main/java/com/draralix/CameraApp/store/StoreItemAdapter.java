/*
 * Adapter that renders each StoreProduct as a row with title, description, icon, a buy button and
 * a watch-ad button. attachContext supplies both the context used for inflating and resources and
 * the PurchaseListener that clicks go to, so it must be called with such a context before getView.
 * Each row's state comes from PurchaseInventory.isEntitled, the product's own purchase flag and
 * current connectivity, and every click redraws the list.
 */
package com.draralix.CameraApp.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.CameraApp.AppFlags;
import com.draralix.CameraApp.ScreenUtils;
import com.draralix.android.MysticCamera.R;

import java.util.ArrayList;
import java.util.List;

public class StoreItemAdapter extends BaseAdapter implements ListAdapter {

	private PurchaseListener listener;
    private List<StoreProduct> items = new ArrayList<>();
    public Context context = null;
    public String lastPurchasedId;

    StoreItemAdapter(List<StoreProduct> items) {
        this.items = items;
    }

    public void attachContext(Context context) {
    	this.context = context;
    	// The context must implement PurchaseListener or the cast throws; null is accepted and
    	// clears both fields.
    	listener = (PurchaseListener)context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	// Recycled rows are reused and fully rebound below, so every field and listener is set
    	// again on each call.
    	if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.purchasable_item, null);
		}
        final StoreProduct item = items.get(position);
        TextView featureDescription = view.findViewById(R.id.featureDescription);
        TextView featureName = view.findViewById(R.id.featureName);
        ImageView featureImage = view.findViewById(R.id.featureImage);
        Button buyFeature = view.findViewById(R.id.buyFeature);
        Button adForFeature = view.findViewById(R.id.adForFeature);
        // The ad button is hidden for products with no ad-unlock hours and whenever autoLoad is
        // off.
        if (item.getHours() == 0 || !AppFlags.autoLoad) {
            adForFeature.setVisibility(View.GONE);
        } else {
            adForFeature.setVisibility(View.VISIBLE);
        }

        featureName.setText(context.getResources().getString(item.getTitleResId()));
        featureDescription.setText(item.getDescription());
        featureImage.setImageResource(item.getIconResId());
        buyFeature.setText("Buy for " + item.getPrice());

        int hours = item.getHours();
        // Label by hours: 24 reads "a day", 1 reads "1 hour", and 6 reads "6 hours".
        if (hours == 24) {
            adForFeature.setText("Unlock for a day by watching an ad");
        } else {
            adForFeature.setText("Unlock for " + hours + ((hours > 1) ? " hours" : " hour") + " by watching an ad");
        }


        // Entitled products disable both buttons and hide the lock; purchased but not entitled
        // keeps Buy enabled with the ad disabled; otherwise the lock shows and both are enabled.
        if (PurchaseInventory.getInstance().isEntitled(item.getId())) {
            buyFeature.setEnabled(false);
            adForFeature.setEnabled(false);
            view.findViewById(R.id.lockImageView).setVisibility(View.GONE);
		} else if (item.isPurchased()) {
			buyFeature.setEnabled(true);
			adForFeature.setEnabled(false);
            view.findViewById(R.id.lockImageView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.lockImageView).setVisibility(View.VISIBLE);
			buyFeature.setEnabled(true);
			adForFeature.setEnabled(true);
        }
        // Offline, both buttons are disabled whatever the purchase state.
        if (!ScreenUtils.isNetworkConnected(context)) {
            buyFeature.setEnabled(false);
            adForFeature.setEnabled(false);
        }

        buyFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.setCustomString("LastClick", "buyFeature");
                // The redraw right after lets the row pick up any state the listener changed.
                listener.buy(item);
                notifyDataSetChanged();
            }
        });
        adForFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.setCustomString("LastClick", "adForFeature");
                listener.watchAd(item, position);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
