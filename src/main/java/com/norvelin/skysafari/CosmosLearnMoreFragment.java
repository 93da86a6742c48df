package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvelin.skysafari.gpbl.GPBLManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Learn more" page of the Cosmos Collection: the bundle's title and description as the store
 * lists them. Until the store has listed the bundle, it says the bundle is unavailable.
 */
public class CosmosLearnMoreFragment extends CustomTitleFragment {

  @Override
  public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle savedInstanceState) {
    mainView = lf.inflate(R.layout.cosmos_learn_more, vg, false);
    installCustomTitle(getString(R.string.settings_opt_cosmosCollection));

    TextView titleLabel = (TextView)mainView.findViewById(R.id.cosmosLearnMore_title);
    TextView descriptionLabel = (TextView)mainView.findViewById(R.id.cosmosLearnMore_description);
    descriptionLabel.setText(R.string.store_unavailable);
    // The same store listing CosmosCollectionFragment reads its price from.
    for (String item : GPBLManager.getAvailableSKUs()) {
      try {
        JSONObject obj = new JSONObject(item);
        if (obj.getString("productId").equals(Constants.kCosmosCollectionLiteProductID)) {
          titleLabel.setText(obj.optString("title"));
          descriptionLabel.setText(obj.optString("description"));
        }
      } catch(JSONException e) {
        e.printStackTrace();
      }
    }

    return mainView;
  }
}
