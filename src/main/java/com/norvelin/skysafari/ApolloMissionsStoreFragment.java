/*
 * Runs the store screen for the Apollo missions product. It reads the product's price from the SKU
 * list that GPBLManager reports. It labels the buttons from the purchase and download state, and
 * routes taps to opening the missions, fetching the content or starting the purchase flow.
 * downloadData starts a StoreDataDownloader with this fragment as its listener, and
 * downloadFinished refreshes the labels when it reports back. purchaseCompleted refreshes the
 * labels, updates the activity and then starts that same download.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvelin.skysafari.gpbl.GPBLManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApolloMissionsStoreFragment extends CustomTitleFragment implements View.OnClickListener, StoreDownloadListener {
    /**
     * Set in onCreateView and cleared in onDestroy, so it is null before a view is created and
     * after destruction.
     */
    static ApolloMissionsStoreFragment currentInstance;

    private Button purchaseBtn;
    private Button restorePurchasesBtn;
    /**
     * Taken once from the SKU list in onCreateView; it stays null when no entry matches, and
     * refreshUI then disables the purchase button.
     */
    private String price;

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Runs the downloader through execute with this fragment as listener; completion comes back
     * through downloadFinished.
     */
    private void downloadData() {
        StoreDataDownloader downloader = new StoreDataDownloader();
        downloader.listener = this;
        downloader.productId = "com.norvelin.skysafari6lite.apollo_missions";
        downloader.execute();
    }

    @Override
    public void onClick(View view) {
        if( view == restorePurchasesBtn ) {
            GPBLManager.retrievePurchasedItems();
            // Restore starts a download only if the purchase check right after
            // retrievePurchasedItems already reports the product as bought; otherwise this tap
            // does nothing more.
            if( GPBLManager.isGPBLPurchased("com.norvelin.skysafari6lite.apollo_missions") ) {
                downloadData();
            }
        }
        else if( view == purchaseBtn ) {
            boolean purchased = GPBLManager.isGPBLPurchased("com.norvelin.skysafari6lite.apollo_missions");
            // Download state is checked before purchase state: content that is already downloaded
            // opens directly, content that is bought but not downloaded is fetched, and anything
            // else starts the purchase flow.
            if( GPBLManager.isGPBLDownloaded("com.norvelin.skysafari6lite.apollo_missions") ) {
                SkySafariActivity.currentInstance.showApolloMissions();
            }
            else if( purchased ) {
                downloadData();
            }
            else {
                GPBLManager.startGPBLFlow(getActivity(), "com.norvelin.skysafari6lite.apollo_missions");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        currentInstance = this;
        mainView = inflater.inflate(R.layout.apollo_missions, container, false);

        List<String> productIds = new ArrayList<String>();
        // Each SKU entry is a JSON string. A matching productId supplies the price, and a
        // malformed entry is logged and skipped without ending the loop.
        for( String gpbl : GPBLManager.getAvailableSKUs() ) {
            try {
                JSONObject gpblInfo = new JSONObject(gpbl);
                String sku = gpblInfo.getString("productId");
                if( sku.equals("com.norvelin.skysafari6lite.apollo_missions") ) {
                    price = gpblInfo.getString("price");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        purchaseBtn = (Button) mainView.findViewById(R.id.store_purchaseBtn);
        restorePurchasesBtn = (Button) mainView.findViewById(R.id.store_restorePurchasesBtn);
        purchaseBtn.setOnClickListener(this);
        restorePurchasesBtn.setOnClickListener(this);
        // refreshUI reads mainView and both buttons, so it must come after the inflate and the
        // lookups above.
        refreshUI();

        GPBLManager.queryItems();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters: the labels are refreshed first, then the activity updates its own UI, then
     * the download starts.
     */
    public void purchaseCompleted() {
        refreshUI();
        SkySafariActivity.currentInstance.updateUIAfterPurchase();
        downloadData();
    }

    private void refreshUI() {
        boolean purchased = GPBLManager.isGPBLPurchased("com.norvelin.skysafari6lite.apollo_missions");
        // installed can be true only when purchased is true, so an unbought product is never
        // labelled installed.
        boolean installed = purchased && GPBLManager.isGPBLDownloaded("com.norvelin.skysafari6lite.apollo_missions");

        // Labels follow the state: unbought shows the price, or unavailable when there is none;
        // bought but not downloaded shows download; otherwise it offers to view the missions.
        if( !purchased ) {
            if( price != null ) {
                String s = String.format(getString(R.string.store_purchaseFor), price);
                purchaseBtn.setText(s);
            }
            else {
                purchaseBtn.setText(R.string.store_unavailable);
                purchaseBtn.setEnabled(false);
            }
        }
        else if( !installed ) {
            purchaseBtn.setText(R.string.store_download);
        }
        else {
            purchaseBtn.setText(R.string.store_viewMissions);
        }

        TextView installed_label = (TextView) mainView.findViewById(R.id.store_installedLabel);
        installed_label.setText( installed ? R.string.store_installed : R.string.store_not_installed);

        // Restore is offered only while the product is not counted as purchased.
        restorePurchasesBtn.setVisibility( purchased ? View.GONE : View.VISIBLE );
    }

    @Override
    public void downloadFinished() {
        refreshUI();
    }
}
