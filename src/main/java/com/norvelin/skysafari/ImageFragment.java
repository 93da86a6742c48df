/*
 * Shows one bitmap in a touch image view and turns it a quarter turn when its shape does not match
 * the screen orientation. It shares the image by writing a PNG to the cache on a worker thread,
 * then handing its URI to a share chooser on the main thread. Subclasses call initializeImageView
 * once mainView is inflated, must supply refreshButtons, and may override refreshImageView and
 * getShareButton; onResume and configuration changes call both refresh hooks. Nested AsyncTask
 * classes download a URI into a uniquely named file in an image cache directory and feed the
 * measured speed into a running average. One of them also decodes the file to a bitmap, and
 * cancelled downloads have their file deleted.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages showing the image.
 */
public abstract class ImageFragment extends CustomTitleFragment {
    private static final String TAG = "ImageFragment";
    protected TextView objectNameTv;
    protected TextView imageDateTv;
    protected TextView imageTimeTv;
    SSTouchImageView touchImageView;
    LinearProgressIndicator loadingProgress;
    /**
     * Holds the bitmap exactly as passed to setImage, before any rotation; shareImage() and
     * getImageBitmap read this unrotated copy.
     */
    Bitmap imageBitmap;

    SSImageView exclamationMarkImageView;

    /**
     * Must run after mainView is assigned, because every lookup goes through it; the exclamation
     * mark helpers null-check their view so they are harmless before this runs.
     */
    void initializeImageView() {
        touchImageView = mainView.findViewById(R.id.image_imageView);
        loadingProgress = mainView.findViewById(R.id.image_imageProgress);
        exclamationMarkImageView = mainView.findViewById(R.id.image_exclamationmark);


        objectNameTv = mainView.findViewById(R.id.image_targetNameTV);
        imageDateTv = mainView.findViewById(R.id.image_dateTV);
        imageTimeTv = mainView.findViewById(R.id.image_timeTV);

        initializeTitlebar();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the image before the buttons on every resume, so subclass button state can
        // depend on the image just shown.
        refreshImageView();
        refreshButtons();

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Ensure that the UI is initialized
        if (mainView != null) {
            refreshImageView();
            refreshButtons();
        }
    }

    /**
     * Hide the progress indicator that shows that an image is loading
     */
    void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Set the bitmap to be displayed. Rotation will be determined based on orientation
     * and will maximize the screen space used by the image in the view
     * @param bitmap The image bitmap to display.
     */
    void setImage(Bitmap bitmap) {
        //Check if image needs to be rotated to better fit image view
        int rotation = 0;
        // Rotation is 1 (a quarter turn) only when the bitmap's long side disagrees with the
        // screen; for example a 3000x4000 bitmap on a landscape screen gets 1, while a square
        // bitmap always gets 0.
        if (bitmap != null) {
            Configuration config = SkySafariActivity.currentInstance.getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //For landscape rotate a portrait image to fill screen
                rotation = bitmap.getHeight() > bitmap.getWidth() ? 1 : 0;
            }
            else {
                //For portrait rotate landscape image to fill screen
                rotation = bitmap.getWidth() > bitmap.getHeight() ? 1 : 0;
            }
        }

