/*
 * Shows a store list built from the JSON strings that GPBLManager.getAvailableSKUs() returns, with
 * a title, description, icon and one action button per product whose label follows its purchase
 * and download state. Every click comes through onClick: the restore button re-queries purchases,
 * tagged toggle buttons switch an extension database on or off through a default SharedPreferences
 * flag, and purchase buttons start a purchase flow, a StoreDataDownloader run or the Apollo
 * missions screen. buttonHashMap, filled while rows are built, links each purchase button back to
 * its product id. purchaseCompleted depends on purchasingProductId having been set when the flow
 * started, and the list is reloaded after purchases, downloads and on resume so labels stay
 * current.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelin.skysafari.gpbl.GPBLManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends CustomTitleFragment 
	implements AdapterView.OnItemClickListener, View.OnClickListener, StoreDownloadListener
{
	/**
	 * Appended to a product id to form the preference key whose true value marks that extension as
	 * switched off, e.g. "com.norvelin.skysafari7pro.pgc_extension" becomes
	 * "com.norvelin.skysafari7pro.pgc_extension_inactive".
	 */
	static String INACTIVE_SUFFIX = "_inactive";
	private SSProgressDialog progressDialog;
	private ArrayList<JSONObject> entries;
	private ListView mainList;
	private BaseAdapter listAdapter;
	private Button restorePurchasesBtn;
	/**
	 * Points at the fragment from onCreateView until onDestroy clears it.
	 */
	static StoreFragment currentInstance;
	/**
	 * Filled by getView with each purchase button and its product id, because onClick receives
	 * only the button and needs the id to decide what to do.
	 */
	private HashMap<Button,String> buttonHashMap;
	/**
	 * Set just before startGPBLFlow so purchaseCompleted knows which product to check for a data
	 * download.
	 */
	private String purchasingProductId;
	private class StoreListAdapter extends BaseAdapter
	{
		public StoreListAdapter(){
			
		}
		
		@Override
		public int getCount() {
			return entries.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not offer rows for reuse;
			// getView ignores convertView and inflates a new row each call.
			return -1;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			JSONObject obj = entries.get(position);
			Activity act = getActivity();
			LayoutInflater inflater = act.getLayoutInflater();
			View row = inflater.inflate(R.layout.store_row, null,true);
	
			try
			{
				String prodId = obj.getString("productId");
				String title = obj.getString("title");
				String description = obj.getString("description");
				String price = obj.getString("price");
				// Free products show a localized free label in place of the store price.
				if(GPBLManager.isGPBLFree(prodId))
					price = getString(R.string.store_price_free);
				// This strips the package suffix from the title, e.g. "Galaxies
				// (com.norvelin.x)" becomes "Galaxies ".
				int pivot = title.indexOf("(com.norvelin.");
				if(pivot >= 0)
					title = title.substring(0, pivot);
					
				TextView titleView = (TextView) row.findViewById(R.id.storeRow_titleView);
				TextView descriptionView = (TextView) row.findViewById(R.id.storeRow_descriptionView);
				ImageView imageView = (ImageView) row.findViewById(R.id.storeRow_imageView);
				Button btn = (Button) row.findViewById(R.id.storeRow_purchaseBtn);
				btn.setOnClickListener(StoreFragment.this);
				buttonHashMap.put(btn, prodId);
				
				// Only these two extension products get the active/inactive toggle; its tag
				// carries the product id, which is how onClick tells it apart from the untagged
				// purchase button.
				if(prodId.equals("com.norvelin.skysafari7pro.ucac5_extension") ||
						prodId.equals("com.norvelin.skysafari7pro.pgc_extension")){
					Button activeBtn = (Button) row.findViewById(R.id.storeRow_activeBtn);
					activeBtn.setVisibility(View.VISIBLE);
					activeBtn.setOnClickListener(StoreFragment.this);
					activeBtn.setTag(prodId);
					
					String inactiveKey = prodId + INACTIVE_SUFFIX;
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
					boolean isInactive = prefs.getBoolean(inactiveKey, false);
					// A missing key reads as false, so an extension counts as active until it is
					// first switched off.
					activeBtn.setText(isInactive ? R.string.store_inactive : R.string.store_active);
					
					// The toggle can only be used once the extension data has been downloaded.
					activeBtn.setEnabled(GPBLManager.isGPBLDownloaded(prodId));
				}
				
				titleView.setText(title);
				descriptionView.setText(description);
				// Label choice: not purchased shows the price; purchased with a zero download size
				// shows purchased and is disabled; a pending download shows download; a downloaded
				// Apollo product shows view missions and stays enabled; any other downloaded
				// product shows installed and is disabled.
				if(GPBLManager.isGPBLPurchased(prodId))
				{
					if(GPBLManager.getDownloadSizeForSKU(prodId) != 0)
					{
						if(GPBLManager.isGPBLDownloaded(prodId))
						{
							if(GPBLManager.isApolloMissions(prodId))
							{
								btn.setText(StoreFragment.this.getText(R.string.store_viewMissions));
								btn.setEnabled(true);
							}
							else
							{
								btn.setText(StoreFragment.this.getText(R.string.store_installed));
								btn.setEnabled(false);
							}
						}
						else
							btn.setText(StoreFragment.this.getText(R.string.store_download));

					}
					else
					{
						btn.setText(StoreFragment.this.getText(R.string.store_purchased));
						btn.setEnabled(false);
					}
				}
				else
					btn.setText(price);
	
				// Zero means no match, leaving the layout's own image in place.
				int imageResId = 0;
				if(prodId.equals("com.norvelin.skysafari7pro.ucac5_extension"))
				{
					imageResId = R.drawable.store_gaia_stars_icon;
				}
				else if(prodId.equals("com.norvelin.skysafari7pro.pgc_extension"))
				{
					imageResId = R.drawable.store_galaxies_icon;
				}

				else if(GPBLManager.isApolloMissions(prodId))
				{
					imageResId = R.drawable.store_apollo_icon;
				}

				else if(prodId.equals("com.norvelin.skysafari5.cosmosbundle"))
				{
					imageResId = R.drawable.store_galaxies_icon;
				}
				if(imageResId > 0)
					imageView.setImageDrawable(StoreFragment.this.getActivity().getResources().getDrawable(imageResId));
			}
			catch (JSONException e) 
			{
				// A row missing any of the four keys is still returned, with only the fields set
				// before the failure.
				e.printStackTrace();
			}

			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}


		/**
		 * Observers are never stored, so notifyDataSetChanged reaches no one; refreshes go through
		 * Utility.reloadListView.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onClick(View v) 
	{
		if(v == restorePurchasesBtn)
		{
			GPBLManager.retrievePurchasedItems();
			return;
		}
		
		// Tagged buttons toggle whether an extension database is in use
		Object tag = v.getTag();
		if(tag != null && tag instanceof String){
			Button btn = (Button) v;
			String prodId = (String)tag;
			
			String inactiveKey = prodId + INACTIVE_SUFFIX;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
			// The new inactive value is the opposite of the stored one, so "active" being true
			// means the extension was active and is now being switched off; with no key stored,
			// true is written and the data file closes.
			boolean active = !prefs.getBoolean(inactiveKey, false);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(inactiveKey, active);
			editor.commit();
			
			if(active){
				btn.setText(R.string.store_inactive);
				
				// The selected object is reset to a fresh SkyObjectID before the extension file is
				// closed.
				SkyObjectID noObj = new SkyObjectID();
				SkyObjectID.setSunSkyObjectID(noObj);
				SkyChart.setSelectedObject(noObj);
				
				if (prodId.equals("com.norvelin.skysafari7pro.ucac5_extension"))
					SkyDatabase.closeSkyDataFile(8);
				else if (prodId.equals("com.norvelin.skysafari7pro.pgc_extension"))
					SkyDatabase.closeSkyDataFile(9);
			}
			else{
				btn.setText(R.string.store_active);			

				// Switching back on reopens the extensions through the activity after the flag has
				// been committed.
				SkySafariActivity.currentInstance.readExtensionDatabases();
			}
			
			return;
		}
		
		Button btn = (Button) v;
		String prodId = buttonHashMap.get(btn);
		boolean purchased = GPBLManager.isGPBLPurchased(prodId);
		boolean free = GPBLManager.isGPBLFree(prodId);

		// Example: a free, unpurchased product with a nonzero download size that is not yet
		// downloaded skips buying and goes straight to download; a purchased, downloaded
		// non-Apollo product matches no branch and does nothing.
		boolean mustBuy = !purchased && !free;
		boolean mustDownload = !mustBuy && GPBLManager.getDownloadSizeForSKU(prodId) != 0 && !GPBLManager.isGPBLDownloaded(prodId);
		
		if(mustBuy)
		{
			purchasingProductId = prodId;
			GPBLManager.startGPBLFlow(SkySafariActivity.currentInstance, prodId);
		}
		else if(mustDownload)
		{
			// The download runs through execute, and listener routes its completion to
			// downloadFinished, which refreshes the row labels.
			StoreDataDownloader stDataDownloader = new StoreDataDownloader();
			stDataDownloader.listener = this;
			stDataDownloader.productId = prodId;
			stDataDownloader.execute();	
		}
		else if(GPBLManager.isApolloMissions(prodId))
		{
			SkySafariActivity.currentInstance.showApolloMissions();
		}
	}

	@Override
	public void downloadFinished() 
	{
		Utility.reloadListView(mainList,listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		currentInstance = this;
		mainView = inflater.inflate(R.layout.store,	container, false);
		installCustomTitle(getString(R.string.store_title));
		
		// Rebuilt with each new view, so a recreated view starts with an empty button map.
		buttonHashMap  = new HashMap<Button,String>();
		
		entries = new ArrayList<JSONObject>();
		// Strings that fail to parse are skipped, so entries can hold fewer products than the SKU
		// list.
		for(String s : GPBLManager.getAvailableSKUs())
		{
			JSONObject obj;
			try {
				obj = new JSONObject(s);
				entries.add(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		mainList = (ListView) mainView.findViewById(R.id.store_mainList);
		mainList.setOnItemClickListener(this);
		
		listAdapter = new StoreListAdapter();
		mainList.setAdapter((StoreListAdapter)listAdapter);
		
		Utility.removeOverscroll(mainList);
		mainList.setDivider(null);

		restorePurchasesBtn = (Button) mainView.findViewById(R.id.store_restorePurchasesBtn);
		restorePurchasesBtn.setOnClickListener(this);
		
		return mainView;
	}



	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		currentInstance = null;
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Reloads so that purchases or downloads finished while paused show in the labels.
		Utility.reloadListView(mainList,listAdapter);
	}
	
	public void purchaseCompleted()
	{
		Utility.reloadListView(mainList,listAdapter);
		// A zero size means the product has no data to fetch, so no dialog is shown.
		long archiveSize = GPBLManager.getDownloadSizeForSKU(purchasingProductId); 
		if(archiveSize > 0)
		{
			final String appName = SkySafariApp.appName();
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						StoreDataDownloader stDataDownloader = new StoreDataDownloader();
						stDataDownloader.listener = StoreFragment.this;
						stDataDownloader.productId = purchasingProductId;
						stDataDownloader.execute();
					}
				}
			};

			// Integer division turns bytes into whole MiB, truncating: 5,000,000 bytes gives 4.
			long archiveSize_rounded= archiveSize / 1048576;
			
			// Both message resources are joined before formatting, so their placeholders take
			// appName, the size and appName in that order.
			String msg = String.format(getString(R.string.generic_app_downloadadditonaldatafiles) + getString(R.string.generic_app_keepactivewhiledownloading), appName, archiveSize_rounded, appName);
	    	
	    	SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());
			builder.setTitle(R.string.generic_app_downloadneeded);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.generic_app_downloadnow, listener);
			// Download later shares the listener, which acts only on the positive button, so this
			// choice just closes the dialog.
			builder.setNeutralButton(R.string.store_downloadLater, listener);
			builder.show();	
		}
	}
	
	@Override
	public Fragment getFragment() 
	{
		return this;
	}
}
