/*
 * Plays a video from videoUrl in a VideoView that has a standard MediaController, and it can offer
 * the video to other apps through a share chooser. The caller must set videoUrl, and optionally
 * shareableVideoUri, before the view is created, because onCreateView reads both once. The share
 * button is wired up only when a shareable URI exists, and a click on it passes that URI to
 * shareVideo. shareVideo checks for a network connection before it builds the send intent.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerFragment extends CustomTitleFragment implements View.OnClickListener {
    private static final String TAG = "VideoPlayerFragment";

    private VideoView videoView;
    /**
     * Parsed with Uri.parse in onCreateView, so it must be set before the fragment's view is
     * created.
     */
    String videoUrl;
    /**
     * Content URI handed to other apps as the stream extra. When it is null, onCreateView leaves
     * the share button untouched.
     */
    Uri shareableVideoUri;

    //------------------------------------------------------------------
    // Fragment lifecycle
    //------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.video_player, container, false);
        installCustomTitle(getString(R.string.origin_settings_advanced_cameraimaging_imagestackingreplay));
        // The button is shown and given this fragment as its listener only when there is something
        // to share.
        if (shareableVideoUri != null) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
        }
        videoView = (VideoView) mainView.findViewById(R.id.videoPlayer_videoView);
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(getContext());
        // Anchoring to the VideoView places the playback controls over the video, and the
        // VideoView acts as the player that the controls drive.
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // The error is only logged. Returning false reports it as unhandled, so VideoView goes on
        // with its own default error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener () {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: " + what + " " + extra);
                return false;
            }
        });
        // Playback starts only after the media is prepared. show(0) keeps the controls visible
        // until they are hidden explicitly, instead of letting them time out.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.requestFocus();
                videoView.start();
                mediaController.show(0);
            }
        });
        return mainView;
    }

    //------------------------------------------------------------------
    // Button handling
    //------------------------------------------------------------------
    void shareVideo(Uri shareableVideoUrl) {
        // Without a connection the user sees an alert and no share intent is built.
        if (Utility.hasNetworkConnection(getActivity(), false) == false) {
            String title = getString(R.string.generic_app_nointernetconnection);
            String message = getString(R.string.generic_app_connecttosharevideo);
            Utility.showAlert(getActivity(), title, message, null);

            return;
        }

        if (shareableVideoUrl != null) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareableVideoUrl);
            shareIntent.setType("video/*");
            SkySafariActivity.currentInstance.startActivity(Intent.createChooser(shareIntent, getString(R.string.image_share_via)));
        }
    }


    //--------------------------------------------------
    // OnClickListener
    //--------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v == shareBtn) {
            // This repeats the null check because onClick can be reached only if onCreateView
            // found a URI.
            if (shareableVideoUri != null) {
                shareVideo(shareableVideoUri);
            }
        }
    }


}
