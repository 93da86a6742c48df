package com.norvelin.skysafari;

import android.os.AsyncTask;

import java.io.File;
import java.text.NumberFormat;

// The class provides methods to run in the background to place a new
// orbital elements file in the device on-disk location where SkyChart
// looks for it
public class ElementsDownloader extends AsyncTask<Void, Void, Boolean>
{
    // Set to true while we are downloading
    // so our other update threads know we're busy
    static public boolean updatingOrbitData = false;

    // Filename for user-defined satellites
    private static String USER_DEFINED_SATS_FILENAME = "User Defined Satellites.txt";

    /**
     * Filled in by doInBackground and read by onPostExecute to build the results alert.
     */
    private int numBytes;
    private MutableInt numObjects;

    // Whether to show an alert with the results when the download is done
    private boolean shouldShowResults = false;

    /**
     * Static, so one callback is shared by every downloader instance, and the last setCallback
     * wins.
     */
    static private ElementsDownloaderCallback callback;

    // Return the URL where we should download the orbital elements
    public static String getDownloadURL()
    {
        // The edition flags choose only the folder; every edition fetches the same file name.
        String baseStringURL = "https://ssdata.starrynight.com/SkyDataV6/";

        boolean useProVersion = SkySafariApp.SKY_SAFARI_PRO;
        
        // Pro is tested first, so a build with both pro and plus flags set still gets the pro
        // folder. Plus, STAR_SEEK and STELLA_ACCESS share the plus folder, and all other builds
        // use basic.
        String urlStr = useProVersion ? baseStringURL + "pro/" :
                            (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS ? baseStringURL + "plus/" :
                            baseStringURL + "basic/");
        
        urlStr += "SolarSystem.skydat";
        
        return urlStr;
        
    }

    // Return the file where we should save the downloaded orbital elements file
    // (and where the SkyChart code will read the file from when needed)
    public static File getTargetFile()
    {
        File externalFilesDir = Utility.getExternalFilesDirFromActivity(AppActivity.currentActivity);

        // Null when external storage is unavailable, so callers must check before using the file.
        if (externalFilesDir == null)
            return null;
        
        File targetFileFolder = new File(externalFilesDir, "SkyData");
        // The mkdirs result is ignored, so a folder that can't be created only shows up when the
        // file is written.
        targetFileFolder.mkdirs();

        File targetFile = new File(targetFileFolder, "SolarSystem.skydat");

        return targetFile;
    }


    public ElementsDownloader(boolean showResults) {
        shouldShowResults = showResults;
    }

    // Do the actual download
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // Set before the early return. Every exit path below clears it again, so other threads
        // never see it stuck on.
        updatingOrbitData = true;
        numObjects = new MutableInt();

        if (Utility.getExternalFilesDirFromActivity(SkySafariActivity.currentInstance) == null) {
            updatingOrbitData = false;
            return false;
        }
        
        File targetFile = getTargetFile();

        boolean downloaded = Utility.downloadURL(getDownloadURL(), targetFile.getAbsolutePath(), null);

        if (downloaded) {

            // The int cast wraps for files longer than Integer.MAX_VALUE bytes.
            numBytes = (int) targetFile.length();

            // numObjects is a mutable holder because this call fills in the object count.
            SkyChart.updateSolarSystemData(numBytes, numObjects, targetFile.getAbsolutePath());

            System.out.println(String.format("Updated %s solar system objects", numObjects.value));

        }

        updatingOrbitData = false;

        return downloaded;
    }

    @Override
    protected void onPreExecute()
    {
    }
    
    public static ElementsDownloaderCallback getCallback() {
        return callback;
    }

    // When done with download, show confirmation message if requested and notify the callback
    @Override
    protected void onPostExecute(Boolean success) {
        // The activity may be gone by the time the task finishes, so each use checks for null.
        // Only a true result marks the elements up to date.
        if (SkySafariActivity.currentInstance != null && success)
        {
            SkySafariActivity.currentInstance.markOrbitalElementsUpToDate();
        }
        
        if (SkySafariActivity.currentInstance != null && shouldShowResults && success)
        {
            // Locale formatting adds grouping, e.g. 123456 bytes shows as "123,456" in an English
            // locale.
            NumberFormat f = NumberFormat.getNumberInstance();
            String numBytesStr = f.format(numBytes);
            String numObjectsStr = f.format(numObjects.value);
            String resultStr = String.format(SkySafariApp.retrieveString(R.string.elementsdown_dataupdatedformat),
                                             numBytesStr, numObjectsStr);

            Utility.showAlert(SkySafariActivity.currentInstance, SkySafariApp.retrieveString(R.string.elementsdown_updatedresults), resultStr, null);
        }
        
        if (callback != null)
            callback.elementsDownloadDone();

        if (SkySafariActivity.currentInstance != null) {
            Runnable updateAlerts = new Runnable() {
                @Override
                public void run() {
                    SkySafariActivity.NotificationMgr.setUpLocalNotifications();
                }
            };
            
            // Refresh local notifications on the UI thread
            SkySafariActivity.currentInstance.runOnUiThread(updateAlerts);
        }

    }

    // A callback function that can be set to be run on the main (UI) thread
    public static void setCallback(ElementsDownloaderCallback c) {
        callback = c;
    }
}
