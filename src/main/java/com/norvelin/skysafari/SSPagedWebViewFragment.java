/*
 * Fragment that shows a WebView and loads either a localized URL or an HTML string supplied by the
 * caller. After each page finishes it reloads the first video element through injected JavaScript.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SSPagedWebViewFragment extends CommonFragment {

    private WebView webView;

    /**
     * Set by the caller before the view is created. When both are set, url wins and html is not
     * loaded.
     */
    String url;
    String html;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.web_view, container, false);

        webView = (WebView) mainView.findViewById(R.id.webView_webView);
        // The view returned to the fragment is a new WebView built from the inflater's context,
        // which becomes both webView and mainView.
        mainView = webView = new WebView(inflater.getContext());
        webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));
        webView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load this runs a script that calls load() on the first <video>
                // element, if there is one.
                view.loadUrl("javascript:(function() { " +
                        "var v = document.getElementsByTagName('video')[0];" +
                        " if (v) {v.load();} " +
                        "})()");
            }
        });
        webView.setWebChromeClient(new FullscreenableChromeClient(getActivity()));
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAllowFileAccess(true);

        if (url != null) {
            // The localized URL is written back into the url field before loading.
            url = Utility.localizedUrl(url);
            webView.loadUrl(url);
        }
        else if (html != null) {
            // Relative links in the HTML resolve against the Help directory given as the base URL.
            webView.loadDataWithBaseURL("file:///skysafaridata/Help/", html, "text/html", "utf-8", "base://base");
        }
        return mainView;
    }

}
