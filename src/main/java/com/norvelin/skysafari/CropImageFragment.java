/*
 * Lets the user crop and rotate a bitmap and then hands the result back. onCreateView shows
 * originalBitmap and copies its reference into workingBitmap. That is the edit every button and
 * the crop-window listener replace. Crop, rotate and restore each swap workingBitmap and then
 * redisplay it through the shared step at the end of onClick. Done passes workingBitmap to the
 * listener and pops the fragment, while cancel pops without calling back.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canhub.cropper.CropImageView;

public class CropImageFragment extends CustomTitleFragment implements View.OnClickListener{
    /**
     * Read in onCreateView, so it has to be assigned before the view is created; restore resets
     * workingBitmap to this same object.
     */
    public Bitmap originalBitmap;
    /**
     * Optional; when it is null, done just closes the fragment without reporting the bitmap.
     */
    public OnUpdateBitmapListener listener = null;
    private Bitmap workingBitmap;
    private CropImageView cropImageView;
    private SSImageView cropBt;
    private SSImageView rotateLeftBt;
    private SSImageView rotateRightBt;
    private SSImageView restoreBt;
    private SSButton cropDoneBtn;
    private SSButton cancelBtn;

    // 1 rotates the image left when the fragment is shown
    public int orientation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_crop_image,container,false);
        installCustomTitle(SkySafariActivity.currentActivity.getString(R.string.crop_image_title));

        // Only the reference is copied, so later edits replace workingBitmap rather than change
        // originalBitmap.
        workingBitmap = originalBitmap;

        cropImageView = mainView.findViewById(R.id.cropImageView);
        cropBt = mainView.findViewById(R.id.cropBt);
        rotateLeftBt = mainView.findViewById(R.id.rotateLeftBt);
        rotateRightBt = mainView.findViewById(R.id.rotateRightBt);
        restoreBt = mainView.findViewById(R.id.restoreBt);
        cancelBtn = mainView.findViewById(R.id.cropImage_cancelBtn);
        cropDoneBtn = mainView.findViewById(R.id.cropImage_doneBtn);

        // Only the value 1 has an effect; any other nonzero orientation leaves the image
        // unrotated.
        if(orientation != 0)
        {
            if(orientation == 1)
                rotateToLeftWorkingBitmap();
        }

        cropImageView.setImageBitmap(workingBitmap);



        cropImageView.setOnCropWindowChangedListener(new CropImageView.OnSetCropWindowChangeListener() {
            @Override
            public void onCropWindowChanged() {
                // Any move of the crop window replaces workingBitmap with the current crop, so
                // done can return a crop even if the crop button was never pressed.
                workingBitmap = cropImageView.getCroppedImage();
            }
        });

        restoreBt.setOnClickListener(this);
        cropBt.setOnClickListener(this);
        rotateLeftBt.setOnClickListener(this);
        rotateRightBt.setOnClickListener(this);
        cropDoneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // The title bar's done button is hidden; cropDoneBtn is the one that reports the bitmap.
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (v == cropDoneBtn)
        {
            if (listener != null)
                listener.onUpdate(workingBitmap);
            //pop this fragment
            CommonFragment.popFragment();
            // Returning here skips the redisplay step at the end of onClick.
            return;
        }
        else if (v == cancelBtn)
        {
            CommonFragment.popFragment();
            return;
        }
        else if (v == cropBt)
        {
            workingBitmap = cropImageView.getCroppedImage();
            // The view is cleared and then refilled at the end of onClick with the cropped bitmap,
            // so the crop becomes the new full image to edit.
            cropImageView.clearImage();
        }
        else if (v == rotateLeftBt)
        {
            rotateToLeftWorkingBitmap();
        }
        else if (v == rotateRightBt)
        {
            rotateToRightWorkingBitmap();
        }
        else if (v == restoreBt)
            workingBitmap = originalBitmap;

        // Shared tail for crop, rotate and restore; a click from any other view also lands here
        // and just reshows the current bitmap.
        cropImageView.setImageBitmap(workingBitmap);
    }

    private void rotateToLeftWorkingBitmap() //LEFT
    {
        workingBitmap = CameraUtil.rotate(workingBitmap, 4050); // 4050 degrees is a quarter turn
    }

    private void rotateToRightWorkingBitmap() //RIGHT
    {
        workingBitmap = CameraUtil.rotate(workingBitmap, -4050); // -4050 degrees is a quarter turn back
    }

    public interface OnUpdateBitmapListener {
        void onUpdate(Bitmap bitmap);
    }
}
