/*
 * Shows an image with save and delete buttons, both routed through this fragment's single click
 * listener. Saving runs on a new single-thread executor: the displayed bitmap is wrapped and
 * written to the photo gallery off the main thread. A handler on the main looper then hides the
 * activity indicator, shows a success or failure alert and pops the fragment. Deleting only pops
 * the fragment, so nothing is written. refreshImageView displays rawImage, which this code reads
 * but never assigns.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveDeleteImageFragment extends ImageFragment implements View.OnClickListener {
	
	/**
	 * Bitmap passed to setImage by refreshImageView; it is only read in this class.
	 */
	Bitmap rawImage;
	View deleteBtn;
	View saveBtn;

	@Override
	public void onClick(View inView) {
		if (inView == saveBtn) saveImageTapped();
		else if (inView == deleteBtn) trashImageTapped();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.save_delete_image, container, false);
		initializeImageView();
		deleteBtn = mainView.findViewById(R.id.saveDeleteImage_deleteBtn);
		deleteBtn.setOnClickListener(this);
		saveBtn = mainView.findViewById(R.id.saveDeleteImage_saveBtn);
		saveBtn.setOnClickListener(this);
		return mainView;
	}
	
	void refreshButtons() { }
	
	void refreshImageView() {
		setImage(rawImage);
	}
	
	void saveImageTapped() {
		SkySafariActivity.currentInstance.showActivity(true);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Bound to the main looper so the alert and fragment pop run on the UI thread after the
		// background save finishes.
		Handler handler = new Handler(Looper.getMainLooper());
	
		executor.execute(() -> {
			// Background work here - save the image
			BitmapWithMetadata bmwm = new BitmapWithMetadata(getImageBitmap(), null, true);
			// Save the image
			boolean saveSuccess = bmwm.saveToPhotoGallery("");

			// UI Thread work here
			handler.post(() -> {
				SkySafariActivity.currentInstance.showActivity(false);

				if (saveSuccess) {
					Utility.showAlert(SkySafariActivity.currentInstance,
						SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_image_saved),
						SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_image_saved_to_the_android_photo_gallery),
						null);
				} else {
					Utility.showAlert(SkySafariActivity.currentInstance,
						SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_error_saving_image),
						SkySafariActivity.currentInstance.getString(R.string.origin_snapshot_could_not_save_image),
						null);
				}

				// Runs after either alert, so a failed save also closes the image screen.
				CommonFragment.popFragment();
			});
		});
		executor.shutdown();
	}

	void trashImageTapped() {
		CommonFragment.popFragment();
	}

}
