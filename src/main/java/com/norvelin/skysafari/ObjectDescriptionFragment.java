/*
 * Shows an object's description page in a web view with JavaScript and file access enabled. The
 * caller must set descriptionURL before the view is created. Image links are handled by
 * ObjectDescriptionWebViewClient.
 */
package com.norvelin.skysafari;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ObjectDescriptionFragment extends CustomTitleFragment
{
    /**
     * Set by the caller before onCreateView, which localizes it and loads it.
     */
    String descriptionURL;

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.object_description, root, false);

        installCustomTitle(getString(R.string.objectdescription_title));

        // create a webView with custom rules
        webView = mainView.findViewById(R.id.objectDescription_webView);
        webView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()));
        webView.setBackgroundColor(Color.BLACK);

        // enable javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        // The page is loaded once, when the view is created.
        webView.loadUrl(Utility.localizedUrl(descriptionURL));
        return mainView;
    }
}
