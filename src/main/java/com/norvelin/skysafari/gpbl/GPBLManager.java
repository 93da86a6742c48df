/*
 * Wraps the Play Billing Library as a static, app-wide store for in-app add-ons: it picks the
 * edition's product SKUs, connects a BillingClient, loads product details and the user's
 * purchases, and keeps the results in shared static lists. initGPBLService must run first; when
 * the connection is set up it calls queryItems, which fills the product details and starts
 * download-size lookups, and then retrievePurchasedItems, which rebuilds the purchased list, adds
 * the free SKUs, saves the list to preferences and refreshes the current activity's UI. Purchase
 * checks read the in-memory list and fall back to the saved preferences, and download checks
 * compare files in the docs directory against the fetched sizes. terminateGPBLService clears all
 * of this state so that init can run again.
 */
package com.norvelin.skysafari.gpbl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norvelin.skysafari.Constants;
import com.norvelin.skysafari.SkySafariActivity;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.Utility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static state and static methods; the private constructor keeps instances from being
 * created, so every caller shares one billing client and one set of lists.
 */
public class GPBLManager implements Constants {

    public static final String PGC_EXTENSION_URL = "https://ssdata.starrynight.com/SkyDataV6/PGCGalaxies2.skydat";
    public static final String GAIA_EXTENSION_URL = "https://ssdata.starrynight.com/SkyDataV6/GAIAStars2.skydat";
    public static final String APOLLO_MISSIONS_URL = "https://ssdata.starrynight.com/SkyDataV6/ApolloMissionsData.zip";


    /**
     * Built in initGPBLService and set to null when the billing service disconnects; every billing
     * call in this class goes through it.
     */
    private static BillingClient mBillingClient;
    /**
     * SKUs the user owns that are also in activeSKUs, plus every free SKU; rebuilt on each
     * successful purchase query and mirrored into the GPBL_PREF preferences.
     */
    private static ArrayList<String> purchasedSKUs = new ArrayList<String>();
    /**
     * Holds each product's original JSON string, not the bare SKU id, refilled on every successful
     * details query.
     */
    private static ArrayList<String> availableSKUs = new ArrayList<String>();
    /**
     * SKUs that the edition grants without payment; they are added to purchasedSKUs after every
     * purchase query.
     */
    private static ArrayList<String> freeSKUs = new ArrayList<String>();
    /**
     * Product details from the latest queryItems response; startGPBLFlow looks SKUs up here, so a
     * purchase can only start for a SKU whose details have loaded.
     */
    private static List<SkuDetails> mSkuDetailsList = new ArrayList<SkuDetails>();
    /**
     * Despite its name, this holds the Purchase objects from the latest purchase query; consume
     * finds purchase tokens here.
     */
    private static List<Purchase> skuDetails = new ArrayList<Purchase>();

    public static final int IN_APP_PURCHASE_RESULT = 2001;
    /**
     * SKUs offered by the running edition, chosen in initGPBLService; both the details query and
     * the purchase filter use this list.
     */
    private static ArrayList<String> activeSKUs = new ArrayList<String>();

    /**
     * Maps a SKU to the byte length reported by its download URL; an entry can be -1 when the
     * server gave no length, and it stays absent until the background fetch finishes.
     */
    private static HashMap<String, Long> downloadSizes;


    /**
     * Receives every purchase update from the billing client; it is called without a null check,
     * so it must be set before a purchase flow returns.
     */
    private static OnGPBLManagerListener mListener;

    /**
     * Guards initGPBLService so the SKU lists and client are set up only once; isGPBLPurchased
     * also returns false while it is unset.
     */
    private static boolean gPBLServiceInited = false;


    /**
     * Interface to notify others when purchases are updated
     */
    public interface OnGPBLManagerListener{
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }

    private GPBLManager(){
    }