        setImage(bitmap,rotation);
    }

    /**
     * Set the image to be displayed allowing the rotation to be set by the caller
     * @param bitmap image to be displayed
     * @param rotation rotation amount (1 = 90 degrees)
     */
    void setImage(Bitmap bitmap, int rotation) {
        // Stored before the view check, so the bitmap is kept for sharing even when no view exists
        // yet; a null bitmap clears the field but leaves the view showing its previous image.
        this.imageBitmap = bitmap;
        if (bitmap != null && touchImageView != null) {
            if (rotation != 0) {
                //The image needs to be rotated
                bitmap = CameraUtil.rotate(bitmap, 90*rotation);
                touchImageView.setImageBitmap(bitmap);
            }
            else {
                //No rotation needed
                touchImageView.setImageBitmap(bitmap);
            }
        }
    }

    void shareImage() {
        // Wraps the stored bitmap with null metadata and an empty prefix, so the temp file name
        // falls back to the app name.
        BitmapWithMetadata bmWithMetadata = new BitmapWithMetadata(imageBitmap, null);
        shareImage(bmWithMetadata,"","",getShareButton());
    }

    /**
     * Share a bitmap with metadata
     * @param bmWithMetadata bitmap with metadata
     * @param fileNamePrefix filename to use when sharing
     * @param subject subject to use when sharing (only used for some share methods such as email)
     * @param shareButton button that started the share workflow
     */
    void shareImage(BitmapWithMetadata bmWithMetadata,String fileNamePrefix, String subject,Button shareButton) {
        //Verify that a network connection exists
        if (Utility.hasNetworkConnection(getActivity(), false) == false) {
            // Without a network connection the user only gets an alert and no file is written.
            final String title = getString(R.string.generic_app_nointernetconnection);
            final String message = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }

        //Show an activity indicator while the image file is being written
        SkySafariActivity.currentInstance.showActivity(true);

        // Each share creates its own single-thread executor, so the PNG encoding and file write
        // stay off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            File tempFile = null;
            Uri resultUri = null;
            try {
                // For example, prefix "M31" yields a cache file named like "M31_<random>.png", and
                // a null or empty prefix uses the app name instead.
                String fileName = fileNamePrefix != null && fileNamePrefix.length() > 0 ? fileNamePrefix : SkySafariApp.appName();
                tempFile = File.createTempFile(fileName + "_", ".png", SkySafariActivity.currentInstance.getCacheDir());
                if (tempFile != null) {
                    // The file is not deleted here, so it stays readable by the app chosen in the
                    // share sheet; deleteOnExit removes it only when the VM exits.
                    tempFile.deleteOnExit();
                    resultUri = bmWithMetadata.saveToFile(tempFile);
                }
            } catch (IOException e) {
                // An IOException leaves resultUri null, which leads to the "unable to create
                // image" alert on the main thread.
                System.err.println(e);
            }

            // The lambda below needs an effectively final copy, since resultUri is reassigned
            // inside the try.
            final Uri uri = resultUri;
            // Post to main thread with handler
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Hiding the activity indicator and starting the chooser or alert touch the UI, so
            // they are posted to the main looper.
            mainHandler.post(() -> {
                SkySafariActivity.currentInstance.showActivity(false);

                //Attempt to display the share workflow
                if (uri != null) {
                    shareImage(uri,subject,shareButton);
                }
                else {
                    Utility.showAlert(SkySafariActivity.currentInstance,getString(R.string.imagefragment_unable_to_create_image_to_share),null);
                }
            });

        });
        executor.shutdown();
    }

    void shareImage(Uri uri, String subject, Button shareButton) {


        // Sends a single PNG stream with an optional subject; the MIME type matches the PNG
        // written by the other overload.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("image/png");

        // Always shows the system chooser instead of a default app, titled with the localized
        // "share via" string.
        SkySafariActivity.currentInstance.startActivity(Intent.createChooser(shareIntent, getString(R.string.image_share_via)));
    }


   void hideExclamationMark() {
        if (exclamationMarkImageView != null) {
            exclamationMarkImageView.setVisibility(View.GONE);
        }
    }

    void showExclamationMark() {
        if (exclamationMarkImageView != null) {
            exclamationMarkImageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     *
     * @param bitmap image to be rotated
     * @return rotated image (or original bitmap if no rotation necessary)
     */
    static Bitmap getImageRotatedToFitScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        //Check the orientation to see if the image needs to be rotated
        Configuration config = SkySafariActivity.currentInstance.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //For landscape rotate a portrait image to fill screen
            if (bitmap.getHeight() > bitmap.getWidth()) {
                bitmap = CameraUtil.rotate(bitmap,90);
            }
        }
        else {
            //For portrait rotate landscape image to fill screen
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = CameraUtil.rotate(bitmap,90);
            }
        }

        return bitmap;
    }

    /**
     * Hook with no default behaviour; subclasses that need to redraw on resume or orientation
     * change override it.
     */
    void refreshImageView() {

    }

    /**
     * Called after refreshImageView on resume and on every configuration change once mainView
     * exists.
     */
    abstract void refreshButtons();

    /**
     * Default has no button; subclasses with a share button return it so the parameterless
     * shareImage() can pass it along.
     */
    Button getShareButton() {
        return null;
    }

    Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Delete any cached images
     */
    public static void flushImageCache() {
        // getImageCacheDir creates the directory if needed, and only the top-level files inside it
        // are deleted.
        File cacheDir = getImageCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            // listFiles returns null on an I/O error, so the flush stops quietly in that case.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (LOG_DOWNLOADS) {Log.d(TAG,"Deleting " + files[i].getName());}
                files[i].delete();
            }
        }
    }

    /**
     * The directory sits under the app cache dir; mkdir is called every time and simply does
     * nothing when the directory already exists.
     */
    private static File getImageCacheDir() {
        File appCacheDir = SkySafariActivity.currentInstance.getCacheDir();
        File cacheDir = new File(appCacheDir, IMAGE_CACHE_NAME);
        cacheDir.mkdir();
        return cacheDir;
    }

    /**
     * Each call makes a new file named "temp", then random digits, then the URI's last path
     * segment, so repeated downloads of the same URI never share a file; if that fails, the fixed
     * name cacheDir/segment is used.
     */
    private static File getImageCacheFile(@NonNull Uri imageUri) {
        File cacheDir = getImageCacheDir();
        String filename = imageUri.getLastPathSegment();
        try {
            return File.createTempFile("temp", filename, cacheDir);
        }
        catch (IOException e) {
            Log.e(TAG, "getImageCacheFile: " + e.toString());
        }
        //Return the stable file if a temp file could not be created
        return new File(cacheDir, filename);
    }

    /**
     * Result is File or Bitmap depending on the subclass; a timeout of -1 is passed to
     * Utility.downloadURL as "no limit".
     */
    static abstract class ImageDownloadBase<Result> extends AsyncTask<Uri, Long, Result> {
        private static final String TAG = "ImageFragment.ImageDownloaderBase";
        private boolean USE_FAKE_IMAGE = false;
        private int timeoutMs = -1;

        /**
         * For testing client software gui
         * @param _usingFakeImage
         */
        void setUsingFakeImage(boolean _usingFakeImage) {
            USE_FAKE_IMAGE = false;
        }

        boolean isUsingFakeImage() { return USE_FAKE_IMAGE; }

        /**
         * Timeout for downloads
         * @param timeoutMs time limit in ms. Use -1 for no timeout
         */
        public void setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        /**
         * The file this task most recently created, shared between the download methods and
         * onCancelled so a cancelled task can delete it.
         */
        private File localFile;
        protected File downloadFileFromUri(Uri uri) {
            File returnObject = null;
            long startTime = System.currentTimeMillis();

            //Create a new temporary file each time
            localFile = getImageCacheFile(uri);
            if (Utility.downloadURL(uri.toString(), localFile.getAbsolutePath(),timeoutMs,null)) {

                long stopTime = System.currentTimeMillis();
                long elapsedMin = stopTime - startTime;
                long bytes = localFile.length();
                // Example: 2,000,000 bytes in 500 ms is 4000 bytes/ms, and multiplying by 0.001
                // gives 4.0 MB/s for the running average.
                double speed = (double) bytes / (double) elapsedMin;
                speed *= 0.001;//bytes/ms -> MB/s
                SkySafariActivity.currentInstance.originController.addDownloadSpeedToAverage(speed);
                if (LOG_DOWNLOADS) {
                    Log.d(TAG, localFile.getName() + " from: " + uri.toString());
                    Log.d(TAG, "Average download speed (MB/s) = +" + SkySafariActivity.currentInstance.originController.getAverageImageDownloadSpeedMBpS());
                }

                // A completed download still returns null if the task was cancelled meanwhile;
                // onCancelled then deletes the file.
                if (!isCancelled()) {
                    returnObject = localFile;
                }
            } else {
                Log.d(TAG, "Failed to download " + uri);
            }

            return returnObject;
        }

        /**
         * Copies a bundled asset into a cache file in 256 KB chunks; the URI only supplies the
         * file name and the log text, and speed is averaged as for a real download.
         */
        protected File downloadDebugFileFromAssets(Uri uri) {
            int bufferSize = 256 * 1024;
            long startTime = System.currentTimeMillis();

            localFile = getImageCacheFile(uri);
            String filename = "FinalStackedMaster.tiff";
            Log.i(TAG, "Downloading " + filename + " from: assets" + " to " + localFile.getAbsolutePath());
            try (InputStream in = AppActivity.currentActivity.getAssets().open(filename);
                 OutputStream out = Files.newOutputStream(localFile.toPath())) {
                byte[] bytes = new byte[bufferSize];
                for (; ; ) {
                    int bytesRead = in.read(bytes, 0, bufferSize);
                    if (bytesRead == -1) {
                        break;
                    }
                    out.write(bytes, 0, bytesRead);
                }
            } catch (IOException e) {
                Log.w(TAG, "downloadDebugFileFromAssets: " + e.toString());
            }

            long stopTime = System.currentTimeMillis();
            long elapsedMin = stopTime - startTime;
            long bytes = localFile.length();
            double speed = (double) bytes / (double) elapsedMin;
            speed *= 0.001;//bytes/ms -> MB/s
            SkySafariActivity.currentInstance.originController.addDownloadSpeedToAverage(speed);

            Log.d(TAG, "downloadDebugFileFromAssets: Downloaded " + localFile.getName() + " from: " + uri.toString());

            if (!isCancelled()) {
                return localFile;
            } else {
                return null;
            }
        }

        /**
         * cancel(true) also interrupts the worker thread; the download methods check isCancelled
         * before returning their file.
         */
        void cancelAndInterrupt() {
            cancel(true);
            if (localFile != null) {
                Log.d(TAG, "Requesting cancellation of download of " + localFile.getName());
            }
        }

        @Override
        protected void onCancelled(Result result) {
            super.onCancelled(result);
            if (localFile != null) {
                Log.d(TAG, "Cancelled download of " + localFile.getName());
                localFile.delete();
            }
        }
    }
    /**
     * Returns the downloaded file, or null on failure or cancellation; the caller then owns and
     * must remove the file.
     */
    static class ImageDownloader extends ImageDownloadBase<File> {
        @Override
        protected File doInBackground(@NonNull Uri... params) {
            return downloadFileFromUri(params[0]);
        }
    }
    /**
     * Decodes the download and deletes the file at once, so only the bitmap survives; null means
     * the download failed or was cancelled.
     */
    static class ImageDownloadAndDecode extends ImageDownloadBase<Bitmap> {
        @Override
        protected Bitmap doInBackground(Uri... params) {
            File imageFile = downloadFileFromUri(params[0]);
            if (imageFile != null) {
                Bitmap bm = Utility.decodeBitmapFromFile(imageFile);
                imageFile.delete();
                return bm;
            }
            return null;
        }
    }

    /**
     * Name of the subdirectory of the app cache dir used for downloaded images.
     */
    private static final String IMAGE_CACHE_NAME = "imageCache";
    /**
     * Kept false, so the per-file and average-speed debug logging is skipped.
     */
    private static final boolean LOG_DOWNLOADS = false;


}
