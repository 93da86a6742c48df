/*
 * Builds and shows a two-action bottom sheet whose text comes from string resources, using
 * SkySafariActivity.currentInstance as the context, so that instance must exist when this is
 * called. The first action opens the subscriptions screen, and the second stores a preference
 * flag. The sheet is tagged "PremiumBottomSheet" when shown.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilityPremium {

    public static void createFeatureArticleBottomSheet() {
        Context mainActivity = SkySafariActivity.currentInstance;
        SkySafariBottomSheet bottomSheet = new SkySafariBottomSheet();
        bottomSheet.setTitleText(mainActivity.getString(R.string.tonight_bottom_sheet_title))
                .setSubtitleText(mainActivity.getString(R.string.tonight_bottom_sheet_subtitle))
                .setFirstActionText(mainActivity.getString(R.string.tonight_bottom_sheet_info))
                .setSecondActionText(mainActivity.getString(R.string.tonight_bottom_sheet_hide))
                .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                    @Override
                    public void onFirstActionListener() {
                        // Opens SubscriptionsFragment inside mainContentView.
                        CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
                    }

                    @Override
                    public void onSecondActionListener() {
                        SharedPreferences preferences =
                                PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Sets this key in the default shared preferences, and commit() writes it
                        // synchronously before returning. Nothing here ever sets the flag back to
                        // false.
                        editor.putBoolean("HidePremiumFeaturesIfNoSubscription",true);
                        editor.commit();
                    }

                    // Dismissing the sheet without choosing an action leaves the preference
                    // unchanged.
                    @Override
                    public void onCancelActionListener() {
                    }
                },"PremiumBottomSheet");
    }
}
