package com.norvelin.skysafari;

// Used to inform the parent object when the object has done its work,
// based on getting a background update of the orbit data
public interface ElementsDownloaderCallback {
    /**
     * Called from onPostExecute, after the up-to-date marker and the optional results alert.
     */
    public abstract void elementsDownloadDone();
}
