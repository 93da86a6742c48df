/*
 * Shows a list of web links; tapping one opens that page in an in-app web view. onCreateView
 * starts with an empty entriesList, attaches HelpListAdapter and starts AsyncLinksLoader. The
 * loader's background step calls loadLinks, which fills entriesList either from a fixed table or
 * from a text file fetched over HTTP. When loading ends, onPostExecute redraws the list, and the
 * adapter, which reads entriesList directly, shows the new rows. onItemClick indexes the same
 * array by row position.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class LinksListFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Address of the links file, set by loadLinks only in the download branch.
	 */
	String urlStr;
	
	ListView mainList;
	
	ListAdapter adapter;
	
	/**
	 * Rows shown by the list; loadLinks replaces the whole array rather than editing it, and it is
	 * non-null from onCreateView on.
	 */
	ListEntry[] entriesList;
	
	/**
	 * Runs on the AsyncTask worker thread. It either fills entriesList with three fixed entries,
	 * whose first two URLs depend on whether the device language is German, or downloads and
	 * parses the links file for the current edition.
	 */
	private void loadLinks()
	{
		if (SkySafariApp.SKY_PORTAL)
		{
			ListEntry[] entries = new ListEntry[3];
			
			if (Locale.getDefault().getLanguage().equals("de"))
			{
				entries[0] = new ListEntry("Stellar Optics", ListEntry.ITEM_ENTRY, "https://www.stellar-optics-de.example/");
				entries[1] = new ListEntry("Stellar Optics Evolution Telescopes", ListEntry.ITEM_ENTRY, "https://www.stellar-optics-de.example/evolution");
			}
			else
			{
				entries[0] = new ListEntry("Stellar Optics", ListEntry.ITEM_ENTRY, "https://www.stellar-optics.example/");
				entries[1] = new ListEntry("Stellar Optics Evolution Telescopes", ListEntry.ITEM_ENTRY, "https://www.stellar-optics.example/telescopes/evolution");
			}
			
			entries[2] = new ListEntry("Astro Vendor - Planetarium", ListEntry.ITEM_ENTRY, "https://www.astro-vendor.example/");
			
			entriesList = entries;
		}
		else 
		{
			// Each product edition reads its own links file
			if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
				urlStr = "https://news.astro-vendor.example/help/astro4lite/ios/links.txt";
			else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STELLA_ACCESS)
				urlStr = "https://news.astro-vendor.example/help/astro4plus/ios/links.txt";
			else if (SkySafariApp.SKY_SAFARI_PRO)
				urlStr = "https://news.astro-vendor.example/help/astro4pro/ios/links.txt";
			else if (SkySafariApp.STAR_SEEK)
				urlStr = "https://news.astro-vendor.example/help/starseek/ios/links.txt";
			
			urlStr = Utility.convertToHTTPIfNeeded(urlStr);
			
			try 
			{
				// Redirects are enabled both process-wide and on this connection, so a links file
				// that has moved still loads.
				HttpURLConnection.setFollowRedirects(true);
	            URLConnection urlConn  = new URL(urlStr).openConnection ();
	            if (urlConn instanceof HttpURLConnection)
	            	((HttpURLConnection) urlConn).setInstanceFollowRedirects(true);
	            
	            InputStream is = urlConn.getInputStream();
				    
				String str;
				try
				{
					str = Utility.convertStreamToString(is);
				}
				finally
				{
					// Closing in finally releases the stream even when conversion throws; the
					// outer catch then still empties the list.
					is.close();
				}
				
				// The file holds pairs of lines: title, then URL
				String[] items = str.split("\n");
				int numEntries = items.length / 2;
				
				ListEntry[] entries = new ListEntry[numEntries];
				
				for (int i = 0; i < numEntries; ++i)
				{
					ListEntry entry = new ListEntry(items[2 * i], ListEntry.ITEM_ENTRY, items[2 * i + 1]);
					entries[i] = entry;
				}
				
				entriesList = entries;
			} 
			catch (Exception e) 
			{
				// Any exception in the download branch leaves an empty array, so the adapter shows
				// no rows instead of partial data.
				entriesList = new ListEntry[0];
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainView = inflater.inflate(R.layout.help_list, container, false);
		
		String title = getString(R.string.links_titlelinks);
		installCustomTitle(title);
		
		// Set before the loader starts, so the adapter has a non-null array to count while the
		// download runs.
		entriesList = new ListEntry[0];
		
		// The loader's onPostExecute runs on the main thread, which is busy until this method
		// returns, so mainList is assigned before it is used there.
		new AsyncLinksLoader().execute();
		
		mainList = (ListView) mainView.findViewById(R.id.helpList_mainList);
		
		mainList.setOnItemClickListener(this);
		
		adapter = new HelpListAdapter();
		
		mainList.setAdapter(adapter);
		
		Utility.removeOverscroll(mainList);
		
		mainList.setDivider(null);
		
		return mainView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
   	{
			// The row position indexes entriesList directly, matching getItemId, which returns the
			// position.
			ListEntry entry = entriesList[position];
			
			String url = entry.urlStr;
			
			WebViewFragment webViewFragment =  new WebViewFragment();
			webViewFragment.url = entry.urlStr;
			webViewFragment.title = entry.title;
			CommonFragment.addFragment(webViewFragment, R.id.mainContentView);
	}
	
	/**
	 * Moves the network load off the main thread; the Boolean result is always true.
	 */
	private class AsyncLinksLoader extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			loadLinks();
			
			return true;
		}
		
        protected void onPostExecute(Boolean result) 
        {
			// Redraws the visible rows so that getCount and getView re-read the new entriesList.
			mainList.invalidateViews();
        }
	}
	
	/**
	 * Reads entriesList on every call instead of keeping its own copy, and keeps no data set
	 * observers, so new data appears only when the list view is redrawn.
	 */
	private class HelpListAdapter implements ListAdapter
	{
		public int getCount() 
		{
			return entriesList.length;
		}

		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public int getItemViewType(int position) 
		{
			return -1;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView; section entries get the
		 * heading layout and all other types the plain row layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View result = null;
			
			ListEntry entry = entriesList[position];
			
			LayoutInflater inflater =  getActivity().getLayoutInflater();
			if (entry.type == ListEntry.SECTION_ENTRY)
			{
				result = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView mainText = (TextView) result.findViewById(R.id.listSection_mainText);
				mainText.setText(entriesList[position].title);

				// FOR_CHROME builds enlarge the text by 1.3 times, e.g. 20 px becomes 26 px.
				if (SkySafariApp.FOR_CHROME)
				{
					float textSize = mainText.getTextSize();
					mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.3f * textSize);
				}
			}
			else
			{
				result = inflater.inflate(R.layout.simple_row, null, true);
				
				TextView mainText = (TextView) result.findViewById(R.id.simpleDisclosureRow_mainText);
				mainText.setText(entriesList[position].title);
				
				if (SkySafariApp.FOR_CHROME)
				{
					float textSize = mainText.getTextSize();
					mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.3f * textSize);
				}
			}
			
			return result;
		}

		public int getViewTypeCount() 
		{
			return 1;
		}

		public boolean hasStableIds() 
		{
			return false;
		}

		public boolean isEmpty() 
		{
			return false;
		}

		public void registerDataSetObserver(DataSetObserver observer) 
		{
		
		}

		public void unregisterDataSetObserver(DataSetObserver observer) 
		{

		}

		public boolean areAllItemsEnabled() 
		{
			return true;
		}

		/**
		 * Section headings can't be clicked; every other row can.
		 */
		public boolean isEnabled(int position) 
		{
			if (entriesList[position].type == ListEntry.SECTION_ENTRY)
				return false;
			
			return true;
		}
	}
}
