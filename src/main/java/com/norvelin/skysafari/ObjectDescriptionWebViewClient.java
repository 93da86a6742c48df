/*
 * Intercepts links to .jpg and .png images inside the bundled data area and opens them in an image
 * view fragment. On a tablet it first looks for an image with the same name in the iPad image
 * folder. If the asset is missing it shows an alert, and it leaves every other link to the web
 * view.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;

public class ObjectDescriptionWebViewClient extends SSWebViewClient
{
    private Activity activity;

    public ObjectDescriptionWebViewClient(Activity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Returning true consumes the navigation, whether an image is shown or an alert appears.
     * Returning false lets the web view load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // special rule: if the url ends in .png or .jpg then open the image
        if (url.endsWith(".jpg") || url.endsWith(".png"))
        {
            // if the url is not in the skysafari data area then ignore it
            if (!url.contains("file:///skysafaridata/"))
                return false;

            // find the zip filename
            String filename = Utility.stripZip_Asset(url);
            if (SkySafariActivity.isRunningOnTablet(activity))
            {
                // look for the iPad version first
                String tabletFilename = filename.replace("/SkyInfo/images/", "/SkyInfo/images-iPad/");
                // The descriptor is opened only to test whether the tablet image exists; it is
                // closed straight away and only its null state is used.
                AssetFileDescriptor fd = Utility.getAssetFileDescriptor(Utility.urlDecode(tabletFilename));
                closeQuietly(fd);
                if (fd != null)
                    filename = tabletFilename;
            }

            // The lookup uses the URL-decoded path, while the fragment below receives the path in
            // its undecoded form.
            AssetFileDescriptor fd = Utility.getAssetFileDescriptor(Utility.urlDecode(filename));
            closeQuietly(fd);
            if (fd == null)
            {
                Utility.showAlert(activity,
                        activity.getString(R.string.objdesc_imageunavailable),
                        activity.getString(R.string.objdesc_imageunavailabledesc),
                        null);

                return true;
            }

            ImageViewFragment fragment = new ImageViewFragment();
            fragment.uri = Uri.parse(filename);
            CommonFragment.addFragment(fragment, R.id.mainContentView);

            return true;
        }
        else
            return false;
    }

    private static void closeQuietly(AssetFileDescriptor fd)
    {
        if (fd == null)
            return;
        try
        {
            fd.close();
        }
        catch (IOException e)
        {
        }
    }
}
