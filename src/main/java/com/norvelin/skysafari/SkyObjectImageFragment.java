/*
 * Base fragment for showing one SkyObjectImage: it finds the image's media URI, decodes the full
 * bitmap on a background thread and hands the result back to the main thread, or falls back to the
 * stored thumbnail with a warning mark. The caller must set skyObjectImage before refreshImageView
 * runs, because every path reads it. A successful load fills assetImage, which later feeds the
 * edit screen and a missing thumbnail. The fragment also formats the capture date and time for the
 * current locale, confirms and performs deletion, and opens the share screen.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SkyObjectImageFragment extends ImageFragment {
    private final String TAG = "SkyObjectImageFragment";

    /**
     * The image record this fragment shows and changes; it is null until the caller assigns it.
     */
    SkyObjectImage skyObjectImage;
    /**
     * Full-size bitmap decoded from the media URI; it stays null until a background load succeeds.
     */
    Bitmap assetImage;
    /**
     * getBestDateTimePattern keeps the requested year, month and day fields but reorders them and
     * picks separators to suit the default locale, so the same skeleton can come back month first
     * in one locale and day first in another.
     */
    static public String getLocalizedDatePattern() {
        String skeleton = "yyyy-MM-dd";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);

        return pattern;
    }
    /**
     * Same as the date pattern, with hour, minute and second fields requested in 24-hour form.
     */
    static public String getLocalizedTimePattern() {
        String skeleton = "HH:mm:ss";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        return pattern;
    }

    /**
     * Decoding runs off the main thread because the content resolver read can block. Only the
     * final view updates are posted back through a Handler on the main looper, since views may
     * only be touched there. Nothing happens when either the record or its URI is null.
     */
    void loadFromSkyObjectImage() {
        if (skyObjectImage != null) {
            Uri mediaUri = skyObjectImage.getGoogleMediaUri();
            if (mediaUri != null) {
                if (loadingProgress != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    loadingProgress.setProgress(0);
                }
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(()->{
                    ContentResolver contentResolver = SkySafariActivity.currentInstance.getApplicationContext().getContentResolver();
                    Bitmap loadedBitmap = null;
                    // The URI is read again from skyObjectImage inside the task, not taken from
                    // mediaUri.
                    try (InputStream stream = contentResolver.openInputStream(
                            skyObjectImage.getGoogleMediaUri())) {

                        loadedBitmap = BitmapFactory.decodeStream(stream);

                    } catch (IOException e) {
                        // A failed open or read is only logged; loadedBitmap stays null, which
                        // leads to the warning mark below.
                        Log.w(TAG, e.toString());
                    }
                    // The lambda posted below can capture only an effectively final variable, so
                    // the result is copied here.
                    final Bitmap finalBitmap = loadedBitmap;
                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(()->{
                        if (loadingProgress != null) {
                            loadingProgress.setVisibility(View.GONE);
                            loadingProgress.setProgress(100);
                        }
                        if (finalBitmap != null) {
                            hideExclamationMark();
                            setAssetImage(finalBitmap);
                            // A thumbnail is made from the full bitmap only when the record has
                            // none, and saveInBackground stores it without blocking the UI.
                            if (skyObjectImage.getThumbnailAsBitmap() == null) {
                                skyObjectImage.setThumbnailWithBitmap(assetImage);
                                skyObjectImage.saveInBackground();
                            }
                        } else {
                            showExclamationMark();
                        }
                        // Runs on both success and failure, so the buttons match whether
                        // assetImage is now set.
                        refreshButtons();
                    });
                });
                executor.shutdown();
            }
        }
    }
    /**
     * There are three cases. A known URI starts the async load. Otherwise, a non-null result from
     * resolveMediaUri re-enters this method so the URI check runs again. Failing both, the stored
     * thumbnail is shown with the warning mark.
     */
    @Override
    void refreshImageView() {
        if (skyObjectImage != null) {
            if (skyObjectImage.getGoogleMediaUri() != null) {
                loadFromSkyObjectImage();
            } else {
                if (skyObjectImage.resolveMediaUri(SkySafariActivity.currentInstance) != null) {
                    refreshImageView();
                } else {
                    setImage(skyObjectImage.getThumbnailAsBitmap());
                    showExclamationMark();
                }
            }
        }
    }

    /**
     * Keeps the bitmap in assetImage, which the edit screen and the thumbnail use, and also shows
     * it.
     */
    void setAssetImage(Bitmap bitmap) {
        assetImage = bitmap;
        setImage(assetImage);
    }
    /**
     * The capture time formatted with the locale's date-only pattern; the method below uses the
     * time-only pattern.
     */
    String getSkyObjectImageLocalizedDateStr() {
        return skyObjectImage.getImageCapturedDateStr(getLocalizedDatePattern());
    }
    String getSkyObjectImageLocalizedTimeStr() {
        return skyObjectImage.getImageCapturedDateStr(getLocalizedTimePattern());
    }
    /**
     * The adjustments screen gets the same record and assetImage, which is still null if no full
     * load has finished.
     */
    void openEditImageFragment() {
        ImageAdjustmentsFragment frag = new ImageAdjustmentsFragment();
        frag.skyObjectImage = skyObjectImage;
        frag.imageBitmap = assetImage;
        CommonFragment.addFragment(frag, containerResourceID);
    }
    /**
     * Records already marked deleted get no dialog. Removal starts only on the positive button,
     * and the activity indicator stays up until the delete callback ends it. On success this
     * screen is popped; on failure the library's message is shown.
     */
    void deleteImage() {
        if (skyObjectImage.getDeleted() == false) {
            final String title = getString(R.string.origin_gallery_delete_this_photo);
            String btn1 = getString(R.string.generic_app_delete);
            String btn2 = getString(R.string.generic_app_cancel);
            Utility.showAlertOKCancel(getContext(), title, null, btn1, btn2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SkySafariActivity.currentInstance.showActivity(true);
                        UserData.currentUserData().removeObject(skyObjectImage, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                SkySafariActivity.currentInstance.showActivity(false);
                                if (e == null) {
                                    CommonFragment.popFragment();
                                } else {
                                    String errorTitle = getString(R.string.imagedetail_unable_to_delete_image);
                                    Utility.showAlert(getActivity(), errorTitle, e.getLocalizedMessage(), null);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * The thumbnail comes from imageBitmap, not assetImage, and nothing is saved unless both the
     * bitmap and the record exist.
     */
    void saveImageMetadata() {
        if (imageBitmap != null && skyObjectImage != null) {
            skyObjectImage.setThumbnailWithBitmap(imageBitmap);
            skyObjectImage.saveInBackground();
        }
    }
    /**
     * With no network connection, an alert is shown and no screen opens. A bitmap the caller has
     * already loaded is passed on so the share screen can use it. The share screen is added to the
     * main content view rather than to containerResourceID.
     */
    void openShareImageFragment(Bitmap alreadyLoadedImageForShare) {
        if (!Utility.hasNetworkConnection(getActivity(), false)) {
            String title = getString(R.string.generic_app_nointernetconnection);
            String msg = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), title, msg, null);
            return;
        }
        ImageDetailShareFragment frag = new ImageDetailShareFragment();
        frag.skyObjectImage = skyObjectImage;
        if (alreadyLoadedImageForShare != null) {
            frag.setUseAlreadyLoadedImage(alreadyLoadedImageForShare);
        }
        CommonFragment.addFragment(frag, R.id.mainContentView);
    }
};
