/*
 * Intercepts WebView requests whose URL carries the data path prefix, cuts out the path between
 * that prefix and any query or fragment, and streams the matching zip entry with a MIME type
 * chosen by file extension. The request-object overload delegates to the string overload, so both
 * entry points share one lookup. Unmatched URLs, and paths with no zip entry, fall back to the
 * default WebViewClient handling.
 */
package com.norvelin.skysafari;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

/**
 * Serves requests for file:///skysafaridata/ paths from the app's zipped resources,
 * so that relative resources (stylesheets, scripts, images) in those pages can be loaded.
 */
public class SSWebViewClient extends WebViewClient {
    public SSWebViewClient() {
        System.out.println("Create SSWebViewClient");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Converts the request to its URL string so the string overload does all the work.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.contains("file:///skysafaridata/")) {
            if (url.contains("?") && url.indexOf("file:///skysafaridata/") > url.indexOf('?'))
                return super.shouldInterceptRequest(view, url);  // the path is an embedded query argument, not a file.
            // Decoding happens before the offsets are found, so the indexes below refer to the
            // decoded text.
            url = Utility.urlDecode(url);
            int start = url.indexOf("file:///skysafaridata/") + "file:///skysafaridata/".length();
            int end1 = url.indexOf("?");
            if (end1 < 0) end1 = url.length();
            int end2 = url.indexOf("#");
            if (end2 < 0) end2 = url.length();
            int end = Math.min(end1, end2);
            url = url.substring(start, end);
            // A null stream means no zip entry has that path; the request then falls through to
            // the default handling at the end.
            InputStream is = Utility.inputStreamForZipResource(url);
            if (is != null) {
                // The extension checks are case-sensitive, so a name ending in .PNG lands in the
                // final branch.
                if (url.endsWith(".html") || url.endsWith(".htm")) {
                    return new WebResourceResponse("text/html", "UTF-8", is);
                } else if (url.endsWith(".css")) {
                    return new WebResourceResponse("text/css", "UTF-8", is);
                } else if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    return new WebResourceResponse("image/jpeg", "UTF-8", is);
                } else if (url.endsWith(".png")) {
                    return new WebResourceResponse("image/png", "UTF-8", is);
                } else if (url.endsWith(".js")) {
                    return new WebResourceResponse("application/x-javascript", "UTF-8", is);
                } else {
                    return new WebResourceResponse("text/html", "UTF-8", is);  // other file types are served as HTML.
                }
            } else {
                System.out.println("couldn't find file for " + url);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
}
