/*
 * Shows one captured sky object image with buttons to favorite, share, delete, edit, view metadata
 * and replay the capture video. onCreateView binds the buttons and fills the labels from
 * skyObjectImage, onResume calls refreshButtons to update the favorite icon and the replay button,
 * and onClick routes each button to a base-class or local action. The replay video path comes from
 * the origin controller's current stacked master replay path, not from the image record. That
 * video is played through VideoPlayerFragment with a content URI built under CachedFileProvider's
 * authority.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDetailFragment extends SkyObjectImageFragment implements View.OnClickListener {

    private static final String TAG = ImageDetailFragment.class.getSimpleName();
    private SSButton mButtonFavorite, mButtonShare, mButtonDelete, mButtonEdit, mButtonInfo,
                     mButtonVideoReplay;

    public ImageDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the labels under the keys title, date and time, and the image as PNG bytes under
     * bitmap. The size of the argument bundle therefore grows with the size of the image.
     */
    public static ImageDetailFragment newInstance(String targetName, String imageDateStr,
                                                  String imageTimeStr, Bitmap image) {
        Bundle args = new Bundle();
        args.putString("title", targetName);
        args.putString("date", imageDateStr);
        args.putString("time", imageTimeStr);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG,
                        100,
                        stream);

        args.putByteArray("bitmap", stream.toByteArray());

        ImageDetailFragment fragment = new ImageDetailFragment();
        // Leaves no image record attached, so the label filling in onCreateView is skipped and
        // refreshButtons shows the unfilled favorite icon.
        fragment.skyObjectImage = null;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.image_detail, container, false);

        initializeImageView();

        mButtonFavorite = (SSButton) mainView.findViewById(R.id.imageDetail_favoriteBtn);

        mButtonShare = (SSButton) mainView.findViewById(R.id.imageDetail_shareBtn);

        mButtonDelete = (SSButton) mainView.findViewById(R.id.imageDetail_deleteBtn);

        mButtonEdit = (SSButton) mainView.findViewById(R.id.imageDetail_editBtn);

        mButtonInfo = (SSButton) mainView.findViewById(R.id.imageDetail_infoBtn);

        mButtonVideoReplay = (SSButton) mainView.findViewById(R.id.imageDetail_replayBtn);



        // Labels are filled only when a sky object image is attached.
        if(skyObjectImage != null) {
            String name = skyObjectImage.getTargetName();

            if(name != null && name.length() > 0) {
                objectNameTv.setText(name);
                objectNameTv.setVisibility(View.VISIBLE);
            } else {
                objectNameTv.setVisibility(View.GONE);
            }

            imageDateTv.setText(getSkyObjectImageLocalizedDateStr());
            imageTimeTv.setText(getSkyObjectImageLocalizedTimeStr());
        }

        mButtonFavorite.setOnClickListener(this);

        mButtonShare.setOnClickListener(this);

        mButtonDelete.setOnClickListener(this);

        mButtonEdit.setOnClickListener(this);

        mButtonInfo.setOnClickListener(this);

        mButtonVideoReplay.setOnClickListener(this);

        hideProgress();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshButtons();
    }

    @Override
    void refreshButtons() {
        // Drawables are loaded through the activity, so nothing is refreshed while the fragment is
        // detached.
        Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }

        if (mButtonFavorite != null) {
            // The filled icon marks a favorite; a null image gets the outline icon.
            if (skyObjectImage != null && skyObjectImage.isFavorite()) {
                mButtonFavorite.setIcon(parentActivity.getDrawable(R.drawable.baseline_favorite_24_filled));
            } else {
                mButtonFavorite.setIcon(parentActivity.getDrawable(R.drawable.favorite));
            }
        }

        if (mButtonVideoReplay != null) {
            String replayVidPath = videoReplayPath();

            // only show button if we have replay video to play
            if (replayVidPath != null && replayVidPath.length() > 0) {
                // The button is made visible only after confirming the file exists on disk.
                if (Files.exists(Paths.get(replayVidPath))) {
                    mButtonVideoReplay.setVisibility(View.VISIBLE);
                } else {
                    mButtonVideoReplay.setVisibility(View.GONE);
                }
            } else {
                mButtonVideoReplay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == mButtonFavorite) {
            // Flips the favorite flag, saves it with pinAndSave, then redraws the icon to match.
            if (skyObjectImage != null) {
                skyObjectImage.setFavorite(!skyObjectImage.isFavorite());
                skyObjectImage.pinAndSave(null);
                refreshButtons();
            }
        } else if(view == mButtonShare) {
            openShareImageFragment(null);
        } else if (view == mButtonDelete) {
            deleteImage();
        } else if (view == mButtonEdit) {
            openEditImageFragment();
        } else if (view == mButtonInfo) {
            showSkyObjectInfo();
        } else if (view == mButtonVideoReplay) {
            showImageCaptureReplayVideo();
        }
    }

    /**
     * Opens the metadata screen on the same image in the shared container and records this class
     * name as its root fragment. Without an image it does nothing.
     */
    void showSkyObjectInfo() {
        if (skyObjectImage != null) {
            ImageMetaDataFragment fragment = new ImageMetaDataFragment();
            fragment.rootFragmentName = this.getClass().getName();
            fragment.skyObjectImage = skyObjectImage;

            CommonFragment.addFragment(fragment, containerResourceID);
        }
    }

    /**
     * Read fresh from the global origin controller on every call, so the button and player follow
     * whatever path the controller currently holds.
     */
    String videoReplayPath() {
        return SkySafariActivity.originController.currentStackedMasterReplayVideoPath;
    }

    /**
     * Show the replay video of the image capture, if its file exists
     */
    void showImageCaptureReplayVideo() {
        String fileUrl = videoReplayPath();
        if (fileUrl == null || fileUrl.length() == 0) {
            return;
        }

        // The player gets the plain file path for playback and a content URI for sharing. The URI
        // uses only the file name, so a path ending in capture.mp4 becomes the provider authority
        // followed by /capture.mp4.
        Path filePath = Paths.get(fileUrl);
        if (Files.exists(filePath)) {
            File file = new File(fileUrl);
            String name = file.getName();

            Uri contentUri = Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + name);
            VideoPlayerFragment fragment = new VideoPlayerFragment();
            fragment.videoUrl = String.valueOf(filePath);
            fragment.shareableVideoUri = contentUri;
            CommonFragment.addFragment(fragment, containerResourceID);
        }
    }

    /**
     * Shows an alert and returns when there is no network connection. Otherwise it builds the
     * content URI on a worker thread and, on the main thread, clears the busy indicator and passes
     * the URI to shareImage with the replay button.
     */
    void shareVideo() {
        // Check for network connection
        if(Utility.hasNetworkConnection(getActivity(), false) == false) {
            String title = getString(R.string.generic_app_nointernetconnection);
            String msg = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), title, msg, null);
            return;
        }

        SkySafariActivity.currentInstance.showActivity(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String fileUrl = videoReplayPath();

            File file = new File(fileUrl);
            String name = file.getName();

            Uri contentUri = Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + name);
            new Handler(Looper.getMainLooper()).post(() -> {
                SkySafariActivity.currentInstance.showActivity(false);
                if (contentUri != null) {
                    shareImage(contentUri, "", mButtonVideoReplay);
                } else {
                    Utility.showAlert(SkySafariActivity.currentInstance,
                            getString(R.string.imagefragment_unable_to_create_image_to_share),
                            null);
                }
            });
        });
        executor.shutdown();
    }
}
