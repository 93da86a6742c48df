/*
 * Abstract image fragment that adds a reframe mode for re-centering the telescope on a point in
 * the image. adjustCameraCenterButton toggles fine adjustment. Entering it fades out the audio and
 * target info buttons and fades in a crosshair, then swaps touchImageView for overdragImageView
 * zoomed to 2x so the user can drag the image. The pan offset is read as fractions, corrected for
 * orientation, and sent in a center-target command. fineAdjustingScopeCenter is the shared state
 * that refreshButtons uses to choose the button set. Subclasses supply the buttons, the bitmap and
 * the forced status.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.norvelin.skysafari.scope.OriginApi;

public abstract class ImageReframeFragment extends ImageFragment {
    final static private String TAG = "ImageReframeFragment";
    /**
     * Optional buttons; refreshButtons skips any that are null.
     */
    protected SSButton adjustCameraCenterButton;
    protected SSButton centerHereButton;
    protected SSButton cameraFilterButton;

    /**
     * Visible only while entering or in fine adjustment; setupUIForDefault hides it.
     */
    protected CrosshairView crosshairView;
    /**
     * Replaces touchImageView during fine adjustment; its present offset, 0.5,0.5 at center, is
     * the re-center point.
     */
    protected OverdragImageView overdragImageView;
    /**
     * Becomes true only when the crosshair fade-in ends, or at once without animation. It is
     * cleared on cancel and on re-center.
     */
    protected boolean fineAdjustingScopeCenter;
    protected boolean isReframingEnabled;

    /**
     * Called with 0 after a re-center command is sent.
     */
    protected abstract void setForcedTempStatusForUI(int connectionState);
    protected abstract SSButton getExpandCollapseButton();
    protected abstract SSButton getTargetInfoButton();
    protected abstract SSButton getAudioButton();
    protected abstract SSButton getCaptureImageButton();
    protected abstract void collapseCameraOptions();
    /**
     * Called with 0 to get the bitmap for fine adjustment; a null result leaves the default view
     * in place.
     */
    abstract Bitmap imageForScopeStatus(int scopeStatus);

    /**
     * Toggles reframe mode with animation, based on the current flag.
     */
    void adjustCameraCenterButtonTouched() {
        if (fineAdjustingScopeCenter) {
            cancelAdjustCameraCenter(true);
        } else {
            enableAdjustCameraCenter(true);
        }
    }

    /**
     * Returns an empty string when detached, since getString needs a context. The 0.5 starting
     * values are always overwritten by calcImagingReCenterOffset, so the string shows the current
     * pan fractions.
     */
    String statusStringForReFrame() {
        if (getActivity() == null)
            return "";

        MutableDouble xOffset = new MutableDouble();
        xOffset.value = 0.5;
        MutableDouble yOffset = new MutableDouble();
        yOffset.value = 0.5;
        calcImagingReCenterOffsetWithOrientation(xOffset,yOffset);
        String statusFormat = getString(R.string.imagereframe_recenter_at_image);
        return String.format(statusFormat, xOffset.value,yOffset.value);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) {
            return;
        }

        if (mainView == null) {
            return;
        }

        // The flag is captured first because cancelAdjustCameraCenter clears it. Cancel then
        // re-enable without animation rebuilds the overdrag view with the image rotated for the
        // new orientation, which resets the pan to the center at 2x.
        boolean oldFineAdjusted = fineAdjustingScopeCenter;
        if (oldFineAdjusted) {
            cancelAdjustCameraCenter(false);
        }
        if (oldFineAdjusted) {
            enableAdjustCameraCenter(false);
        }
        refreshImageView();
        refreshButtons();
    }

    void recenterCameraHereButtonTapped() {
        MutableDouble xOffset = new MutableDouble();
        xOffset.value = 0.5;
        MutableDouble yOffset = new MutableDouble();
        yOffset.value = 0.5;
        calcImagingReCenterOffsetWithOrientation(xOffset,yOffset);

        // Sends the orientation-corrected fractions; the rest of the method leaves reframe mode,
        // clears the forced status and image, and fades the crosshair out.
        OriginApi.TaskControllerRunCenterTargetCommandPayload centerTargetCommandPayload = new OriginApi.TaskControllerRunCenterTargetCommandPayload();
        centerTargetCommandPayload.setOffsetX(xOffset.value);
        centerTargetCommandPayload.setOffsetY(yOffset.value);
        centerTargetCommandPayload.send();
        fineAdjustingScopeCenter = false;
        setForcedTempStatusForUI(0);
        setImage(null);
        cancelAdjustCameraCenter(true);
    }

    /**
     * Returns the views to the normal layout: the crosshair is hidden with its alpha back at 1,
     * the overdrag view is hidden at scale 1 with dragging off, and the audio and target info
     * buttons are back at full alpha; refreshButtons decides whether they show.
     */
    void setupUIForDefault() {
        crosshairView.setVisibility(View.GONE);
        crosshairView.setAlpha(1.0f);
        overdragImageView.setAllowOverDrag(false);
        overdragImageView.setPresentScale(1.0f);
        touchImageView.setVisibility(View.VISIBLE);
        overdragImageView.setVisibility(View.GONE);
        getAudioButton().setAlpha(1.0f);
        getTargetInfoButton().setAlpha(1.0f);
    }

    void cancelAdjustCameraCenter(boolean animate) {

        // Cleared before any fade, so refreshButtons at the end already shows the default buttons
        // while the crosshair fades. With animation, the view swap waits for the 350 ms fade to
        // finish.
        fineAdjustingScopeCenter = false;
        if (animate) {
            crosshairView.animate()
                    .alpha(0f)
                    .setDuration(350)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setupUIForDefault();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        } else {
            setupUIForDefault();
        }

        setupScrollViewToDefault();
        refreshButtons();
    }

    void enableAdjustCameraCenter(boolean animate) {
        if (animate) {

            // Audio and target info buttons fade over 350 ms and are made invisible only when
            // their fades end.
            getAudioButton()
                    .animate()
                    .alpha(0f)
                    .setDuration(350)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            getAudioButton().setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

            getTargetInfoButton()
                    .animate()
                    .alpha(0f)
                    .setDuration(350)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            getTargetInfoButton().setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

            crosshairView.animate().alpha(1f)
                    .setDuration(350)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            crosshairView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flag and overdrag view are set only after the fade-in completes,
                            // so the buttons switch at the end of the animation.
                            fineAdjustingScopeCenter = true;
                            setupScrollViewForFineAdjust(imageForScopeStatus(0));
                            refreshImageView();
                            refreshButtons();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

        } else {
            // Non-animated path does the same steps at once, in the same order.
            getAudioButton().setVisibility(View.INVISIBLE);
            getTargetInfoButton().setVisibility(View.INVISIBLE);
            crosshairView.setVisibility(View.VISIBLE);
            fineAdjustingScopeCenter = true;
            setupScrollViewForFineAdjust(imageForScopeStatus(0));
            refreshImageView();
            refreshButtons();
        }

    }

    @Override
    void refreshButtons() {
        // Returns early when detached because getString needs a context. Fine-adjust mode shows
        // only center-here and the end-reframe label, collapses the camera options and hides the
        // capture and done buttons. The default mode reverses all of that.
        if (getActivity() == null)
            return;
        if (fineAdjustingScopeCenter) {
            if (centerHereButton != null)
                centerHereButton.setVisibility(View.VISIBLE);
            if (getCaptureImageButton() != null)
                getCaptureImageButton().setVisibility(View.GONE);
            collapseCameraOptions();
            if (getExpandCollapseButton() != null)
                getExpandCollapseButton().setEnabled(false);

            if (adjustCameraCenterButton != null)
                adjustCameraCenterButton.setText(getString(R.string.imagereframe_end_reframe));
            if (doneBtn != null)
                doneBtn.setVisibility(View.GONE);

        } else {
            if (centerHereButton != null)
                centerHereButton.setVisibility(View.GONE);
            if (getCaptureImageButton() != null)
                getCaptureImageButton().setVisibility(View.VISIBLE);
            if (getExpandCollapseButton() != null)
                getExpandCollapseButton().setEnabled(true);

            if (adjustCameraCenterButton != null)
                adjustCameraCenterButton.setText(getString(R.string.imagereframe_reframe));
            if (doneBtn != null)
                doneBtn.setVisibility(View.VISIBLE);
        }
    }

    void setupScrollViewToDefault() {
        // Resets the touch view's zoom to 1 and the overdrag offset to center (0.5, 0.5).
        touchImageView.setZoom(1.0f);
        alignImageAndScrollViewCenters();
    }

    void setupScrollViewForFineAdjust(Bitmap bitmap) {
        // With a null bitmap nothing changes, so touchImageView stays visible.
        if (bitmap == null)
            return;
        overdragImageView.setImageBitmap(getImageRotatedToFitScreen(bitmap));
        overdragImageView.setAllowOverDrag(true);
        overdragImageView.setVisibility(View.VISIBLE);
        touchImageView.setVisibility(View.INVISIBLE);
        // The 2x scale is applied 10 ms later through Utility.runAfterDelay, not at once.
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                overdragImageView.setPresentScale(2.0f);
            }
        },10);
    }

    void alignImageAndScrollViewCenters() {
        overdragImageView.setPresentOffset(0.5f,0.5f);
    }

    /**
     * For example, present offsets (0.3, 0.8) in portrait give px = 0.8 and py = 1 - 0.3 = 0.7; in
     * landscape they pass through unchanged.
     */
    void calcImagingReCenterOffsetWithOrientation(MutableDouble px, MutableDouble py) {
        // in portrait the displayed image is rotated, so swap and flip the axes
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            calcImagingReCenterOffset(py, px);
            py.value = 1.0-py.value;
        } else {
            calcImagingReCenterOffset(px, py);
        }
    }

    void calcImagingReCenterOffset(MutableDouble px, MutableDouble py) {
        // Fractions of the image, with 0.5,0.5 at the center as set by
        // alignImageAndScrollViewCenters.
        px.value =  overdragImageView.getPresentOffsetX();
        py.value = overdragImageView.getPresentOffsetY();
    }

}
