/*
 * Shows a sky object's survey image in a pinch-zoomable view, downloading it once and keeping it
 * in a cache directory. onCreateView resolves the object's name from skyObjectID, which must
 * already be set, and then posts showDSSImage so it runs after the view is attached. showDSSImage
 * asks getInfoForDSSDownload for the field size, request URL and cache path. It prefers any cached
 * file already named for the object, and otherwise starts a FileDownloader whose completion
 * decodes the file into the image view. The download button reruns the same path.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.util.Locale;

/**
 * Used to display Digitized Sky Surveys (DSS) image of a deep sky object in 'zoomable' (pinch zoom) view.
 *
 */
public class DSSViewerFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Name of the subdirectory of the app's cache directory that holds downloaded images;
     * showDSSImage searches paths for the same literal text to find that directory.
     */
    public static final String DSS_CACHE_NAME = "dssCache";

    String objectName;
    SkyObjectID skyObjectID;
    private TouchImageView imageView;
    private TextView fovLabel;
    private Button downloadBtn;

    /**
     * Fills downloadInfo's image size, URL and cache path from the object's current position and
     * catalog size. It returns false, leaving those fields unset, when the object is not found or
     * its type lies outside the single-star to deep-sky range. The caller must set downloadInfo's
     * display size and object name first.
     */
    public static boolean getInfoForDSSDownload(SkyObjectID skyObjectID, DSS_DownloadInfo downloadInfo) {
        SkyObject obj = SkyDatabase.getSkyObject(skyObjectID);
        if (obj == null)
            return false;
        char type = obj.getType(obj.cSkyObjectPtr);
        if (type < SkyObject.TYPE_SINGLE_STAR || type >= SkyObject.TYPE_NON_DEEP_SKY)
            return false;
        MutableDouble xx = new MutableDouble();
        MutableDouble yy = new MutableDouble();
        MutableDouble zz = new MutableDouble();
        MutableDouble ra = new MutableDouble();
        MutableDouble dec = new MutableDouble();
        // Runs before getDirection, which reads the object's direction vector; RA and Dec then
        // come from converting that vector to spherical angles in radians, then to degrees.
        SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);

        obj.getDirection(obj.cSkyObjectPtr, xx, yy, zz);
        AstroLib.AAXYZToSpherical(xx.value, yy.value, zz.value, ra, dec, null);
        double convRA = AstroLib.RAD_TO_DEG(ra.value);
        double convDec = AstroLib.RAD_TO_DEG(dec.value);
        // Objects without deep-sky data get a default of 15 by 15 arc minutes.
        int width = 15;
        int height = 15;

        DeepSky deepSky = SkyObject.GetDeepSkyPtr(obj.cSkyObjectPtr);
        if (deepSky != null) {
            // sizes come in arc seconds; convert to arc minutes
            width = deepSky.getSize1(deepSky.cSkyObjectPtr) / 60;
            height = deepSky.getSize2(deepSky.cSkyObjectPtr) / 60;
        }


        // The field is twice the larger dimension, kept between 20 and 120 arc minutes: a 10 arc
        // minute object gives 20, a 3 arc minute one is raised to 20, and a 90 arc minute one is
        // cut to 120.
        float arcMinDimension = 2 * Math.max(width, height);
        if (arcMinDimension > 120) {
            arcMinDimension = 120;
        } else if (arcMinDimension < 20) {
            arcMinDimension = 20;
        }

        float widthFloat;
        float heightFloat;
        // The shorter display side gets the field size and the longer side is stretched by the
        // display's aspect ratio; a 1080 by 1920 portrait view with a 20 arc minute field gives 20
        // wide by about 35.6 high.
        if (downloadInfo.displayWidth > downloadInfo.displayHeight) {
            widthFloat = downloadInfo.displayWidth * arcMinDimension / downloadInfo.displayHeight;
            heightFloat = arcMinDimension;
        } else {
            widthFloat = arcMinDimension;
            heightFloat = downloadInfo.displayHeight * arcMinDimension / downloadInfo.displayWidth;
        }

        // Each side is then capped at 60 arc minutes, so a 120 arc minute field ends up 60 by 60
        // whatever the aspect ratio.
        widthFloat = Math.min(widthFloat, 60);
        heightFloat = Math.min(heightFloat, 60);

        // save the real width & height
        downloadInfo.imageWidth = widthFloat;
        downloadInfo.imageHeight = heightFloat;


        // http://archive.stsci.edu/cgi-bin/dss_search?e=J2000&c=none&h=30&w=30&f=GIF&r=104.73&d=+40.50&v=phase2_gsc1
        String urlStr = String.format(Locale.US, "https://archive.stsci.edu/cgi-bin/dss_search?e=J2000&c=none&h=%f&w=%f&f=GIF&r=%f&d=%f&v=phase2_gsc1", heightFloat, widthFloat, convRA, convDec);
        downloadInfo.downloadUrl = urlStr;

        // Sizes are rounded to whole numbers in the name, so 20 by 35.6 yields a name ending in
        // _20x36.gif; showDSSImage later parses this WIDTHxHEIGHT suffix to reuse cached files.
        String dssFileName = String.format("%s_%1.0fx%1.0f", downloadInfo.objectName, widthFloat, heightFloat);
        dssFileName = Utility.makeNameFileSystemSafe(dssFileName);
        dssFileName = dssFileName.replace(" ", "_");
        dssFileName = dssFileName + ".gif";
        // Needs SkySafariActivity.currentInstance to be set, since its cache directory is used.
        SkySafariActivity activity = SkySafariActivity.currentInstance;
        File cacheDir = activity.getCacheDir();
        File dssFileDir = new File(cacheDir, DSS_CACHE_NAME);
        // OK - this directory may already exist
        dssFileDir.mkdir();
        File dssFile = new File(dssFileDir, dssFileName);
        // Only the path is set here; the file may not exist yet.
        downloadInfo.imagePath = dssFile.getAbsolutePath();
        return true;
    }
    @Override
    public void onClick(View v) {
        // Reruns the cache check and, when no cached file exists, a new download.
        if (v == downloadBtn) {
            showDSSImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.dss_viewer, container, false);
        // skyObjectID is not assigned in this class and must be set before the view is created.
        objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);
        installCustomTitle(objectName);
        imageView = mainView.findViewById(R.id.dssViewer_imageView);
        fovLabel = mainView.findViewById(R.id.dssViewer_fovLabel);
        downloadBtn = mainView.findViewById(R.id.dssViewer_downloadBtn);
        downloadBtn.setOnClickListener(this);

        // Limits pinch zoom to four times the fitted size.
        imageView.setMaxZoom(4f);

        Runnable showImageRunnable = new Runnable() {
            @Override
            public void run() {
                showDSSImage();
            }
        };
        // Posting defers showDSSImage until the view has been attached, so the image view's width
        // and height used for the aspect ratio are normally already measured.
        mainView.post(showImageRunnable);

        return mainView;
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
    }

    /**
     * Fills the field-of-view label from a format resource, width then height, in arc minutes as
     * computed or as parsed from a cached name.
     */
    private void setFieldWidthHeight(float width, float height) {
        String fmt = getString(R.string.dssviewer_fieldformat);
        fmt = String.format(fmt, width, height);
        fovLabel.setText(fmt);
    }

    /**
     * One-shot task that downloads url into localFile behind an indeterminate, cancelable progress
     * dialog, then shows the decoded image.
     */
    private class FileDownloader extends AsyncTask<Void, Void, Boolean> {
        private File localFile;
        private ProgressDialog progressDialog;
        private String url;
        private boolean canceled;
        public FileDownloader(String url, File localFile) {
            this.url = url;
            this.localFile = localFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.dssviewfrag_downloadimage), true, true);
            Utility.colorizeDialog(progressDialog);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling only sets this flag; the background download still runs to its
                    // end, and onPostExecute then returns before touching the view.
                    canceled = true;
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Download the image into the local file
            Log.i("DSSViewerFragment", "Downloading from: " + url);
            // Runs off the main thread; the result is whatever Utility.downloadURL reports.
            boolean success = Utility.downloadURL(url, localFile.getAbsolutePath(), null);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (canceled) return;

            if (progressDialog != null)
                progressDialog.dismiss();

            if (result) {
                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                // A file that does not decode leaves the view as it was and is only logged.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.i("DSSViewerFragment", "bitmap is null");
                }
            } else {
                // Failure shows a short toast and keeps any earlier image in the view.
                Toast.makeText(getActivity(), R.string.dssviewfrag_loadimagefailed, Toast.LENGTH_SHORT).show();
            }

            if (progressDialog != null)
                progressDialog.dismiss();

            // Runs after each finished download that was not cancelled, whether it succeeded or
            // not.
            Utility.flushDSSCache(true);
        }
    }

    /**
     * Builds the download info from the image view's current size and stops if the object has no
     * survey data. A cached image of the same object may then replace the computed path and size.
     * It updates the field label, then either shows the local file at once or downloads it first.
     */
    private void showDSSImage() {
        DSS_DownloadInfo downloadInfo = new DSS_DownloadInfo();
        downloadInfo.displayWidth = imageView.getWidth();
        downloadInfo.displayHeight = imageView.getHeight();
        downloadInfo.objectName = objectName;

        if (!getInfoForDSSDownload(skyObjectID, downloadInfo))
            return;


        // For each file in the cache directory,
        // if it belongs to this object, use that

        String dssImageName = Utility.makeNameFileSystemSafe(downloadInfo.objectName + "_");
        dssImageName = dssImageName.replace(" ", "_");
        String dssImagePath = downloadInfo.imagePath;
        // Cuts the computed path back to the cache directory itself.
        int i = dssImagePath.indexOf("dssCache");
        if (i != -1) {
            dssImagePath = dssImagePath.substring(0, i+"dssCache".length());
            File dssCacheFile = new File(dssImagePath);
            String[] fileNames = dssCacheFile.list();

            for (String imageName : fileNames) {
                if (imageName.startsWith(dssImageName)) {
                    String removeFileName = Utility.removeExtention(imageName);
                    // With the extension and prefix removed, a name like PREFIX40x60.gif leaves
                    // 40x60, which splits into width 40 and height 60.
                    removeFileName = removeFileName.replace(dssImageName, "");

                    String sizes[] = removeFileName.split("x");
                    // The first name that splits into exactly two whole numbers wins. It replaces
                    // the computed path and size.
                    if (sizes.length == 2) {
                        int width;
                        int height;
                        try {
                            width = Integer.parseInt(sizes[0]);
                            height = Integer.parseInt(sizes[1]);
                        } catch (NumberFormatException e) {
                            // A suffix such as abcx12 fails to parse, and the search moves on to
                            // the next name.
                            continue;
                        }
                        downloadInfo.imagePath = dssImagePath + File.separator + imageName;
                        downloadInfo.imageWidth = width;
                        downloadInfo.imageHeight = height;
                        break;
                    }
                }
            }

        }

        // Shows the cached file's size when one matched, otherwise the computed one.
        setFieldWidthHeight(downloadInfo.imageWidth, downloadInfo.imageHeight);

        // The local filepath must be figured out here (from the filename, object name, and FOV)
        File localFile = new File(downloadInfo.imagePath);

        // Decoding here runs on the main thread; a file that will not decode leaves the view
        // unchanged and is not downloaded again.
        if (localFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }

        // An AsyncTask instance runs only once, so each call creates a new task.
        FileDownloader downloader = new FileDownloader(downloadInfo.downloadUrl, localFile);
        downloader.execute();
    }
}