    /**
     * Allows caller to terminate the service when it is no longer needed
     */
    public static void terminateGPBLService(){
        // Clearing the flag together with activeSKUs and freeSKUs lets a later initGPBLService add
        // the edition's SKUs again without duplicating them.
        gPBLServiceInited = false;
        mListener = null;
        mSkuDetailsList.clear();
        activeSKUs.clear();
        skuDetails.clear();
        availableSKUs.clear();
        purchasedSKUs.clear();
        freeSKUs.clear();
        // A fresh empty map rather than null, so getDownloadSizeForSKU keeps working and returns 0
        // until sizes are fetched again.
        downloadSizes = new HashMap<String, Long>();
    }


    public void unbindGPBLService() {
    }


    /**
     *
     * @param sku - sku of Apollo Mission package
     * @return - true if it is an Apollo Mission package
     */
    public static boolean isApolloMissions(String sku){
        // Each edition has its own Apollo missions SKU; all three share one download URL and one
        // marker file in isGPBLDownloaded.
        return sku.equals("com.norvelin.skysafari6lite.apollo_missions") ||
                sku.equals("com.norvelin.skysafari7plus.apollo_missions") ||
                sku.equals("com.norvelin.skysafari7pro.apollo_missions");
    }


    /**
     * Consumes the purchases of the given sku with the Google Play servers
     */
    public static void consume(String sku){
        // Every stored purchase whose SKU list contains the given SKU has its token consumed, so
        // the same SKU held in several purchases is consumed once per purchase; this works only on
        // purchases loaded by the last retrievePurchasedItems.
        try{
            for(Purchase e : skuDetails){
                for(String mSku : e.getSkus()){
                    if(mSku.equals(sku)){
                        String purchaseToken = e.getPurchaseToken();
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            }
                        };
                        // Asynchronous; the local purchase lists are not changed here, so they
                        // still show the SKU until the purchases are queried again.
                        mBillingClient.consumeAsync(consumeParams, listener);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * @return array of available SKUs
     */
    public static ArrayList<String> getAvailableSKUs(){
        return availableSKUs;
    }


    /**
     * Gets the byte size for download for the given SKU
     * @param sku
     * @return download size, or 0 if unknown
     */
    public static long getDownloadSizeForSKU(String sku){
        // A missing key gives null and the method returns 0; for example, a SKU with no download
        // URL, or one whose size thread has not finished, reports 0.
        Long result = downloadSizes.get(sku);
        if (result != null){
            return result;
        } else {
            return 0;
        }
    }


    /**
     * Determines if the given SKU is purchased
     * @param sku
     * @return if yes, return true
     */
    public static boolean isGPBLPurchased(String sku){
        // Before init nothing is reported as purchased, not even SKUs saved in preferences.
        if (!gPBLServiceInited){
            return false;
        }
        // The preferences fallback keeps an earlier result usable when the in-memory list has not
        // been filled yet in this session.
        if (purchasedSKUs.contains(sku) || skuIsInPref(sku)){
            return true;
        } else {
            return false;
        }
    }


    /***
     * This method checks if this sku is free.
     * @param sku
     * @return true if the sku is free
     */
    public static boolean isGPBLFree(String sku){
        // Only the edition chosen at init adds entries, so a SKU from another edition is never
        // free here.
        if(freeSKUs.contains(sku)){
            return true;
        }
        return  false;
    }


    /**
     * Starts the in-app billing purchase flow...
     * @param activity - reference to the activity
     * @param sku - SKU to be used for purchase
     */
    public static void startGPBLFlow(Activity activity, String sku) {
        try {
            // Finds the details in mSkuDetailsList; if queryItems has not loaded this SKU, the
            // builder or the launch can throw, and the catch below logs the error so no flow
            // starts.
            SkuDetails skuDetail = getSkuDetailsFromSku(sku);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();
            // The outcome arrives later through the PurchasesUpdatedListener set in
            // initGPBLService, which forwards it to mListener.
            mBillingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e){
            Log.e("SKY_BILLING", "[ERR] START GPBL");
        }
    }

    /**
     * Asks Play for in-app details of every SKU in activeSKUs, then stores them and starts one
     * background size lookup for each SKU that has a download URL.
     */
    public static void queryItems(){
        SkuDetailsParams skuDetailsParams = null;
        try {
            //Query for the items from Google Play Store
            SkuDetailsParams.Builder skuBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParams = skuBuilder.setSkusList(activeSKUs)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Store the SKU details and look up the download sizes
                            if(skuDetailsList == null){
                                // A null list empties the stored details, so startGPBLFlow cannot
                                // find any SKU until a later query succeeds.
                                mSkuDetailsList.clear();
                            } else {
                                // Copying the list keeps the stored details apart from the list
                                // the library passed in.
                                mSkuDetailsList = new ArrayList<SkuDetails>(skuDetailsList);
                            }
                            int responseCode = billingResult.getResponseCode();
                            Log.d("SKY_BILLING", "[getSKUDetails RESPONSE] = " + responseCode);
                            if(responseCode == BillingClient.BillingResponseCode.OK){
                                // The map may be null if the service was never terminated, so it
                                // is created on the first successful response.
                                if(downloadSizes == null ){ downloadSizes = new HashMap<String, Long>(); }
                                Log.d("SKY_BILLING","[SKU SIZE] = "+mSkuDetailsList.size() );
                                // Rebuilt from scratch each time, so a SKU no longer returned by
                                // the store drops out.
                                availableSKUs.clear();
                                for(SkuDetails e : mSkuDetailsList){
                                    availableSKUs.add(e.getOriginalJson());
                                    final String sku = e.getSku();

                                    final String urlStr = getDownloadURL(sku);
                                    if(urlStr != null) {
                                        // Fetch the size off the UI thread
                                        new Thread() {
                                            public void run()
                                            {
                                                long result = getDownloadSizeForURL(urlStr);
                                                downloadSizes.put(sku, result);
                                            }
                                        }.start();
                                    }

                                    String price = e.getPrice();
                                    Log.d("SKY_BILLING","[SKU ID] = "+sku);
                                }
                            }
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Only the two pro catalog extensions and the three Apollo SKUs have a download; any other SKU
     * returns null, and queryItems then skips the size lookup.
     */
    public static String getDownloadURL(String sku) {

        if (sku.equals("com.norvelin.skysafari7pro.ucac5_extension")) {
            return GAIA_EXTENSION_URL;
        } else if (sku.equals("com.norvelin.skysafari7pro.pgc_extension")) {
            return PGC_EXTENSION_URL;
        } else if (isApolloMissions(sku)){
            return APOLLO_MISSIONS_URL;
        }


        return null;
    }



    /**
     * Returns all the purchased skus for this device
     * @return ArrayList<String> SKUs
     */
    public static ArrayList<String> getPurchasedSKUs(){
        // This returns the live list; retrievePurchasedItems assigns a new list, so a caller
        // holding an earlier reference keeps the old contents.
        return purchasedSKUs;
    }


    public static ArrayList<String> getFreeSKUs(){
        return freeSKUs;
    }

    /**
     * Gets the content length of the given URL
     * @return content length, or 0 if it could not be read
     */
    public static long getDownloadSizeForURL(String urlStr){
        long result = 0;
        URLConnection urlConnection = null;

        if (urlStr != null) {
            try {
                URL url = new URL(urlStr);


                urlConnection = url.openConnection();
                // getContentLength connects on its own, so no explicit connect call is needed
                // before it.
                result = urlConnection.getContentLength();
            }
            catch (IOException e) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Must be called from the activity to initiate the service
     *
     * @param - activity in which to add the listener
     */
    public static void initGPBLService(Activity activity) {
        // Later calls do nothing until terminateGPBLService clears the flag, even after the client
        // has been set to null by a disconnect.
        if (!gPBLServiceInited) {
            gPBLServiceInited = true;
            // Exactly one edition flag is expected; if none is set, activeSKUs stays empty and the
            // details and purchase queries have nothing to match.
            if(SkySafariApp.SKY_SAFARI_LITE){
                // Cosmos bundle and Apollo missions; Apollo missions are free
                activeSKUs.add("com.norvelin.skysafari5.cosmosbundle");
                activeSKUs.add("com.norvelin.skysafari6lite.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari6lite.apollo_missions");
            } else if (SkySafariApp.SKY_SAFARI_PLUS){
                // Apollo missions only, free
                activeSKUs.add("com.norvelin.skysafari7plus.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari7plus.apollo_missions");
            } else if (SkySafariApp.SKY_SAFARI_PRO) {
                // UCAC5, PGC galaxies and Apollo missions, all free in pro
                activeSKUs.add("com.norvelin.skysafari7pro.ucac5_extension");
                freeSKUs.add("com.norvelin.skysafari7pro.ucac5_extension");
                activeSKUs.add("com.norvelin.skysafari7pro.pgc_extension");
                freeSKUs.add("com.norvelin.skysafari7pro.pgc_extension");
                activeSKUs.add("com.norvelin.skysafari7pro.apollo_missions");
                freeSKUs.add("com.norvelin.skysafari7pro.apollo_missions");
            }

            // Pending purchases are enabled, and every purchase update goes straight to mListener,
            // so a listener must be registered before purchases can arrive.
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult,
                                                       List<Purchase> purchases) {
                            mListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    }).enablePendingPurchases().build();


            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The details and purchase queries run only while a client exists; the
                    // response code of the setup result is not checked first.
                    if (mBillingClient == null) {
                    } else {
                        // queryItems runs before retrievePurchasedItems, but both are
                        // asynchronous, so their responses can arrive in either order.
                        queryItems();
                        retrievePurchasedItems();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Dropping the client makes later billing calls fail inside their try blocks
                    // until the service is terminated and initialised again.
                    mBillingClient = null;
                }
            });
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };
        }
    }


    /**
     * Get the current state of the users purchases
     */
    public static void retrievePurchasedItems() {
        try {
            // A one-element array lets the anonymous listener store the response code into a local
            // variable.
            final int[] response = new int[1];
            mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // The stored purchases are replaced on every response, even when the code is
                    // not OK, while purchasedSKUs changes only on OK.
                    skuDetails = new ArrayList<Purchase>(list);
                    response[0] = billingResult.getResponseCode();
                    Log.i("SKY_BILLING", "[RESPONSE] " + response[0]);
                    if(response[0] == BillingClient.BillingResponseCode.OK){
                        purchasedSKUs = new ArrayList<>();
                        for (Purchase e : skuDetails) {
                            for (String mSku : e.getSkus()) {
                                // Purchases of SKUs outside this edition's active list are
                                // ignored; for example, on the Lite edition a cosmosbundle
                                // purchase yields [cosmosbundle], and the free Apollo SKU is then
                                // added.
                                if (activeSKUs.contains(mSku)) {
                                    purchasedSKUs.add(mSku);
                                }
                            }
                        }
                        addFreeSKUsToPurchasedSKUs();
                        Log.i("SKY_BILLING", "[SKUS] " + purchasedSKUs.size());
                        // Preferences are saved before the UI refresh, so code run by
                        // updateUIAfterPurchase already sees the new saved state.
                        saveGPBLInPrefs();
                        Log.i("SKY_BILLING", "calling updateUIAfterPurchase");
                        // Uses the static current activity instance; this callback runs after the
                        // billing response, not in the caller's thread of control.
                        SkySafariActivity.currentInstance.updateUIAfterPurchase();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SKY_BILLING", "[ERR] getPackageName() FAILED");
        }
    }


    /**
     * Adds the free SKUs to the purchased SKUs
     */
    private static void addFreeSKUsToPurchasedSKUs(){
        // Appends without checking for duplicates, so a free SKU that also came back from the
        // store appears twice in the list.
        for(String e : freeSKUs){
            purchasedSKUs.add(e);
        }
    }


    /**
     * Saves the Purchased or Free sku inside preferences
     */
    private static void saveGPBLInPrefs(){
        SharedPreferences prefs = SkySafariApp.getInstance().getSharedPreferences("GPBL_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first makes the saved keys match purchasedSKUs exactly, so a SKU that dropped
        // out of the list no longer counts as purchased.
        editor.clear();
        for(String e : purchasedSKUs){
            // Only the presence of the key matters to skuIsInPref; the "true" value itself is
            // never read.
            editor.putString(e, "true");
            if(e.equals("com.norvelin.skysafari5.cosmosbundle")){
            }
        }
        // commit writes synchronously, so the keys are on disk before the UI refresh that follows.
        editor.commit();
    }

    /**
     * Returns true if the GPBL preferences contain the key
     * @param key
     * @return true if the key is stored
     */
    private static boolean skuIsInPref(String key){
        Context context = SkySafariApp.getInstance();
        SharedPreferences preferences = context.getSharedPreferences("GPBL_PREF", Context.MODE_PRIVATE);
        // Reads the same GPBL_PREF file that saveGPBLInPrefs rewrites.
        if(preferences.contains(key)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the gpbl entries so that they can be re-populated
     */
    public static void resetGPBLAfterPurchase(){
        // Purchases are simply queried again, which rebuilds purchasedSKUs, the preferences and
        // the UI.
        retrievePurchasedItems();
    }

    /**
     * Sets the listener to activity and its callback
     * @param aListener singleton callback to be notified when purchase is complete
     */
    public static void setOnGPBLManagerListener(OnGPBLManagerListener aListener){
        mListener = aListener;
    }


    /**
     * Checks if the add-on is downloaded to the proper place
     * @param sku addon sku
     */
    public static boolean isGPBLDownloaded(String sku){
        String expectedFilename = null;
        // Only the catalog extensions are checked against the download size
        boolean checkFileSize = false;
        if (sku.equals("com.norvelin.skysafari7pro.ucac5_extension")) {
            checkFileSize = true;
            expectedFilename = "GAIAStars2.skydat";
        }
        else if (sku.equals("com.norvelin.skysafari7pro.pgc_extension")) {
            checkFileSize = true;
            expectedFilename = "PGCGalaxies2.skydat";
        }
        else if (isApolloMissions(sku)){
            // The Apollo download is judged by one marker file from the unpacked data, with no
            // size check.
            expectedFilename = "SkyData/JPLEph/Apollo 8/Apollo 8.txt";
        }

        if (expectedFilename != null) {
            File file = new File(Utility.getDocsDir(), expectedFilename);
            if (file.canRead()) {
                if (checkFileSize) {
                    long fileSize = file.length();
                    // If the size lookup has not finished, this is 0, so a non-empty file counts
                    // as not downloaded until the size arrives.
                    long expectedFileSize = getDownloadSizeForSKU(sku);
                    // A negative expected size means the server gave no length, so a readable file
                    // is accepted; for example, file 1000 and expected -1 gives true, while file
                    // 1000 and expected 1000 gives true and expected 0 gives false.
                    if (expectedFileSize < 0) {
                        return true;
                    }
                    return (fileSize == expectedFileSize);
                }
                else {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Converts a given sku string to SkuDetails object
     * @param aSku
     * @return skuDetails SKU details in returnable format
     */
    private static SkuDetails getSkuDetailsFromSku(String aSku){
        SkuDetails skuDetails = null;
        // Linear search of the details loaded by queryItems; returns null when no entry matches.
        for(SkuDetails e : mSkuDetailsList){
            if(e.getSku().equals(aSku)){
                return e;
            }
        }
        return skuDetails;
    }


    /*
     * Acknowledges a completed purchase that is not yet acknowledged
     */
    public static void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped, so they are acknowledged only when this is called again
        // after they reach the purchased state.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener ackListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
                    }
                };
                // Acknowledgement is asynchronous and does not change any local list; the client
                // must still be connected, since this method has no try block.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackListener);
            }
        }
    }


}
