/*
 * Lets the user stamp an astronomy image with optional captions (exposure, screen name, capture
 * date and location, target name) and a logo, optionally crop it, and share the result.
 * onCreateView gathers the caption strings and may fill in a location later from a background
 * task. Each toggle button flips a caption view through updateShareInfo, which records what to
 * draw in mTextLabelMap. applyTextToBitmap then redraws a fresh copy of the crop or asset image
 * through drawBitmapText, and refreshButtons updates the icons. The map starts empty, so nothing
 * is drawn until a label is toggled on, and sharing sends whatever bitmap the image view is
 * showing.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDetailShareFragment extends SkyObjectImageFragment implements View.OnClickListener {
	private static final String TAG = "ImageDetailShareFragment";
	private static final int EXPORT_TEXT_FONT_SIZE = 48;
	/**
	 * Holds the text to draw for each TextLabel; a missing key or "" means the label is off, and
	 * ICON uses the marker "src" when on.
	 */
	private HashMap<Enum<?>, String> mTextLabelMap;
	private String mStrExposure, mStrName, mStrDateAndLocation, mStrDetails;
	private TextView exposureTimeTv, mTextName, mTextDateAndLocation, mTextDetails ;
	private ImageView mTextIcon;
	private SSButton exposureTimeButton, nameButton, dateButton, mButtonDetails, logoButton, cropButton;
	private enum TextLabel {EXPOSURE, NAME, DATE_AND_LOCATION, DETAILS, ICON};
	/**
	 * Result of the last crop; when set it replaces assetImage both as the drawing source and as
	 * the starting point of the next crop.
	 */
	private Bitmap croppedImage;
	private Resources mResources;
	/**
	 * Set by setUseAlreadyLoadedImage so the superclass load and refresh are skipped and the
	 * supplied bitmap is used as is.
	 */
	private boolean usingAlreadyLoadedImage;


	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.image_detail_share, container, false);
		initializeImageView();

		exposureTimeTv = mainView.findViewById(R.id.imageDetailShare_textExposure);
		mTextName = mainView.findViewById(R.id.imageDetailShare_textName);
		mTextDateAndLocation = mainView.findViewById(R.id.imageDetailShare_textDate);
		mTextDetails = mainView.findViewById(R.id.imageDetailShare_textDetails);
		mTextIcon = mainView.findViewById(R.id.imageDetailShare_textIcon);
		exposureTimeButton = mainView.findViewById(R.id.imageDetailShare_exposureBtn);
		nameButton = mainView.findViewById(R.id.imageDetailShare_nameBtn);
		dateButton = mainView.findViewById(R.id.imageDetailShare_dateBtn);
		mButtonDetails = mainView.findViewById(R.id.imageDetailShare_detailsBtn);
		logoButton = mainView.findViewById(R.id.imageDetailShare_logoBtn);
		cropButton = mainView.findViewById(R.id.imageDetailShare_cropBtn);
		updateName();
		mStrExposure = skyObjectImage.getImageCaptureExposureTime(true);
		// Builds a locale-ordered pattern from the skeleton, so field order and separators follow
		// the device locale rather than the literal string.
		String dateFormat= DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy-MM-dd / HH:mm");
		mStrDateAndLocation = skyObjectImage.getImageCapturedDateStr(dateFormat);

		// Append the capture location when the image carries GPS data in its EXIF
		Uri mediaUri = skyObjectImage.getGoogleMediaUri();
		if (mediaUri != null) {
			// ExifInterface reads GPS tags through the descriptor; an IOException anywhere
			// here is swallowed and the date is shown without a location.
			try (ParcelFileDescriptor pfd = SkySafariActivity.currentInstance.getApplicationContext().getContentResolver().openFileDescriptor(skyObjectImage.getGoogleMediaUri(),
					"rw")) {
				ExifInterface ei = new ExifInterface(pfd.getFileDescriptor());
				double[] latLong = ei.getLatLong();
				if (latLong != null && latLong.length >= 2) {
					UserLocation[] userLocation = new UserLocation[1];
					// ExifInterface returns latitude then longitude, so longitude is passed first
					// here, both converted to radians; the result comes back through the
					// one-element array.
					LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(latLong[1]), AstroLib.DEG_TO_RAD(latLong[0]), userLocation, true);
					UserLocation location = userLocation[0];
					// Reverse geocoding runs off the main thread, and the result is posted to the
					// main looper because it updates the TextView; a geocoded name wins, and the
					// nearest known location name is the fallback.
					ExecutorService executor = Executors.newSingleThreadExecutor();
					executor.execute(() -> {
						String reverseGeocodedLocation = Utility.reverseGeocodeLocation(latLong[0], latLong[1], false);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(() -> {
							if (reverseGeocodedLocation != null && reverseGeocodedLocation.length() > 0) {
								mStrDateAndLocation += " / " + reverseGeocodedLocation;
							} else if (location != null && location.locationName != null
									&& location.locationName.length() > 0) {
								mStrDateAndLocation += " / " + location.locationName;
							}
							mTextDateAndLocation.setText(mStrDateAndLocation);
						});
					});
					executor.shutdown();
				}
				// The background task uses only latLong and location, not the descriptor, so
				// closing it when this block ends does not affect that task.
			} catch (IOException e) {}
		}
		mStrDetails = skyObjectImage.getTargetName();
		if (mStrDetails == null) mStrDetails = "";

		exposureTimeTv.setText(mStrExposure);
		mTextName.setText(mStrName);
		mTextDateAndLocation.setText(mStrDateAndLocation);
		mTextDetails.setText(mStrDetails);
		exposureTimeTv.setTextSize(EXPORT_TEXT_FONT_SIZE);
		mTextName.setTextSize(EXPORT_TEXT_FONT_SIZE);
		mTextDateAndLocation.setTextSize(EXPORT_TEXT_FONT_SIZE);
		mTextDetails.setTextSize(EXPORT_TEXT_FONT_SIZE);

		exposureTimeButton.setOnClickListener(this);
		// An empty exposure string leaves its button disabled, just as an empty target name
		// disables the details button below.
		exposureTimeButton.setEnabled(mStrExposure != null && mStrExposure.length() > 0);
		nameButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		mButtonDetails.setOnClickListener(this);
		mButtonDetails.setEnabled(mStrDetails != null && mStrDetails.length() > 0);
		logoButton.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		// The map and mResources must exist before loadFromSkyObjectImage, because loading can
		// reach applyTextToBitmap, which reads both.
		mTextLabelMap = new HashMap<>();
		mResources = getResources();
		loadFromSkyObjectImage();

		return mainView;
	}

	@Override
	public void onClick(View v) {
		if (v == exposureTimeButton) {
			updateShareInfo(exposureTimeTv, TextLabel.EXPOSURE);
		}
		else if (v == nameButton) {
			// With no screen name, the label is not toggled; the dialog offers to replace this
			// screen with account settings instead.
			if (mStrName == null || mStrName.length() == 0) {
				SSAlertDialogBuilder builder = new SSAlertDialogBuilder(this.getActivity());
				builder.setTitle("No Name Set");
				builder.setMessage("You do not have a name set in your Account Information.");
				builder.setPositiveButton("Open Account Information", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CommonFragment.popFragment();
						CommonFragment.addFragment(new AccountInformationSettingsFragment(), R.id.mainContentView);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else updateShareInfo(mTextName, TextLabel.NAME);
		}
		else if (v == dateButton) {
			updateShareInfo(mTextDateAndLocation, TextLabel.DATE_AND_LOCATION);
		}
		else if (v == mButtonDetails) {
			updateShareInfo(mTextDetails, TextLabel.DETAILS);
		}
		else if (v == logoButton) {
			updateShareInfo(mTextIcon, TextLabel.ICON);
		} else if (v == cropButton) {
			cropRotateImg();
		}

		// Runs after every click, including share and crop; for crop, the crop listener redraws
		// again once the new bitmap arrives.
		applyTextToBitmap();
		refreshButtons();

		if (v == shareBtn) {
			// Takes the displayed bitmap, which already has the overlay burned in, and pairs it
			// with EXIF read from the original media.
			imageBitmap = ((BitmapDrawable) (touchImageView.getDrawable())).getBitmap();
			SkySafariActivity activity = SkySafariActivity.currentInstance;
			Map exifData = BitmapWithMetadata.loadExifDataAsMap(skyObjectImage.resolveMediaUri(activity), activity);
			shareImage(
					new BitmapWithMetadata(imageBitmap, exifData),
					skyObjectImage.getTargetName(), skyObjectImage.getTargetName() + " " + skyObjectImage.getCreatedAt(), shareBtn);
		}
	}

	/**
	 * Toggles the view's visibility; turning it on snapshots the view's current text into the map,
	 * so later changes to the TextView are not drawn until the label is toggled again.
	 */
	private void updateShareInfo(View view_src, TextLabel labelType) {
		if (view_src.getVisibility() == View.INVISIBLE) {
			view_src.setVisibility(View.VISIBLE);
			if (view_src instanceof TextView) {
				TextView textView = (TextView) view_src;
				mTextLabelMap.put(labelType, textView.getText().toString());
			}
			if (view_src instanceof ImageView) {
				// Image views have no text, so "src" marks the logo as on; drawBitmapText checks
				// for exactly this value.
				mTextLabelMap.put(labelType, "src");
			}
		}
		else {
			view_src.setVisibility(View.INVISIBLE);
			if (view_src instanceof TextView) {
				mTextLabelMap.put(labelType, "");
			}
			if (view_src instanceof ImageView) {
				mTextLabelMap.put(labelType , "");
			}
		}
	}

	void cropRotateImg() {
		CropImageFragment cropImageFragment = new CropImageFragment();
		// Cropping starts from the previous crop when there is one, so successive crops build on
		// each other.
		cropImageFragment.originalBitmap = croppedImage != null ? croppedImage : assetImage;
		cropImageFragment.listener = new CropImageFragment.OnUpdateBitmapListener() {
			@Override
			public void onUpdate(Bitmap bitmap) {
				croppedImage = bitmap;
				applyTextToBitmap();
			}
		};
		CommonFragment.addFragment(cropImageFragment, R.id.mainContentView);
	}

	private Bitmap drawBitmapText(Bitmap sourceBitmap) {
		String name = extractStrItem(mTextLabelMap.get(TextLabel.NAME));
		String exp = extractStrItem(mTextLabelMap.get(TextLabel.EXPOSURE));
		// The separator is added only when both parts are non-empty: name "M" and exposure "30s"
		// give "M | 30s", while an empty name gives just "30s".
		String topText = name + (name.length() > 0 && exp.length() > 0 ? " | " : "") + exp;

		String date = extractStrItem(mTextLabelMap.get(TextLabel.DATE_AND_LOCATION));
		String details = extractStrItem(mTextLabelMap.get(TextLabel.DETAILS));
		String bottomText = date + (date.length() > 0 && details.length() > 0 ?  " / " : "") + details;

		// A mutable ARGB_8888 copy is drawn on, so the source bitmap stays clean and every redraw
		// starts without the earlier text.
		Bitmap editedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = editedBitmap.getWidth(), h = editedBitmap.getHeight();
		Canvas canvas = new Canvas(editedBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(mResources.getFont(R.font.nasalization_rg));
		float textSize = mResources.getDimensionPixelSize(R.dimen.detail_share_bitmap_font_size);
		// Scales the base size by image width relative to 3056 px, with a minimum from resources:
		// a 1528 px wide image gets half the base size unless that is below the minimum.
		textSize  = Math.max(mResources.getDimensionPixelSize(R.dimen.detail_share_bitmap_min_font_size), textSize * ((float)w / (float)3056.0));
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(bottomText, 0, bottomText.length(), bounds);
		// The bottom line's baseline sits one text height above the bottom edge, and the top line
		// is placed above it by the larger of its own height and 1.3 times the text size.
		int y = h - bounds.height() + 2;
		canvas.drawText(bottomText, 2, y, paint);

		paint.getTextBounds(topText, 0, topText.length(), bounds);
		canvas.drawText(topText, 2, y - (int)(float)Math.max(bounds.height(), textSize * 1.3) + 2, paint);

		if (extractStrItem(mTextLabelMap.get(TextLabel.ICON)).equals("src")) {
			// The logo is 25% of the image width and 0.2607 times that tall, drawn 1 px in from
			// the bottom-right corner; a 4000 px wide image gets a 1000 by 260 logo.
			int logoWidth = (int) (w * 0.25);
			int logoHeight = (int) (logoWidth * 0.2607);
			Bitmap logoBitmap = BitmapFactory.decodeResource(mResources, R.drawable.celestron_origin_white);
			logoBitmap = Bitmap.createScaledBitmap(logoBitmap, logoWidth, logoHeight, false);
			canvas.drawBitmap(logoBitmap, w - logoWidth - 1, h - logoHeight - 1, null);
		}
		return editedBitmap;
	}

	/**
	 * Turns a null map value into "", so callers can test length and concatenate without null
	 * checks.
	 */
	public String extractStrItem(Object obj) {
		return obj != null ? obj.toString() : "";
	}

	/**
	 * Uses the current user's observing-status screen name, or "" when the status or its inner
	 * object is missing, which later triggers the "No Name Set" dialog.
	 */
	private void updateName()
	{
		if (SCParseUser.currentUser().getUserObservingStatus() != null)
		{
			UserObservingStatus userObservingStatus = SCParseUser.currentUser().getUserObservingStatus();
			if (userObservingStatus.observingStatus != null) {
				mStrName = userObservingStatus.observingStatus.getScreenName();
			} else {
				mStrName = "";
			}
		}
		else
		{
			mStrName = "";
		}

		Log.d(TAG, "updateName: " + mStrName);
	}

	@Override
	void loadFromSkyObjectImage() {
		if (!usingAlreadyLoadedImage) {
			super.loadFromSkyObjectImage();
		}
	}

	@Override
	void refreshImageView() {
		if (!usingAlreadyLoadedImage) {
			super.refreshImageView();
		}
		// The overlay is always reapplied, even when loading was skipped for an already loaded
		// image.
		applyTextToBitmap();
	}

	void setUseAlreadyLoadedImage(Bitmap currentTexture) {
		// A null bitmap turns normal loading back on and also clears assetImage.
		usingAlreadyLoadedImage = currentTexture != null;
		assetImage = currentTexture;
	}

	@Override
	void setAssetImage(Bitmap newImage) {
		Log.d(TAG, "setAssetImage");
		super.setAssetImage(newImage);
		// Redraws the captions onto each new asset image as it arrives.
		applyTextToBitmap();
	}

	private void applyTextToBitmap() {
		// Does nothing until both an image and the view exist; with a crop present, that crop is
		// the source instead of the asset.
		if (assetImage == null || touchImageView == null) {
			return;
		}
		Bitmap sourceBitmap = croppedImage != null ? croppedImage : assetImage;
		Bitmap editedBitmap = drawBitmapText(sourceBitmap);
		touchImageView.setImageBitmap(editedBitmap);
	}

	@Override
	void refreshButtons() {
		if (extractStrItem(mTextLabelMap.get(TextLabel.EXPOSURE)).length() > 0) {
			exposureTimeButton.setIcon(getActivity().getDrawable(R.drawable.baseline_access_time_filled_24));
		} else {
			exposureTimeButton.setIcon(getActivity().getDrawable(R.drawable.outline_access_time_24));
		}
		if (extractStrItem(mTextLabelMap.get(TextLabel.NAME)).length() > 0) {
			nameButton.setIcon(getActivity().getDrawable(R.drawable.baseline_account_circle_24));
		} else {
			nameButton.setIcon(getActivity().getDrawable(R.drawable.outline_account_circle_24));
		}
		if (extractStrItem(mTextLabelMap.get(TextLabel.DATE_AND_LOCATION)).length() > 0) {
			dateButton.setIcon(getActivity().getDrawable(R.drawable.baseline_calendar_today_24));
		} else {
			dateButton.setIcon(getActivity().getDrawable(R.drawable.outline_calendar_today_24));
		}
		if (extractStrItem(mTextLabelMap.get(TextLabel.DETAILS)).length() > 0) {
			mButtonDetails.setIcon(getActivity().getDrawable(R.drawable.info_filled));
		} else {
			mButtonDetails.setIcon(getActivity().getDrawable(R.drawable.info_in_circle));
		}
		if (extractStrItem(mTextLabelMap.get(TextLabel.ICON)).length() > 0) {
			logoButton.setIcon(getActivity().getDrawable(R.drawable.baseline_star_24));
		} else {
			logoButton.setIcon(getActivity().getDrawable(R.drawable.outline_star_outline_24));
		}
	}
}
