/*
 * Screen for a subscribed user. It shows a collapsible list of premium features parsed from the
 * available SKU strings, plus rows to restore purchases, manage the subscription or resubscribe.
 * Manage logs in to RevenueCat with the current Parse user, then opens the first available of:
 * RevenueCat's management URL, a Stripe customer portal link from a Parse Cloud function, or a
 * fixed web portal page. Tapping a feature row opens the store screen.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionSubscribedFragment extends CustomTitleFragment implements View.OnClickListener {

    /**
     * Built once in onCreateView from the SKU strings; the adapter keeps this same list, which is
     * never refreshed afterwards.
     */
    private ArrayList<JSONObject> premiumFeaturesJSONList = null;

    private RelativeLayout premiumFeaturesHeader;
    RelativeLayout restorePurchaseContainer, manageSubscriptionContainer;
    private SSImageView premiumFeaturesArrow;
    private Button resubscribeBt;

    private RecyclerView premiumFeaturesList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_subscribed, container, false);
        mainView = view;

        installCustomTitle(getString(R.string.subscriptions_title));

        premiumFeaturesHeader = view.findViewById(R.id.subscribed_premiumFeaturesHeader);
        premiumFeaturesArrow = view.findViewById(R.id.subscribed_premiumFeaturesArrow);
        premiumFeaturesList = view.findViewById(R.id.subscribed_premiumFeaturesList);
        restorePurchaseContainer = view.findViewById(R.id.subscribed_restorePurchaseContainer);
        manageSubscriptionContainer = view.findViewById(R.id.subscribed_manageSubscriptionContainer);
        resubscribeBt = view.findViewById(R.id.subscribed_resubscribeBt);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        premiumFeaturesList.setLayoutManager(linearLayoutManager);

        // list of premium features from the available SKUs
        premiumFeaturesJSONList = getPremiumFeatureList();

        // The adapter gets a reference to the list, not a copy.
        PremiumFeaturesAdapter premiumFeaturesAdapter = new PremiumFeaturesAdapter(premiumFeaturesJSONList);
        premiumFeaturesList.setAdapter(premiumFeaturesAdapter);
        premiumFeaturesList.setItemAnimator(new DefaultItemAnimator());
        premiumFeaturesList.addItemDecoration(new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation()));

        premiumFeaturesHeader.setOnClickListener(this);
        restorePurchaseContainer.setOnClickListener(this);
        manageSubscriptionContainer.setOnClickListener(this);
        resubscribeBt.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        if (view == premiumFeaturesHeader) {

            // Visibility toggles between VISIBLE and GONE; the list's starting state comes from
            // the layout.
            premiumFeaturesList.setVisibility(premiumFeaturesList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // The arrow is chosen after the toggle by reading the new visibility: down when the
            // list is shown, right when it is hidden.
            premiumFeaturesArrow.setImageDrawable(((premiumFeaturesList.getVisibility() == View.VISIBLE) ? getActivity().getDrawable(R.drawable.arrow_down) : getActivity().getDrawable(R.drawable.arrow_right)));
        }
        else if (view == restorePurchaseContainer) {
            SkySafariActivity.currentInstance.restoreSubscriptionsForCurrentParseUser(true);
        }
        else if (view == manageSubscriptionContainer ) {
            // The URL choice runs only inside the RevenueCat login callback, so nothing opens
            // until the login finishes.
            SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
                @Override
                public void onReceived(CustomerInfo customerInfo, boolean created) {

                    // append the manage subscription path
                    Uri fallbackURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername(true).toString() + "/#/user/subscription");

                    // A null customerInfo goes straight to the fallback page.
                    if( customerInfo != null ) {
                        Uri url = customerInfo.getManagementURL();
                        // With no RevenueCat management URL, the Stripe portal link is requested
                        // from the server, and the page opens later in that asynchronous callback.
                        if (url == null) {

                            // no management URL; ask the server for the Stripe customer portal link
                            ParseCloud.callFunctionInBackground("stripe-createCustomerPortalForParseUser",
                                    new HashMap<String, String>() {{put("userId", SCParseUser.currentUser().getObjectId());}},
                                    new FunctionCallback<Object>() {
                                        @Override
                                        public void done(Object result, ParseException e) {

                                            // The fallback is replaced only when there is no
                                            // error, the result is a Map, and its "url" entry is a
                                            // String. For example, any ParseException leads to the
                                            // fallback page.
                                            Uri url = fallbackURL;
                                            if (e == null && (result instanceof Map) && (((Map) result).get("url") instanceof String)) {
                                                Map<String,Object> resultMap = (Map<String,Object>) result;
                                                String s = (String)resultMap.get("url");
                                                if( s != null ) {
                                                    url = Uri.parse(s);
                                                }
                                            }

                                            Intent launchWebPortal = new Intent(Intent.ACTION_VIEW, url);
                                            SkySafariActivity.currentInstance.startActivity(launchWebPortal);
                                        }
                                    });
                        } else {

                            // RevenueCat supplied a management URL, so it is opened directly.
                            Intent launchWebPortal = new Intent(Intent.ACTION_VIEW, url);
                            SkySafariActivity.currentInstance.startActivity(launchWebPortal);
                        }
                    }
                    else {
                        Intent launchWebPortal = new Intent(Intent.ACTION_VIEW, fallbackURL);
                        SkySafariActivity.currentInstance.startActivity(launchWebPortal);
                    }
                }

                // A login failure is ignored: no page opens and no message is shown.
                @Override
                public void onError(@NonNull PurchasesError purchasesError) {

                }
            });

        }
        else if (view == resubscribeBt) {
            // Opens the subscriptions screen on top of this one.
            CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
        }
    }

    /**
     * Each SKU string is parsed as JSON. Strings that fail to parse are logged and skipped, so the
     * list can be shorter than the SKU list, and empty if there are no SKUs.
     */
    private ArrayList<JSONObject> getPremiumFeatureList() {

        ArrayList<JSONObject> featureList = new ArrayList<>();

        for(String sku : GPBLManager.getAvailableSKUs()) {

            try {
                JSONObject json = new JSONObject(sku);
                featureList.add(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return featureList;
    }

    /**
     * Binds each feature's "name" and "description" into a two-line row; tapping any row opens the
     * store.
     */
    private class PremiumFeaturesAdapter extends RecyclerView.Adapter<PremiumFeaturesAdapter.CustomViewHolder> {

        private ArrayList<JSONObject>  itemList;

        public PremiumFeaturesAdapter(ArrayList<JSONObject> itemList) {
            this.itemList = itemList;
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The built-in two-line layout puts the name in text1 and the description in text2.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
            CustomViewHolder customViewHolder = new CustomViewHolder(view);
            return customViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {

            // getString throws when a key is missing. The exception is logged and the row keeps
            // its old text, which for a recycled holder is the previous item's.
            try {
                customViewHolder.getItemName().setText(itemList.get(i).getString("name"));
                customViewHolder.getItemDesc().setText(itemList.get(i).getString("description"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        private class CustomViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener {
            private TextView itemName;
            private TextView itemDesc;

            public CustomViewHolder(View view) {
                super(view);
                this.itemName = (TextView) view.findViewById(android.R.id.text1);
                this.itemDesc = (TextView) view.findViewById(android.R.id.text2);
                // Disabling the description draws it in the disabled text colour; the bottom
                // padding of 20 is in pixels.
                this.itemDesc.setEnabled(false);
                this.itemDesc.setPadding(0,0,0,20);
                // The whole row is clickable, not only its text.
                view.setOnClickListener(this);
            }

            public TextView getItemName() {
                return itemName;
            }

            public TextView getItemDesc() {
                return itemDesc;
            }

            @Override
            public void onClick(View v) {

                CommonFragment.addFragment(new StoreFragment(), R.id.mainContentView);
            }
        }
    }

}
