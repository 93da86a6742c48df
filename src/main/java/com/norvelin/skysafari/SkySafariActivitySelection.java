/*
 * Builds and drives the menus offered for the object selected on the sky chart. There are three of
 * them: a circular on-screen menu centred on the selection marker, a small popup anchored above
 * the object-info area, and a fuller popup anchored above the selection button. Each one checks
 * the app edition flags, telescope state and audio availability to choose which actions appear. It
 * then routes every tap back to the owning SkySafariActivity and closes itself afterwards.
 * onCreate must run first, because every menu reads the activity reference it stores.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.ArrayList;

public class SkySafariActivitySelection implements SkySafariActivityExtension {

	/**
	 * Owning activity, set in onCreate; all menu actions are delegated to it.
	 */
	private SkySafariActivity skySafariActivity;
	/**
	 * Looked up lazily from the current activity instance on first show and reused afterwards.
	 */
	private CircleMenuView onScreenSelectionMenu;
	/**
	 * Drawable ids of the buttons currently in the circle menu, in display order; the click
	 * listener uses the tapped index to look up the action here.
	 */
	private ArrayList<Integer> onScreenSelectionMenuBtnIds;
	/**
	 * True between show and hide; positionOnScreenSelectionMenu does nothing while this is false.
	 */
	private boolean onScreenSelectionMenuShowing;

	@Override
	public void onCreate(SkySafariActivity skySafariActivity) {
		this.skySafariActivity = skySafariActivity;
	}

	public void showOnScreenSelectionMenu() {
		if (onScreenSelectionMenu == null) {
			onScreenSelectionMenu = (CircleMenuView) SkySafariActivity.currentInstance.findViewById(R.id.onScreenSelectionMenu);
		}
		// The view may be absent from the current layout, in which case no menu is shown.
		if (onScreenSelectionMenu == null) {
			return;
		}
		onScreenSelectionMenuBtnIds = new ArrayList();
		SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
		// Keeps a playing tour running only when it belongs to the selected object, and swaps in
		// the playing icon. Audio for any other object is stopped.
		if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjID)) {
			if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
				onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour_playing);
			} else {
				onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour);
			}
		} else {
			SkySafariAudio.getInstance().stopAudio();
			onScreenSelectionMenuBtnIds.add(R.drawable.v7_audiotour);
		}
		onScreenSelectionMenuBtnIds.add(R.drawable.btn_pronounce);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_galaxy);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_measure_white);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_observations_white);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_observe);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_list_white);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_graph_white);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_orbit_white);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_center_white);

		onScreenSelectionMenuBtnIds.add(R.drawable.v7_info);
		onScreenSelectionMenuBtnIds.add(R.drawable.v7_telescope);

		// Colors of the buttons that stay in the menu
		ArrayList disableButtonList = new ArrayList();
		boolean disable;
		// Walks backwards so that removing index i does not shift the entries still to be visited.
		// Kept buttons stay in their original relative order.
		for (int i = onScreenSelectionMenuBtnIds.size() - 1; i >= 0; --i) {
			int drawableId = onScreenSelectionMenuBtnIds.get(i);
			if (drawableId == R.drawable.v7_info) {
				if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(skySafariActivity);
					// On Plus/Pro the info button is removed whenever this preference reads true,
					// which is its default, so it stays only when the preference is stored as
					// false.
					disable = prefs.getBoolean("DisplayOnscreenInfoButton", true);
				} else {
					disable = true;
				}
			} else if (drawableId == R.drawable.v7_center_white) {
				// Center is never removed, so the list is never empty after the loop and the
				// move-to-front step below always has an element.
				disable = false;
			} else if (drawableId == R.drawable.v7_orbit_white) {
				// Orbit is kept unless a telescope connection is open on Plus/Pro, where the
				// telescope button is offered instead.
				disable = ((SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) && Telescope.isTelescopeOpen());
			} else if (drawableId == R.drawable.v7_graph_white) {
				disable = (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_BOX);
			} else if (drawableId == R.drawable.v7_list_white
					|| drawableId == R.drawable.v7_observe
					|| drawableId == R.drawable.v7_observations_white) {
				if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
					disable = false;
				} else {
					disable = true;
				}
			} else if (drawableId == R.drawable.v7_audiotour || drawableId == R.drawable.v7_audiotour_playing) {
				disable = !SkySafariAudio.getInstance().hasAudioTourForCurrentObject();
			} else if (drawableId == R.drawable.v7_galaxy) {
				// Galaxy view is offered only in the Lite edition.
				disable = !SkySafariApp.SKY_SAFARI_LITE;
			} else if (drawableId == R.drawable.btn_pronounce) {
				disable = !SkySafariAudio.getInstance().hasPronunciationForCurrentObject();
			} else if (drawableId == R.drawable.v7_telescope) {
				disable = !((SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) && Telescope.isTelescopeOpen());
			} else if (drawableId == R.drawable.v7_measure_white) {
				disable = !(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STELLA_ACCESS);
			} else {
				disable = false;
			}

			if (disable) {
				onScreenSelectionMenuBtnIds.remove(i);
			} else {
				// One colour entry per kept button, so its size always matches the button list.
				// Every entry is the same colour, so the reversed order in which they are added
				// has no effect.
				disableButtonList.add(Utility.colorResFromAttr(R.attr.colorPrimaryContainer));
			}
		}
		// Move the last button to the front
		Integer drawableId = onScreenSelectionMenuBtnIds.get(onScreenSelectionMenuBtnIds.size() - 1);
		onScreenSelectionMenuBtnIds.remove(onScreenSelectionMenuBtnIds.size() - 1);
		onScreenSelectionMenuBtnIds.add(0, drawableId);
		onScreenSelectionMenu.setButtons(SkySafariActivity.currentInstance, onScreenSelectionMenuBtnIds, disableButtonList);

		onScreenSelectionMenu.setEventListener(new CircleMenuView.EventListener() {
			@Override
			public void onButtonClickAnimationEnd(CircleMenuView view, int index) {
				Integer drawableId = onScreenSelectionMenuBtnIds.get(index);
				if (drawableId == R.drawable.v7_info) {
					// Info tapped
					skySafariActivity.showObjectInfo();
				} else if (drawableId == R.drawable.v7_center_white) {
					// Center tapped
					skySafariActivity.centerSelectedObject();
				} else if (drawableId == R.drawable.v7_orbit_white) {
					// Orbit tapped
					skySafariActivity.orbitModeTapped();
				} else if (drawableId == R.drawable.v7_telescope) {
					// Telescope tapped
					skySafariActivity.scopeViewController.goToTouched();
				} else if (drawableId == R.drawable.v7_graph_white) {
					// Graph tapped
					skySafariActivity.showGraph();
				} else if (drawableId == R.drawable.v7_list_white) {
					skySafariActivity.addToObservingList();
				} else if (drawableId == R.drawable.v7_observations_white) {
					skySafariActivity.showObservationsForSelectedObject();
				} else if (drawableId == R.drawable.v7_observe) {
					skySafariActivity.createNewObservation();
				} else if (drawableId == R.drawable.v7_measure_white) {
					skySafariActivity.toggleMeasureFrom();
				} else if (drawableId == R.drawable.v7_galaxy) {
					skySafariActivity.showInGalaxyView();
				} else if (drawableId == R.drawable.btn_pronounce) {
					skySafariActivity.pronounceObject();
				} else if (drawableId == R.drawable.v7_audiotour || drawableId == R.drawable.v7_audiotour_playing) {
					skySafariActivity.playAudioTour();
				}
				hideOnScreenSelectionMenu();
			}
		});
		adjustOnScreenSelectionMenuColor();
		skySafariActivity.chartView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
		// The flag has to be set before positionOnScreenSelectionMenu, which returns early while
		// it is false.
		onScreenSelectionMenuShowing = true;
		positionOnScreenSelectionMenu();
		onScreenSelectionMenu.setVisibility(View.VISIBLE);
		onScreenSelectionMenu.open(true);
	}

	public void adjustOnScreenSelectionMenuColor() {
		if (onScreenSelectionMenu == null) {
			return;
		}
		int numBtns = onScreenSelectionMenu.getChildCount();
		// Starts at child 1, leaving child 0 untouched. Only FloatingActionButton children get
		// MULTIPLY as their background tint mode.
		for (int i = 1; i < numBtns; ++i) {
			View v = onScreenSelectionMenu.getChildAt(i);
			if (!(v instanceof FloatingActionButton)) {
				continue;
			}
			v.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Centres the circle menu on the chart's selection marker by setting its top-left margins. It
	 * subtracts the parent's right and left margins from the X and Y positions, then half the
	 * menu's measured size. Example: a marker at (500, 300), zero parent margins and a 400×400
	 * menu give margins (300, 100). The casts assume the parent uses FrameLayout params and the
	 * menu uses RelativeLayout params.
	 */
	public void positionOnScreenSelectionMenu() {
		int xPos, yPos;
		if (onScreenSelectionMenu == null || !onScreenSelectionMenuShowing) {
			return;
		}
		ViewParent vpar = onScreenSelectionMenu.getParent();
		if (vpar instanceof ViewGroup) {
			float selMarkerX = SkyChart.getSelectionMarkerH();
			float selMarkerY = SkyChart.getSelectionMarkerV();
			ViewGroup pview = (ViewGroup) vpar;
			FrameLayout.LayoutParams playout = (FrameLayout.LayoutParams) pview.getLayoutParams();
			xPos = ((int) selMarkerX) - playout.rightMargin /* rightMargin for selection menu center X for some reason. */
					- onScreenSelectionMenu.getMeasuredWidth() / 2;
			yPos = ((int) selMarkerY) - playout.leftMargin /* leftMargin for selection menu center Y for some reason. */
					- onScreenSelectionMenu.getMeasuredHeight() / 2;
			RelativeLayout.LayoutParams ollayout = (RelativeLayout.LayoutParams) onScreenSelectionMenu.getLayoutParams();
			ollayout.setMargins(xPos, yPos, 0, 0);
			onScreenSelectionMenu.setLayoutParams(ollayout);
		}
	}

	/**
	 * Clearing the flag stops later positioning calls from moving a hidden menu. The view is made
	 * invisible rather than removed, so it can be found again on the next show.
	 */
	public void hideOnScreenSelectionMenu() {
		if (onScreenSelectionMenu != null) {
			onScreenSelectionMenu.close(false);
			onScreenSelectionMenuShowing = false;
			onScreenSelectionMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Always shows the menu and never hides it; it simply forwards to showSelectionMenu.
	 */
	void toggleSelectionMenu() {
		showSelectionMenu();
	}

	void showSelectionMenu() {
		// When hideFragments reports true the call stops there, so that tap does not open the
		// popup.
		if (skySafariActivity.hideFragments()) {
			return;
		}

		skySafariActivity.setMainNavSubVisibility(false);

		final PopupWindow selectionMenu = new SSPopupWindow(skySafariActivity);
		selectionMenu.setOnDismissListener(skySafariActivity);
		final LayoutInflater mPopupInflater = (LayoutInflater) skySafariActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup and view tree are inflated on every call; the activity is the dismiss
		// listener.
		View mSelectionMenu = mPopupInflater.inflate(R.layout.origin_selection_menu, null);

		SSTextView selectionLabel = (SSTextView) mSelectionMenu.findViewById(R.id.objectinfo_menu_objectname);
		ImageView closeBtn = (ImageView) mSelectionMenu.findViewById(R.id.objectinfo_menu_closebtn);
		final SecondarySettingsView objectInfoBtn = (SecondarySettingsView) mSelectionMenu.findViewById(R.id.objectinfo_menu_objectinfo);
		final SecondarySettingsView centerObjectBtn = (SecondarySettingsView) mSelectionMenu.findViewById(R.id.objectinfo_menu_centerobject);
		final SecondarySettingsView addToImagingScheduleBtn = (SecondarySettingsView) mSelectionMenu.findViewById(R.id.objectinfo_menu_addtoschedule);

		selectionLabel.setText(skySafariActivity.selectionNameInfoButton.getText().toString());
		// The label and close button share this listener but match no branch, so tapping them only
		// dismisses the popup.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == objectInfoBtn) {
					skySafariActivity.showObjectInfo();
				} else if (view == centerObjectBtn) {
					// Center here slews the telescope through scopeControl instead of re-centring
					// the chart as the circle menu does.
					SkySafariActivity.scopeControl.slewScope();
				} else if (view == addToImagingScheduleBtn) {
					ImagingSchedule currentImagingSchedule = ImagingScheduleFragment.imagingScheduleForTonightView();
					// With no schedule for tonight the tap adds nothing and just dismisses.
					if (currentImagingSchedule != null) {
						SkyObjectID selectionID = SkyChart.getSelectedObjectID();
						currentImagingSchedule.addSkyObject(SkyObjectHashMap.createWithSkyObjectID(selectionID), true);
					}
				}
				selectionMenu.dismiss();
			}
		};
		selectionLabel.setOnClickListener(ocl);
		closeBtn.setOnClickListener(ocl);
		objectInfoBtn.setOnClickListener(ocl);
		centerObjectBtn.setOnClickListener(ocl);
		addToImagingScheduleBtn.setOnClickListener(ocl);

		selectionMenu.setContentView(mSelectionMenu); // Top level view of inflated menu.
		selectionMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		selectionMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		selectionMenu.setFocusable(true);
		selectionMenu.setBackgroundDrawable(skySafariActivity.getResources().getDrawable(R.drawable.rounded_corner_main_menu_sub, skySafariActivity.getTheme()));

		skySafariActivity.adjustViewVisibilityForMenu(0f);

		// A zero measure spec is UNSPECIFIED, so the measured height is the popup's natural height
		// before it is shown.
		mSelectionMenu.measure(0, 0);
		int selectionMenuHeight = mSelectionMenu.getMeasuredHeight();

		LinearLayout objectInfo_containerView = (LinearLayout) skySafariActivity.mainContentView.findViewById(R.id.origin_objectInfo_containerView);
		if (objectInfo_containerView != null) {
			// A negative y offset of popup height plus anchor height places the popup above the
			// anchor. Example: a 200px popup over a 60px container gives an offset of -260.
			// Without the container, the selection name button is used as the anchor instead.
			selectionMenu.showAsDropDown((View) objectInfo_containerView, 0, -(selectionMenuHeight + objectInfo_containerView.getMeasuredHeight()), Gravity.TOP);
		} else {
			int selectionNameInfoBtnHeight = selectionMenuHeight + skySafariActivity.selectionNameInfoButton.getMeasuredHeight();
			selectionMenu.showAsDropDown((View) skySafariActivity.selectionNameInfoButton, 0, -selectionNameInfoBtnHeight, Gravity.TOP);
		}
	}

	/**
	 * Fuller selection popup. Visibility is decided in stages, and a later stage can override an
	 * earlier one: orbit starts visible, then Lite/Portal hide the advanced buttons, then Plus/Pro
	 * choose between orbit and scope.
	 */
	public void showSelectionMenuMore() {
		if (skySafariActivity.hideFragments()) {
			return;
		}

		skySafariActivity.setMainNavSubVisibility(false);

		final PopupWindow selectionMenu = new SSPopupWindow(skySafariActivity);
		selectionMenu.setOnDismissListener(skySafariActivity);
		final LayoutInflater mPopupInflater = (LayoutInflater) skySafariActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mSelectionMenu = mPopupInflater.inflate(R.layout.selection_menu, null);

		final Button infoBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_infoBtn);
		final Button centerBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_centerBtn);
		final Button graphBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_graphBtn);
		final Button orbitBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_orbitBtn);
		final Button galaxyViewBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_galaxyViewBtn);
		final Button pronounceBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_pronounceBtn);
		final Button audioTourBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_audioTourBtn);
		final Button measureBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_measureFromBtn);
		final View separatorView = mSelectionMenu.findViewById(R.id.selectionMenu_separator);
		final Button addToObsListBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_addToObservingListBtn);
		final Button createObsBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_createNewObservationBtn);
		final Button showObsBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_showObservationsBtn);
		final Button scopeBtn = (Button) mSelectionMenu.findViewById(R.id.selectionMenu_ScopeBtn);

		// The label reads "locate" while the compass is on and "center" otherwise; both call the
		// same centering action.
		centerBtn.setText(skySafariActivity.compassOn ? skySafariActivity.getString(R.string.skysafari_locateObject) : skySafariActivity.getString(R.string.skysafari_centerObject));

		orbitBtn.setVisibility(View.VISIBLE);

		SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
		// Same audio rule as the circle menu. The playing icon is set only when the selected
		// object's own tour is playing, and audio for any other object is stopped.
		if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjID)) {
			if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
				audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_audiotour_playing, 0, 0, 0);
			}
		} else {
			SkySafariAudio.getInstance().stopAudio();
		}

		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
			graphBtn.setVisibility(View.GONE);
			measureBtn.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			addToObsListBtn.setVisibility(View.GONE);
			createObsBtn.setVisibility(View.GONE);
			showObsBtn.setVisibility(View.GONE);
			scopeBtn.setVisibility(View.GONE);
		}

		if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
			// Orbit and scope are mutually exclusive on Plus/Pro: scope while a telescope is open,
			// orbit otherwise.
			orbitBtn.setVisibility(!Telescope.isTelescopeOpen() ? View.VISIBLE : View.GONE);
			scopeBtn.setVisibility(Telescope.isTelescopeOpen() ? View.VISIBLE : View.GONE);
		}

		// The measure button's label toggles according to whether measuring is already anchored on
		// the selected object; the click calls toggleMeasureFrom either way.
		if (SkyChart.measureFromSelectedObject()) {
			measureBtn.setText(skySafariActivity.getString(R.string.skysafari_cancelMeasureFrom));
		} else {
			measureBtn.setText(skySafariActivity.getString(R.string.skysafari_measureFrom));
		}

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == infoBtn) {
					skySafariActivity.showObjectInfo();
				} else if (view == centerBtn) {
					skySafariActivity.centerSelectedObject();
				} else if (view == graphBtn) {
					skySafariActivity.showGraph();
				} else if (view == orbitBtn) {
					skySafariActivity.orbitModeTapped();
				} else if (view == scopeBtn) {
					skySafariActivity.scopeViewController.goToTouched();
				} else if (view == measureBtn) {
					skySafariActivity.toggleMeasureFrom();
				} else if (view == galaxyViewBtn) {
					skySafariActivity.showInGalaxyView();
				} else if (view == pronounceBtn) {
					skySafariActivity.pronounceObject();
				} else if (view == audioTourBtn) {
					skySafariActivity.playAudioTour();
				} else if (view == addToObsListBtn) {
					skySafariActivity.addToObservingList();
				} else if (view == createObsBtn) {
					skySafariActivity.createNewObservation();
				} else if (view == showObsBtn) {
					skySafariActivity.showObservationsForSelectedObject();
				} else {
					skySafariActivity.notImplemented();
				}
				selectionMenu.dismiss();
			}
		};
		infoBtn.setOnClickListener(ocl);
		centerBtn.setOnClickListener(ocl);
		graphBtn.setOnClickListener(ocl);
		orbitBtn.setOnClickListener(ocl);
		galaxyViewBtn.setOnClickListener(ocl);
		pronounceBtn.setOnClickListener(ocl);
		audioTourBtn.setOnClickListener(ocl);
		measureBtn.setOnClickListener(ocl);
		addToObsListBtn.setOnClickListener(ocl);
		createObsBtn.setOnClickListener(ocl);
		showObsBtn.setOnClickListener(ocl);
		scopeBtn.setOnClickListener(ocl);

		// Lite first resolves the sound files for the selection, then enables pronounce and audio
		// tour only when a file path was found.
		if (SkySafariApp.SKY_SAFARI_LITE) {
			skySafariActivity.getSoundFilesForSelectedObject();
			audioTourBtn.setEnabled((skySafariActivity.audioTourFilePath != null));
			pronounceBtn.setEnabled((skySafariActivity.pronounceFilePath != null));
		}

		selectionMenu.setContentView(mSelectionMenu); // Top level view of inflated menu.
		selectionMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		selectionMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		selectionMenu.setFocusable(true);
		mSelectionMenu.measure(0, 0);
		int selectionMenuHeight = mSelectionMenu.getMeasuredHeight();
		// Offset combines the popup's natural height with the selection button's height so the
		// popup sits directly above the button.
		int selectionBtnHeight = selectionMenuHeight + skySafariActivity.selectionBtn.getMeasuredHeight();
		skySafariActivity.adjustViewVisibilityForMenu(0f);
		selectionMenu.setBackgroundDrawable(skySafariActivity.getResources().getDrawable(R.drawable.v7_observe_bg, skySafariActivity.getTheme()));
		// Show the menu above the selection button
		selectionMenu.showAsDropDown((View) skySafariActivity.selectionBtn, 0, -selectionBtnHeight, Gravity.TOP);
	}

}
