/*
 * Shows the subscription paywall, lists the current RevenueCat offering in two selectable boxes
 * and starts the purchase for the chosen package. onCreateView inflates the layout, loads a
 * localized description page into a WebView and calls loadOfferings. That fetch sets
 * currentOffering, selectedSubscriptionPackage and promotionalOffer, which updateUIForOffering and
 * updateUIForSelectedPackage read to fill the labels and the subscribe button. Taps on the boxes
 * change selectedSubscriptionPackage and refresh the trial and cancellation texts. A purchase
 * first logs the current Parse user in to RevenueCat, then buys, and on an active entitlement
 * picks a closing dialog that depends on the user's account state.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.models.SubscriptionOption;
import com.revenuecat.purchases.models.SubscriptionOptions;
import com.norvelin.skysafari.scparse.RemoteConfig;
import com.norvelin.skysafari.scparse.SCParseUser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own clicks: onClick compares the view against the stored restore, subscribe, box,
 * privacy and terms views. Several views are looked up before loadOfferings runs, because that
 * call can update the UI synchronously when offline or anonymous.
 */
public class SubscriptionsFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Format string with one %s for the upper-case language code. It is chosen in onCreateView
     * according to SkySafariApp.SKY_SAFARI_LITE.
     */
    String SUBSCRIPTION_INFO_URL_TEMPLATE;
    /**
     * The final description address. It is the template filled with the language, plus a cssfile
     * query whose value depends on night vision and on the device being a tablet.
     */
    String descriptionURL;

    WebView webView;

    TextView headingLabel;
    TextView subHeadingLabel;
    NestedScrollView descriptionsOfTermsContainer;
    TextView freeTrialTitle;
    TextView freeTrialDescription;
    TextView cancellationTitle;
    TextView cancellationDescription;


    TextView leftOfferingCalloutLabel;
    TextView leftOfferingPriceLabel;
    TextView leftOfferingTimespanLabel;
    TextView leftOfferingSavingsLabel;
    TextView rightOfferingPriceLabel;
    TextView rightOfferingTimespanLabel;
    TextView restoreBtn;
    Button subscribeBtn;
    TextView costAfterTrialTv;
    private TextView subscriptionTermsOfService;
    private TextView subscriptionPrivacyPolicy;

    /**
     * Stays null until getOfferings returns a current offering. The package helpers,
     * updateUIForOffering and disablePurchases all switch on this null.
     */
    Offering currentOffering;
    /**
     * The package that the subscribe button buys. It starts as the left-box package and is
     * replaced whenever a box is tapped; while it is null, purchaseSelectedSubscription returns at
     * once.
     */
    com.revenuecat.purchases.Package selectedSubscriptionPackage;
    /**
     * Set at most once, by loadOfferings, from the left package's options tagged winback or
     * promotional-offer. When it is non-null it overrides the left box texts and becomes what is
     * purchased, whichever package is selected.
     */
    SubscriptionOption promotionalOffer;

    /**
     * Static flag that other code can set. loadOfferings reads it only when a winback-tagged
     * option exists, to decide whether that option becomes promotionalOffer.
     */
    public static Boolean userIsEligibleForWinbackPromo = false;
    private LinearLayout subscriptionMostPopularContainer;
    private LinearLayout subscriptionMostPopularHeader;
    private LinearLayout subscriptionOneMonthContainer;

    private ConstraintLayout subscriptionContainer;

    /**
     * Key looked up in CustomerInfo entitlements after a purchase; an active entry under it means
     * the unlock succeeded.
     */
    public static String kENTITLEMENT_SkySafariPremium = "premium";
    /**
     * Opened in a WebViewFragment when the privacy policy label is tapped.
     */
    public static String PRIVACY_POLICY_URL = "https://dev.app-portal.example/privacy.html";
    /**
     * Opened in a WebViewFragment when the terms of service label is tapped.
     */
    public static String TERM_OF_SERVICES_URL = "https://pay.google.com/intl/en_in/about/policy/?visit_id=638004220142683762-4014805366&rd=3";


    /**
     * Static, so any screen can call it with a Context. It asks whether to manage the existing
     * subscription. On confirm it logs in to RevenueCat and opens a management page in an external
     * ACTION_VIEW intent. It tries, in order, the store management URL, then a portal URL from a
     * Parse cloud function, then the web portal subscription path.
     */
    static public void warnAlreadySubscribed(final Context c) {
        Utility.showAlertOKCancel(c, c.getString(R.string.subscription_alreadysubscribed),
                c.getString(R.string.subscription_managemysubscription),
                c.getString(R.string.subscription_manage),
                c.getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button does anything; cancel simply closes the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Logging in first ties the RevenueCat customer to the current Parse
                            // user, so getManagementURL refers to that account.
                            SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
                                @Override
                                public void onReceived(CustomerInfo customerInfo, boolean created) {
                                    // Computed up front so that the null-customer branch and the
                                    // cloud-function callback can both fall back to the web portal
                                    // subscription route.
                                    Uri fallbackURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername(true).toString() + "/#/user/subscription");
                                    if(customerInfo != null) {
                                        Uri directoryURL = customerInfo.getManagementURL();
                                        // No store management URL means no subscription is visible
                                        // to the store, so a portal session is requested from the
                                        // cloud function instead.
                                        if(directoryURL == null) {
                                            // The double-brace initializer builds an anonymous
                                            // HashMap subclass holding one entry, userId, set to
                                            // the current Parse user's object id.
                                            ParseCloud.callFunctionInBackground("stripe-createCustomerPortalForParseUser", new HashMap<String, String>() {{ put("userId", SCParseUser.currentUser().getObjectId()); }}, new FunctionCallback<Object>() {
                                                @Override
                                                public void done(Object result, ParseException e) {
                                                    // Starts from the fallback. An error, a non-Map
                                                    // result, or a url entry that is missing or not a
                                                    // String all leave the web portal route in place.
                                                    Uri directoryURL = fallbackURL;
                                                    if (e == null) {
                                                        if (result instanceof Map) {
                                                            Map resultMap = (Map) result;
                                                            if (resultMap.get("url") instanceof String) {
                                                                String urlStr = (String) resultMap.get("url");
                                                                if (urlStr != null) {
                                                                    directoryURL = Uri.parse(urlStr);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    Intent i = new Intent(Intent.ACTION_VIEW, directoryURL);
                                                    SkySafariActivity.currentInstance.startActivity(i);
                                                }
                                            });
                                        } else {
                                            Intent i = new Intent(Intent.ACTION_VIEW, directoryURL);
                                            SkySafariActivity.currentInstance.startActivity(i);
                                        }
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW, fallbackURL);
                                        SkySafariActivity.currentInstance.startActivity(i);

                                    }

                                }

                                // A failed login still opens the web portal subscription page, so
                                // the user always gets somewhere to manage the subscription.
                                @Override
                                public void onError(PurchasesError purchasesError) {
                                    Uri directoryURL = Uri.parse(RemoteConfig.getWebPortalURLWithCurrentUsername(true).toString() + "/#/user/subscription");
                                    Intent i = new Intent(Intent.ACTION_VIEW, directoryURL);
                                    SkySafariActivity.currentInstance.startActivity(i);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a fixed orientation for the life of this fragment; onDestroy unlocks it under
        // the same tablet check, so the two calls stay paired.
        if (!SkySafariActivity.isRunningOnTablet())
            lockRotation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.subscriptions, container, false);
        installCustomTitle(getString(R.string.subscriptions_title));

        // Both templates contain a single %s for the language. The Lite build uses a path with an
        // extra Basic segment.
        if (SkySafariApp.SKY_SAFARI_LITE) {
            SUBSCRIPTION_INFO_URL_TEMPLATE = "https://subscription-info.example/subscription-info/Basic/%s/premium.html";
        } else {
            SUBSCRIPTION_INFO_URL_TEMPLATE = "https://subscription-info.example/subscription-info/%s/premium.html";
        }
        // The language is upper-cased before it is inserted. For example, an English locale gives
        // "en", which becomes "EN" in the path.
        String language = Locale.getDefault().getLanguage().toUpperCase();
        descriptionURL = String.format(SUBSCRIPTION_INFO_URL_TEMPLATE, language);
        // The stylesheet name is built in two steps. Night vision on a phone, for example, ends in
        // ?cssfile=NightVision.css, and a tablet in Onyx mode ends in ?cssfile=Onyx-iPad.css.
        if (SkySafariActivity.isNightVision()) descriptionURL += "?cssfile=NightVision";
        else descriptionURL += "?cssfile=Onyx";
        if (SkySafariActivity.isRunningOnTablet()) descriptionURL += "-iPad.css";
        else descriptionURL += ".css";

        webView = mainView.findViewById(R.id.subscriptions_webView);
        // MyWebViewClient sends see-more links to a separate fragment instead of navigating inside
        // this WebView.
        webView.setWebViewClient(new MyWebViewClient());
        // Opaque black background, so the view behind does not show while the page loads.
        webView.setBackgroundColor(0xFF000000);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the description page.
        webSettings.setJavaScriptEnabled(true);

        // The assembled URL passes through Utility.localizedUrl before it is loaded.
        webView.loadUrl(Utility.localizedUrl(descriptionURL));

        headingLabel = mainView.findViewById(R.id.subscription_title);
        subHeadingLabel = mainView.findViewById(R.id.subscription_subtitle);
        descriptionsOfTermsContainer = mainView.findViewById(R.id.subscription_descriptionOfTermsSv);
        freeTrialTitle = mainView.findViewById(R.id.subscription_freeTrialTitle);
        freeTrialDescription = mainView.findViewById(R.id.subscription_freeTrialDescription);
        cancellationTitle = mainView.findViewById(R.id.subscription_cancellationTitle);
        cancellationDescription = mainView.findViewById(R.id.subscription_cancellationDescription);
        leftOfferingCalloutLabel = mainView.findViewById(R.id.subscription_mostPopular_title);
        leftOfferingPriceLabel = mainView.findViewById(R.id.subscriptions_AnnualPrice);
        leftOfferingTimespanLabel = mainView.findViewById(R.id.subscriptions_AnnualPriceType);
        leftOfferingSavingsLabel = mainView.findViewById(R.id.subscriptions_AnnualSavings);
        rightOfferingPriceLabel = mainView.findViewById(R.id.subscriptions_MonthlyPrice);
        rightOfferingTimespanLabel = mainView.findViewById(R.id.subscriptions_MonthlyDuration);
        restoreBtn = mainView.findViewById(R.id.subscription_restoreSub);
        restoreBtn.setOnClickListener(this);
        subscribeBtn = mainView.findViewById(R.id.subscription_subNow);
        subscribeBtn.setOnClickListener(this);
        costAfterTrialTv = mainView.findViewById(R.id.subscription_costAfterTrialTv);
        subscriptionContainer = mainView.findViewById(R.id.subscription_container);
        subscriptionMostPopularContainer = mainView.findViewById(R.id.subscription_mostPopular_container);
        subscriptionMostPopularContainer.setOnClickListener(this);
        subscriptionMostPopularHeader = mainView.findViewById(R.id.subscription_mostPopular_header);
        subscriptionOneMonthContainer = mainView.findViewById(R.id.subscription_oneMonth_container);
        subscriptionOneMonthContainer.setOnClickListener(this);

        // Must run after every label and container used by updateUIForOffering and
        // disablePurchases is bound, because the offline and anonymous paths update the UI
        // immediately.
        loadOfferings();

        subscriptionPrivacyPolicy = mainView.findViewById(R.id.subscription_privacy_policy);
        // The privacy and terms texts are wrapped in parentheses, for example "( Privacy Policy
        // )".
        subscriptionPrivacyPolicy.setText(String.format("( %s )", SkySafariActivity.currentInstance.getString(R.string.subscription_privacy_policy)));
        subscriptionPrivacyPolicy.setOnClickListener(this);

        subscriptionTermsOfService = mainView.findViewById(R.id.subscription_terms_of_service);
        subscriptionTermsOfService.setText(String.format("( %s )", SkySafariActivity.currentInstance.getString(R.string.subscription_terms_of_service)));
        subscriptionTermsOfService.setOnClickListener(this);

        return (mainView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the lockRotation in onCreate under the same tablet test.
        if (!SkySafariActivity.isRunningOnTablet())
            unlockRotation();
    }

    // Keeps the screen in the orientation it is in now.
    private void lockRotation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    // Gives orientation back to the activity's own rotation setting.
    private void unlockRotation() {
        if (getActivity() instanceof SkySafariActivity)
            ((SkySafariActivity) getActivity()).setupAllowRotation();
        else if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Dispatches by identity on the stored views. Each box tap swaps the selected and default
     * backgrounds, resets the other box, and then refreshes the trial and cancellation texts for
     * the new package.
     */
    @Override
    public void onClick(View v) {

        if (v == restoreBtn) {
            restorePurchases();
        } else if (v == subscribeBtn) {
            purchaseSelectedSubscription();
        } else if (v == subscriptionMostPopularContainer) {
            subscriptionMostPopularContainer.setBackgroundResource(R.drawable.v7_subscription_view_selected);
            subscriptionMostPopularHeader.setBackgroundResource(R.drawable.v7_subscription_view_header_selected);
            subscriptionOneMonthContainer.setBackgroundResource(R.drawable.v7_subscription_view_default);
            // Can be null when no offering has loaded; updateUIForSelectedPackage then falls
            // through to disablePurchases.
            selectedSubscriptionPackage = packageForLeftBox();
            updateUIForSelectedPackage();

        } else if (v == subscriptionOneMonthContainer) {
            subscriptionOneMonthContainer.setBackgroundResource(R.drawable.v7_subscription_view_selected);
            subscriptionMostPopularHeader.setBackgroundResource(R.drawable.v7_subscription_view_header_default);
            subscriptionMostPopularContainer.setBackgroundResource(R.drawable.v7_subscription_view_default);
            // Null when the offering has fewer than two packages, which also disables the purchase
            // UI.
            selectedSubscriptionPackage = packageForRightBox();
            updateUIForSelectedPackage();
        } else if (v == subscriptionPrivacyPolicy) {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.title = getString(R.string.subscription_privacy_policy);
            webViewFragment.url = PRIVACY_POLICY_URL;
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        } else if (v == subscriptionTermsOfService) {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.title = getString(R.string.subscription_terms_of_service);
            webViewFragment.url = TERM_OF_SERVICES_URL;
            CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
        }
    }

    /**
     * Without a network connection, or for an anonymous Parse user, it shows an alert and renders
     * the empty state through updateUIForOffering, where currentOffering is still null. Otherwise
     * it fetches offerings asynchronously and fills the UI from the callback.
     */
    private void loadOfferings() {

        // Without network the UI still has to be updated, so that the buttons are disabled and the
        // price labels cleared.
        if (!Utility.hasNetworkConnection(getActivity(), false)) {
            Utility.showAlert(getActivity(),
                    getString(R.string.generic_app_nointernetconnection),
                    getString(R.string.generic_app_connecttopurchasesubscription),
                    null);
            updateUIForOffering();
            return;
        }
        // Offerings are fetched only for non-anonymous users; anonymous users get a
        // cannot-purchase alert instead.
        if (!SCParseUser.currentUser().isAnonymous()) {
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override
                public void onReceived(Offerings offerings) {
                    // A response without a current offering leaves currentOffering null and the UI
                    // unchanged.
                    if (offerings.getCurrent() != null) {
                        currentOffering = offerings.getCurrent();
                        // The left box, annual when it exists, is the default selection.
                        selectedSubscriptionPackage = packageForLeftBox();

                        // The first render happens before the promotional offer is resolved. A
                        // second render follows only when an offer was found.
                        updateUIForOffering();
                        // check for promotional offer
                        SubscriptionOptions subscriptionOptions = selectedSubscriptionPackage.getProduct().getSubscriptionOptions();
                        // Options come from the left package even though the purchase may later
                        // use another package.
                        if (subscriptionOptions != null) {
                            // Winback takes precedence. When winback options exist but
                            // userIsEligibleForWinbackPromo is false, promotional-offer options
                            // are not considered and promotionalOffer stays null.
                            if (subscriptionOptions.withTag("winback").size() > 0) {
                                if (userIsEligibleForWinbackPromo)
                                    promotionalOffer = subscriptionOptions.withTag("winback").get(0);
                            } else if (subscriptionOptions.withTag("promotional-offer").size() > 0) {
                                promotionalOffer = subscriptionOptions.withTag("promotional-offer").get(0);
                            }
                        }
                        // The re-render replaces the left box callout, price and savings texts
                        // with the offer's intro pricing.
                        if (promotionalOffer != null) {
                            updateUIForOffering();
                        }
                    }
                }

                // A failed fetch leaves currentOffering null and changes no views, so the layout
                // keeps whatever state it was inflated with.
                @Override
                public void onError(PurchasesError error) {
                }
            });
        } else {
            Utility.showAlert(getActivity(),
                    getString(R.string.generic_app_cannotpurchasesubscriptions),
                    getString(R.string.generic_app_connecttopurchasesubscription),
                    null);
            updateUIForOffering();
        }
    }

    /**
     * Prefers the annual package and otherwise takes the first available package. It returns null
     * only when currentOffering is null.
     */
    com.revenuecat.purchases.Package packageForLeftBox() {
        com.revenuecat.purchases.Package leftPackage = null;
        if (currentOffering != null) {
            if (currentOffering.getAnnual() != null) {
                leftPackage = currentOffering.getAnnual();
            } else {
                leftPackage = currentOffering.getAvailablePackages().get(0);
            }
            return leftPackage;
        } else return null;
    }

    /**
     * Needs at least two packages. It prefers the monthly one and otherwise takes the package at
     * index 1, so with a single package it returns null.
     */
    com.revenuecat.purchases.Package packageForRightBox() {
        com.revenuecat.purchases.Package rightPackage = null;
        if (currentOffering != null && currentOffering.getAvailablePackages().size() > 1) {
            if (currentOffering.getMonthly() != null) {
                rightPackage = currentOffering.getMonthly();
            } else {
                rightPackage = currentOffering.getAvailablePackages().get(1);
            }
            return rightPackage;
        } else return null;
    }

    /**
     * Disables both buttons, blanks the price, timespan and savings labels, hides the trial and
     * cancellation texts, and lets the terms container wrap its shrunk content.
     */
    private void disablePurchases() {
        subscribeBtn.setEnabled(false);
        restoreBtn.setEnabled(false);
        leftOfferingPriceLabel.setText("");
        rightOfferingPriceLabel.setText("");
        leftOfferingTimespanLabel.setText("");
        rightOfferingTimespanLabel.setText("");
        leftOfferingSavingsLabel.setText("");
        freeTrialTitle.setVisibility(View.GONE);
        freeTrialDescription.setVisibility(View.GONE);
        costAfterTrialTv.setVisibility(View.GONE);
        cancellationTitle.setVisibility(View.GONE);
        cancellationDescription.setVisibility(View.GONE);
        // adjust description of terms container height
        ViewGroup.LayoutParams params = descriptionsOfTermsContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        descriptionsOfTermsContainer.setLayoutParams(params);
    }

    /**
     * Only re-enables the buttons; the labels are refilled by updateUIForOffering and
     * updateUIForSelectedPackage.
     */
    private void enablePurchases() {
        subscribeBtn.setEnabled(true);
        restoreBtn.setEnabled(true);
    }

    /**
     * Fills both boxes from currentOffering, then delegates the trial and cancellation texts to
     * updateUIForSelectedPackage. With no offering it renders the disabled state. The order of the
     * two final calls matters: updateUIForSelectedPackage enables the subscribe button, and
     * disablePurchases then turns it off again.
     */
    private void updateUIForOffering() {
        if (currentOffering != null) {
            com.revenuecat.purchases.Package leftPackage = packageForLeftBox();
            StoreProduct leftProduct = leftPackage.getProduct();
            Price leftPrice = leftProduct.getPrice();

            leftOfferingPriceLabel.setText(leftPrice.getFormatted());
            leftOfferingTimespanLabel.setText(String.format("/%s", timeSpanLabelForPackageType(leftPackage.getPackageType())));

            com.revenuecat.purchases.Package rightPackage = packageForRightBox();
            StoreProduct rightProduct = rightPackage.getProduct();
            Price rightPrice = rightProduct.getPrice();

            rightOfferingPriceLabel.setText(rightPrice.getFormatted());
            // calculate discount savings
            if (leftPackage.getPackageType() == PackageType.ANNUAL && rightPackage.getPackageType() == PackageType.MONTHLY) {
                // Prices are in micros, one millionth of the currency unit. For example, annual
                // 29.99 is 29,990,000, monthly 3.99 times 12 is 47,880,000, and the difference of
                // 17,890,000 divided by 1,000,000 gives 17.89.
                long annualPriceIncrementalCents = leftPrice.getAmountMicros();
                long monthlyPriceTimes12 = rightPrice.getAmountMicros() * 12;
                float difference = (monthlyPriceTimes12 - annualPriceIncrementalCents) / 1000000.0f;
                String localizedFormat = getString(R.string.subscriptions_annualsavings);
                String currencyCode = leftPrice.getCurrencyCode();
                // The savings format takes the currency code of the annual price followed by the
                // float amount.
                leftOfferingSavingsLabel.setText(String.format(localizedFormat, currencyCode, difference));
            } else {
                leftOfferingSavingsLabel.setText("");
            }

            rightOfferingTimespanLabel.setText(String.format("/%s", timeSpanLabelForPackageType(rightPackage.getPackageType())));
            // With an offer the left box shows the intro phase price and a first-year label. Its
            // savings line then shows the regular price minus the intro price. For example, 29.99
            // minus 14.99 gives 15.00, which goes into the annual-price-after format.
            if (promotionalOffer != null) {
                leftOfferingCalloutLabel.setText(R.string.subscriptions_specialoffer);
                leftOfferingPriceLabel.setText(promotionalOffer.getIntroPhase().getPrice().getFormatted());

                float difference = (leftPrice.getAmountMicros() - (promotionalOffer.getIntroPhase().getPrice()).getAmountMicros()) / 1000000.0f;
                String currencyCode = leftPrice.getCurrencyCode();
                String localizedFormat = getString(R.string.subscriptions_annualpriceafter);
                leftOfferingTimespanLabel.setText(R.string.subscriptions_firstyearprice);
                leftOfferingSavingsLabel.setText(String.format(localizedFormat, currencyCode, difference));
            } else {
                leftOfferingCalloutLabel.setText(R.string.subscriptions_mostpopular);
            }
            // Refreshes the trial and cancellation section for whichever package is currently
            // selected, which is not always the left one.
            updateUIForSelectedPackage();
            enablePurchases();
        } else {
            updateUIForSelectedPackage();
            disablePurchases();
        }
    }

    /**
     * Maps a package type to a unit label, prefixed with a count when the count is above one. For
     * example, THREE_MONTH gives "3 " plus the months string, MONTHLY gives just the month string,
     * and ANNUAL or any unlisted type falls back to the year string.
     */
    private String timeSpanLabelForPackageType(PackageType packageType) {
        String unitLabel = getString(R.string.subscriptions_year);
        int period = 1;
        switch (packageType) {
            case SIX_MONTH:
                period = 6;
                unitLabel = getString(R.string.subscriptions_months);
                break;
            case THREE_MONTH:
                period = 3;
                unitLabel = getString(R.string.subscriptions_months);
                break;
            case TWO_MONTH:
                period = 2;
                unitLabel = getString(R.string.subscriptions_months);
                break;
            case MONTHLY:
                period = 1;
                unitLabel = getString(R.string.subscriptions_month);
                break;
            case ANNUAL:
            default:
                period = 1;
                unitLabel = getString(R.string.subscriptions_year);
                break;
        }
        // Single-period types return the bare unit so that callers can write "/month" rather than
        // "/1 month".
        if (period > 1) {
            return String.format("%d %s", period, unitLabel);
        } else {
            return unitLabel;
        }
    }

    /**
     * Derives the trial text from the selected product's free phase. It looks first at the
     * free-trial option and then at the default offer's free phase. A non-zero trial length shows
     * trial, price-after and cost texts and a free-trial button label; otherwise it hides them and
     * shows the price on the button. It always fills the cancellation description, and when
     * nothing is selected it calls disablePurchases.
     */
    private void updateUIForSelectedPackage() {
        if (selectedSubscriptionPackage != null) {
            StoreProduct product = selectedSubscriptionPackage.getProduct();
            SubscriptionOptions subscriptionOptions = product.getSubscriptionOptions();
            int trialNumberOfUnits = 0;
            PricingPhase phase = null;
            SubscriptionOption freeTrial = subscriptionOptions != null ? subscriptionOptions.getFreeTrial() : null;
            SubscriptionOption defaultOffer = subscriptionOptions != null ? subscriptionOptions.getDefaultOffer() : null;
            Price price = product.getPrice();
            // getFreeTrial is preferred; the default offer's free phase is the fallback when no
            // free-trial option exists.
            if (freeTrial != null) {
                phase = freeTrial.getFreePhase();
            } else if (defaultOffer != null) {
                phase = defaultOffer.getFreePhase();
            }
            // UNKNOWN with zero units means "no trial". trialNumberOfUnits is what the following
            // branch tests.
            Period.Unit trialUnit = Period.Unit.UNKNOWN;
            if (phase != null) {
                Period trialPeriod = phase.getBillingPeriod();
                trialUnit = trialPeriod.getUnit();
                trialNumberOfUnits = trialPeriod.getValue();
            }
            String costLabel = getString(R.string.subscriptions_cost_free);
            String cancellationType;
            cancellationType = getString(R.string.subscription_cancellationDescriptionFreeTrial);
            // Any trial length reads the same cancellation wording; only the no-trial branch
            // switches to the immediate-cancellation string.
            if (trialNumberOfUnits != 0) {
                cancellationType = getString(R.string.subscription_cancellationDescriptionFreeTrial);
                String trialTimeSpanType = getString(R.string.subscriptions_week_upper);

                // Units without a case, such as UNKNOWN, keep the week label that was set just
                // above.
                switch (trialUnit) {
                    case DAY:
                        trialTimeSpanType = getString(R.string.subscriptions_week_upper);
                        break;
                    case WEEK:
                        trialTimeSpanType = getString(R.string.subscriptions_week_upper);
                        break;
                    case MONTH:
                        trialTimeSpanType = getString(R.string.subscriptions_month_upper);
                        break;
                    case YEAR:
                        trialTimeSpanType = getString(R.string.subscriptions_year_upper);
                        break;
                }

                // The template receives the cost label, the unit count and the unit name, in that
                // order.
                String trialDescription = String.format(getString(R.string.subscriptions_freetrialtemplate), costLabel, trialNumberOfUnits, trialTimeSpanType);
                freeTrialTitle.setText(trialDescription);

                String trialDescriptionFormat = getString(R.string.subscription_freeTrialDescription);
                String priceFormatted = price.getFormatted();
                String packageTimeSpanFormatted = timeSpanLabelForPackageType(selectedSubscriptionPackage.getPackageType());
                // The description format takes count and unit twice, then the product price and
                // the package timespan. For example, 1 week, 1 week, then the formatted price and
                // "year".
                String trialDescriptionLabel = String.format(trialDescriptionFormat, trialNumberOfUnits, trialTimeSpanType, trialNumberOfUnits, trialTimeSpanType, priceFormatted, packageTimeSpanFormatted);
                freeTrialDescription.setText(trialDescriptionLabel);
                if (costAfterTrialTv != null) {
                    costAfterTrialTv.setText(String.format(getString(R.string.subscription_costAfterTrial), price.getFormatted(), timeSpanLabelForPackageType(selectedSubscriptionPackage.getPackageType()), trialNumberOfUnits, trialTimeSpanType));
                    costAfterTrialTv.setVisibility(View.VISIBLE);
                }
                // adjust description of terms container height
                ViewGroup.LayoutParams params = descriptionsOfTermsContainer.getLayoutParams();
                // Phones get a fixed dimension for the longer trial text, while tablets let the
                // container wrap its content.
                if (!SkySafariActivity.isRunningOnTablet())
                    params.height = getResources().getDimensionPixelSize(R.dimen.subscription_trial_description_height);
                else
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                descriptionsOfTermsContainer.setLayoutParams(params);

                subscribeBtn.setEnabled(true);
                subscribeBtn.setText(R.string.subscription_subFreeTrial);
            } else {
                // Hiding these views is the only way the no-trial state clears texts left from a
                // previous package.
                freeTrialTitle.setVisibility(View.GONE);
                freeTrialDescription.setVisibility(View.GONE);
                costAfterTrialTv.setVisibility(View.GONE);
                cancellationType = getString(R.string.subscription_cancellationDescriptionImmediate);
                // adjust description of terms container height
                ViewGroup.LayoutParams params = descriptionsOfTermsContainer.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                descriptionsOfTermsContainer.setLayoutParams(params);
                subscribeBtn.setEnabled(true);
                subscribeBtn.setText(String.format(getString(R.string.subscription_subFor), price.getFormatted(), timeSpanLabelForPackageType(selectedSubscriptionPackage.getPackageType())));
            }
            // Arguments in order: the cancellation wording, the formatted price, the package
            // timespan, and the app name.
            String cancellationDescription = String.format(getString(R.string.subscription_cancellationDescription), cancellationType, price.getFormatted(), timeSpanLabelForPackageType(selectedSubscriptionPackage.getPackageType()), SkySafariApp.appName());
            this.cancellationDescription.setText(cancellationDescription);
            cancellationTitle.setVisibility(View.VISIBLE);
            this.cancellationDescription.setVisibility(View.VISIBLE);
        } else {
            disablePurchases();
        }
    }

    /**
     * Delegates to the activity, passing true.
     */
    private void restorePurchases() {
        SkySafariActivity.currentInstance.restoreSubscriptionsForCurrentParseUser(true);
    }

    /**
     * Logs the Parse user in to RevenueCat, then buys. The purchase uses promotionalOffer when one
     * is set and otherwise selectedSubscriptionPackage. The activity's progress indicator is shown
     * before the purchase and hidden in both outcomes.
     */
    private void purchaseSelectedSubscription() {
        if (selectedSubscriptionPackage == null) return;
        SkySafariActivity.currentInstance.loginToRevenueCatWithCurrentParseUserAndCompletionBlock(new LogInCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo, boolean created) {
                SkySafariActivity.currentInstance.showActivity(true);
                // The package-based params are built first and replaced by the option-based params
                // whenever an offer exists.
                PurchaseParams purchaseParams = new PurchaseParams(new PurchaseParams.Builder(getActivity(), selectedSubscriptionPackage));
                if (promotionalOffer != null) {
                    purchaseParams = new PurchaseParams(new PurchaseParams.Builder(getActivity(), promotionalOffer));
                }
                Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
                    @Override
                    public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                        // Entitlements are applied to the feature locks before the premium check,
                        // whatever the check's result.
                        SkySafariActivity.currentInstance.lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), false);
                        SkySafariActivity.currentInstance.showActivity(false);
                        EntitlementInfo premium = customerInfo.getEntitlements().get(kENTITLEMENT_SkySafariPremium);
                        // Only an active premium entitlement leads to the closing dialogs;
                        // otherwise the fragment stays open with the spinner hidden.
                        if (premium != null && premium.isActive()) {
                            // Unlock made; dismiss the fragment
                            dismissFragmentWithSuccessfulPurchase();
                        }
                    }

                    @Override
                    public void onError(PurchasesError purchasesError, boolean b) {
                        SkySafariActivity.currentInstance.showActivity(false);
                    }
                });
            }

            // A login failure returns silently, without starting a purchase or showing any
            // indicator.
            @Override
            public void onError(PurchasesError purchasesError) {
                //nop
            }
        });
    }

    /**
     * Picks a follow-up by the current user's state, checked in order: verified, anonymous,
     * opaque, signed up. Verified and anonymous users get a simple unlocked alert that pops this
     * fragment. Opaque users are offered account sign-up. Signed-up users are offered a resend of
     * the verification email or an email change. A user matching none of these sees nothing.
     */
    private void dismissFragmentWithSuccessfulPurchase() {
        if (SCParseUser.currentUser().isVerified()) {
            Utility.showAlert(getContext(),
                    getString(R.string.subscription_premiumunlockedtitle),
                    getString(R.string.subscription_premiumunlockedmessage),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonFragment.popFragment();
                        }
                    });

        } else if (SCParseUser.currentUser().isAnonymous()) {
            Utility.showAlert(getContext(),
                    getString(R.string.subscription_premiumunlockedtitle),
                    getString(R.string.subscription_premiumunlockedmessage),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonFragment.popFragment();
                        }
                    });

        } else if (SCParseUser.currentUser().isOpaque()) {
            // On confirm, the stack is popped to the root before the account fragment is added, so
            // this fragment does not remain underneath it.
            Utility.showAlertOKCancel(getContext(),
                    getString(R.string.subscription_premiumunlockedtitle),
                    getString(R.string.subscription_accountsignuprequired),
                    getString(R.string.subscription_signupnow),
                    getString(R.string.subscription_signuplater),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // popToFragmentNamed(null) is used here, before the add, to clear
                                // the stack.
                                CommonFragment.popToFragmentNamed(null);
                                CommonFragment.addFragment(new LiveSkyAccountFragment(), R.id.mainContentView);
                            }
                        }
                    });

        } else if (SCParseUser.currentUser().isSignedUp()) {
            // Three buttons: positive resends verification, neutral opens the account screen to
            // change the email, and negative does nothing.
            Utility.showAlertOKCancelNeutral(getContext(),
                    getString(R.string.subscription_premiumunlockedtitle),
                    getString(R.string.subscription_accountverificationrequired),
                    getString(R.string.subscription_resendverificationemail),
                    getString(R.string.subscription_signuplater),
                    getString(R.string.subscription_changeemail),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The stack is popped only once the resend completes, whether or
                                // not it failed, because the ParseException is ignored.
                                SCParseUser.currentUser().resendVerificationEmail(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        CommonFragment.popToFragmentNamed(null);
                                    }
                                });
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // The same pop-then-add order as the opaque branch, so the account
                                // screen opens from the root.
                                CommonFragment.popToFragmentNamed(null);
                                CommonFragment.addFragment(new LiveSkyAccountFragment(), R.id.mainContentView);
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the description page inside this WebView except for see-more links.
     */
    private class MyWebViewClient extends SSWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Loading url: " + url);
            // Any URL containing see-more opens in a new WebViewFragment, and returning true stops
            // this WebView from loading it. All other URLs return false and load in place.
            if (url.contains("see-more")) {
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.url = url;
                CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
                return (true);
            }
            return (false);
        }

        /**
         * Load errors are ignored, so a failed description page leaves the WebView blank on black.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // NOP
        }
    }
}
