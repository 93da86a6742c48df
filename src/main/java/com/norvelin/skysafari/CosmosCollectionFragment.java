/*
 * Shows the purchase screen for a single store product. When the view is created it pulls that
 * product's price out of the available SKU JSON strings, points its three buttons at onClick, and
 * calls refresh, which sets the button text, the installed label and restore-button visibility
 * from the purchase state. currentInstance holds the fragment from onCreateView until onDestroy so
 * that outside code can reach it, for example to call purchaseCompleted.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norvelin.skysafari.gpbl.GPBLManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CosmosCollectionFragment extends CustomTitleFragment implements View.OnClickListener {
  static CosmosCollectionFragment currentInstance;

  private Button learnMoreBtn;
  private Button purchaseBtn;
  private Button restorePurchasesBtn;

  private ArrayList<JSONObject> entries;
  private String price;

  public CosmosCollectionFragment() {
  }

  @Override
  public void onClick(View v) {
    if (v == restorePurchasesBtn) {
      GPBLManager.retrievePurchasedItems();
    } else if (v == learnMoreBtn) {
      addFragment(new CosmosLearnMoreFragment(), containerResourceID);
    } else if (v == purchaseBtn) {
      GPBLManager.startGPBLFlow(getActivity(), Constants.kCosmosCollectionLiteProductID);
    }
  }

  @Override
  public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle savedInstanceState) {
    currentInstance = this;
    mainView = lf.inflate(R.layout.cosmos_collection, vg, false);
    entries = new ArrayList<>();
    // Each SKU is a JSON string, and only entries whose productId matches set price, a later match
    // overwriting an earlier one. Malformed entries are printed and skipped, and if nothing
    // matches, price stays null and refresh shows the unavailable text.
    for (String item : GPBLManager.getAvailableSKUs()) {
      try {
        JSONObject obj = new JSONObject(item);
        if (obj.getString("productId").equals(Constants.kCosmosCollectionLiteProductID)) {
          price = obj.getString("price");
        }
      } catch(JSONException e) {
        e.printStackTrace();
      }
    }

    learnMoreBtn = (Button)mainView.findViewById(R.id.store_learnMoreBtn);
    purchaseBtn = (Button)mainView.findViewById(R.id.store_purchaseBtn);
    restorePurchasesBtn = (Button)mainView.findViewById(R.id.store_restorePurchasesBtn);

    learnMoreBtn.setOnClickListener(this);
    purchaseBtn.setOnClickListener(this);
    restorePurchasesBtn.setOnClickListener(this);

    // refresh uses the price found above and reads mainView and the buttons, so it has to run
    // after the lookups and listener setup; queryItems is only started afterwards.
    refresh();
    GPBLManager.queryItems();

    if (GPBLManager.isGPBLPurchased(Constants.kCosmosCollectionLiteProductID))
    {
      restorePurchasesBtn.setVisibility(View.GONE);
    }

    return mainView;
  }

  @Override
  public void onDestroy()
  {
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
   * Refreshes this screen first, then has the activity update its own UI, then shows the alert.
   * getString and getActivity need the fragment to still be attached.
   */
  public void purchaseCompleted() {
    refresh();
    SkySafariActivity.currentInstance.updateUIAfterPurchase();
    String title = getString(R.string.store_purchaseCompleted);
    String message = getString(R.string.store_cosmosPurchaseCompletedMsg);
    Utility.showAlert(getActivity(), title, message, null);
  }

  private void refresh() {
    boolean isPurchased = GPBLManager.isGPBLPurchased(Constants.kCosmosCollectionLiteProductID);
    if (!isPurchased) {
      if (price != null) {
        purchaseBtn.setText(String.format(getString(R.string.store_purchaseFor), price));
      } else {
        purchaseBtn.setText(R.string.store_unavailable);
        purchaseBtn.setEnabled(false);
      }
    } else {
      purchaseBtn.setText(R.string.store_purchased);
    }
    purchaseBtn.setEnabled(!isPurchased);

    ((TextView)mainView.findViewById(R.id.store_installedLabel)).setText(isPurchased ? R.string.store_installed : R.string.store_not_installed);

    restorePurchasesBtn.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
  }
}
