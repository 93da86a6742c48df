package com.norvelin.skysafari;

/**
 * Used to hold download Info for the DSSViewerFragment class
 */
public class DSS_DownloadInfo {
    String objectName;
    /**
     * Pixel size of the view; only the ratio is used.
     */
    float displayWidth;
    float displayHeight;

    /**
     * Field size in arc minutes, each side at most 60.
     */
    float imageWidth;
    float imageHeight;

    String downloadUrl;
    String imagePath;
}
