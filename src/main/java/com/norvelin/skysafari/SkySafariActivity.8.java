package com.norvelin.skysafari;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.view.OnApplyWindowInsetsListener;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.UserDataListener;
import java.util.ArrayList;

public class SkySafariActivity extends AppActivity implements 
	Constants, DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
	View.OnLayoutChangeListener, OnApplyWindowInsetsListener, PopupMenu.OnMenuItemClickListener, 
	PopupWindow.OnDismissListener, ObservingListPickedListener, UserDataListener, 
	ElementsDownloaderCallback, TimeFlow.OnJulianDateChangedListener, 
	TimeFlow.OnTimeFlowChangedListener {

	SkyBox skyBox;
	Settings settings;
	ChartView chartView;
	boolean compassOn;

	static public SkySafariActivity currentInstance;
	private boolean onScreenSelectionMenuShowing;
	private CircleMenuView onScreenSelectionMenu;
	private ArrayList<Integer> onScreenSelectionMenuBtnIds;
	
	String audioTourFilePath;
	String pronounceFilePath;
	
	public static Bundle onResumeBundle;
	private static long lastShowNotificationTime = 0;

	SSButton observeBtn;
	SSButton selectionBtn;
	SSButton searchBtn;
	
	TextView skyBoxStatusLabel;

	public void showNotification(Bundle extras) {
		long curTime = System.currentTimeMillis();
		// Allows at most one notification per second across all instances, because the timestamp
		// is static. Calls that arrive within 1000 ms of the last accepted one are dropped.
		if ((curTime - lastShowNotificationTime) > 1000) {
			lastShowNotificationTime = curTime;
			Utility.runAfterDelay(new Runnable() {
				@Override
				public void run() {
					// retrieve the notified object from the extras
					SkyObjectID skyObjectID = new SkyObjectID();
					// Bundle.getLong yields 0 for a missing key and getString yields null, so
					// incomplete extras still build an ID rather than failing here.
					skyObjectID.file = extras.getLong("com.norvelin.skysafari.NotificationFile");
					skyObjectID.region = extras.getLong("com.norvelin.skysafari.NotificationRegion");
					skyObjectID.index = extras.getLong("com.norvelin.skysafari.NotificationIndex");
					skyObjectID.catnum = extras.getLong("com.norvelin.skysafari.NotificationCatNum");
					skyObjectID.name =  extras.getString("com.norvelin.skysafari.NotificationName");
					// currentInstance is read when the delayed task runs, not when
					// showNotification was called, so it acts on whichever activity is current by
					// then.
					SkySafariActivity activity = currentInstance;
					activity.settings.setRealTime(true);
					SkyChart.setSelectedObject(skyObjectID);
					// The field of view is set to 90 degrees, converted to radians, before
					// fovChanged() and recentering use it.
					SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));
					activity.fovChanged();
					activity.updateSelectedObject();
					activity.centerSelectedObject();
				}
			}, 1000);
		}
		// Cleared whether or not the notification was throttled, so the same bundle is not handled
		// again.
		onResumeBundle = null;
	}

	public void showObjectInfo() {
		chartView.setNeedsDisplay();
		ObjectInfoFragment fragment = new ObjectInfoFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	public void showObservationsForSelectedObject() {
		ObservationsFragment fragment = new ObservationsFragment();
		fragment.skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(SkyChart.getSelectedObjectID());
		fragment.showAll = false; // show for selected object
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showObserveMenu() {
		// When hideFragments() returns true, the tap is consumed and no menu opens.
		if (hideFragments()) {
			return;
		}
		setMainNavSubVisibility(false);
		
		final PopupWindow popupWindow = new SSPopupWindow(this);
		// Attaching the popup to the decor frame keeps it within the window's decor instead of
		// overlapping system bars.
		popupWindow.setAttachedInDecor(true);
		popupWindow.setOnDismissListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View menuView2 = getLayoutInflater().inflate(R.layout.observe_menu, null);

		final Button eventsFinderBtn = menuView2.findViewById(R.id.observeMenu_EventsFinderBtn);
		final Button plannerBtn = menuView2.findViewById(R.id.observeMenu_plannerBtn);
		final Button observingListsBtn = menuView2.findViewById(R.id.observeMenu_observingListBtn);
		final Button observationsBth = menuView2.findViewById(R.id.observeMenu_observationsBtn);
		final Button sessionsBtn = menuView2.findViewById(R.id.observeMenu_sessionsBtn);
		final Button sitesBtn = menuView2.findViewById(R.id.observeMenu_sitesBtn);
		final Button scopeDisplayBtn = menuView2.findViewById(R.id.observeMenu_scopeDisplayBtn);
		final Button equipmentBtn = menuView2.findViewById(R.id.observeMenu_equipmentBtn);

		View.OnClickListener menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == eventsFinderBtn) {
					showEventsFinder();
				} else if (v == plannerBtn) {
					showPlanner();
				} else if (v == observingListsBtn) {
					showObservingLists();
				} else if (v == observationsBth) {
					showObservations();
				} else if (v == sessionsBtn) {
					showSessions();
				} else if (v == sitesBtn) {
					showObservingSites();
				} else if (v == scopeDisplayBtn) {
					showScopeDisplay();
				} else if (v == equipmentBtn) {
					showEquipment();
				}
				// Every button dismisses the popup after running its action, including taps that
				// match no branch.
				popupWindow.dismiss();
			}
		};
		eventsFinderBtn.setOnClickListener(menuClickListener);
		plannerBtn.setOnClickListener(menuClickListener);
		observingListsBtn.setOnClickListener(menuClickListener);
		observationsBth.setOnClickListener(menuClickListener);
		sessionsBtn.setOnClickListener(menuClickListener);
		sitesBtn.setOnClickListener(menuClickListener);
		scopeDisplayBtn.setOnClickListener(menuClickListener);
		equipmentBtn.setOnClickListener(menuClickListener);
		
		// Set content
		popupWindow.setContentView(menuView2);
		
		// Show anchored to button
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes the back key and is dismissed by touches outside it.
		popupWindow.setFocusable(true);

		// The popup view has not been laid out yet, so it must be measured here or
		// getMeasuredHeight() returns 0.
		menuView2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		// This value is the full menu height, not padding.
		int paddingHeight = menuView2.getMeasuredHeight();
		int measuredHeight = observeBtn.getMeasuredHeight();

		// The popup should end just above the button. showAsDropDown places it below the anchor,
		// so it is lifted by its own height plus the button's height. For example, a 400 px menu
		// over a 120 px button gives an offset of -520.
		int yOffset = paddingHeight + measuredHeight;

		adjustViewVisibilityForMenu(0.0f);

		Drawable observeBgDrawable = getResources().getDrawable(R.drawable.v7_observe_bg, getTheme());
		popupWindow.setBackgroundDrawable(observeBgDrawable);

		popupWindow.showAsDropDown(observeBtn, 0, -yOffset, Gravity.TOP);

		adjustNavButtonsForTheme();
	}

	private void showObservations() {
		ObservationsFragment fragment = new ObservationsFragment();
		fragment.showAll = true;
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}
	
	private void showObservingLists() {
		ObservingListsFragment fragment = new ObservingListsFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}
	
	private void showObservingSites() {
		ObservingSitesFragment fragment = new ObservingSitesFragment();
		fragment.locationGroup = 0;
		fragment.standAlone = true;
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	public void showOnScreenSelectionMenu() {
		if (onScreenSelectionMenu == null) {
			onScreenSelectionMenu = currentInstance.findViewById(R.id.onScreenSelectionMenu);
		}
		if (onScreenSelectionMenu != null) {
			onScreenSelectionMenuBtnIds = new ArrayList<Integer>();
			SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
			// Audio that belongs to a different object is stopped before the menu is built. The
			// tour button then shows its playing icon only when this object's tour is playing.
			if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjectID)) {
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
			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Walks the list from the end so that remove(i) only shifts entries that were already
			// checked. Each kept button adds one color, so colors ends up the same length as the
			// button list; all entries are the same color, so the reverse order does not matter.
			for (int i = onScreenSelectionMenuBtnIds.size() - 1; i >= 0; i--) {
				boolean removeBtn = false;
				int btnId = onScreenSelectionMenuBtnIds.get(i);
				if (btnId == R.drawable.v7_info) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && ! SkySafariApp.SKY_SAFARI_PRO) {
						removeBtn = true;
					} else {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						String key = "DisplayOnscreenInfoButton";
						removeBtn = prefs.getBoolean(key, true);
					}
				} else if (btnId == R.drawable.v7_list_white ||
						btnId == R.drawable.v7_observe ||
						btnId == R.drawable.v7_observations_white) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO) {
						removeBtn = true;
					}
				} else if (btnId == R.drawable.v7_measure_white) {
					if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.STELLA_ACCESS) {
						removeBtn = true;
					}
				} else if (btnId == R.drawable.v7_graph_white) {
					// The graph button is kept in every build except Lite, Portal and SkyBox.
					if (SkySafariApp.SKY_SAFARI_LITE ||
						  SkySafariApp.SKY_PORTAL ||
						  SkySafariApp.SKY_BOX) {
						  removeBtn = true;
					  }
				} else if ((btnId == R.drawable.v7_audiotour) ||
					(btnId == R.drawable.v7_audiotour_playing)) {
					// The audio buttons are kept only when the current object has a matching tour
					// or pronunciation.
					removeBtn = !SkySafariAudio.getInstance().hasAudioTourForCurrentObject();
				} else if (btnId == R.drawable.btn_pronounce) {
					removeBtn = !SkySafariAudio.getInstance().hasPronunciationForCurrentObject();
				} else if (btnId == R.drawable.v7_galaxy) {
					removeBtn = SkySafariApp.SKY_SAFARI_LITE;
				}
				if (removeBtn) {
					onScreenSelectionMenuBtnIds.remove(i);
				} else {
					colors.add(Utility.colorResFromAttr(R.attr.colorPrimaryContainer));
				}
			}
			// move the last button to the front
			Integer observeId = onScreenSelectionMenuBtnIds.get(onScreenSelectionMenuBtnIds.size() - 1);
			onScreenSelectionMenuBtnIds.remove(onScreenSelectionMenuBtnIds.size() - 1);
			onScreenSelectionMenuBtnIds.add(0, observeId);

			onScreenSelectionMenu.setButtons(currentInstance, onScreenSelectionMenuBtnIds, colors);
			onScreenSelectionMenu.setEventListener(new CircleMenuView.EventListener() {

			  @Override
			  public void onButtonClickAnimationEnd(CircleMenuView view, int buttonIndex) {
				// buttonIndex indexes the list as passed to setButtons, after the reordering
				// above. Any change to the order must keep the two in step.
				int btnId = onScreenSelectionMenuBtnIds.get(buttonIndex);
				if (btnId == R.drawable.v7_info) {
					showObjectInfo();
				} else if (btnId == R.drawable.v7_center_white) {
					centerSelectedObject();
				} else if (btnId == R.drawable.v7_orbit_white) {
					orbitModeTapped();
				} else if (btnId == R.drawable.v7_graph_white) {
					showGraph();
				} else if (btnId == R.drawable.v7_list_white) {
					addToObservingList();
				} else if (btnId == R.drawable.v7_observations_white) {
					showObservationsForSelectedObject();
				} else if (btnId == R.drawable.v7_observe) {
					createNewObservation();
				} else if (btnId == R.drawable.v7_measure_white) {
					toggleMeasureFrom();
				} else if (btnId == R.drawable.v7_galaxy) {
					showInGalaxyView();
				} else if (btnId == R.drawable.btn_pronounce) {
					pronounceObject();
				} else if ((btnId == R.drawable.v7_audiotour) ||
					(btnId == R.drawable.v7_audiotour_playing)) {
						SkySafariActivity.this.playAudioTour();
				}
				hideOnScreenSelectionMenu();
			  }
			});
			adjustOnScreenSelectionMenuColor();
			chartView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
			onScreenSelectionMenuShowing = true;
			// The menu is positioned before it becomes visible and opens, so it does not appear at
			// a stale spot.
			positionOnScreenSelectionMenu();
			onScreenSelectionMenu.setVisibility(View.VISIBLE);
			onScreenSelectionMenu.open(true);
		}
	}

	private void showPlanner() {
		PlannerFragment fragment = new PlannerFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showScopeDisplay() {
		ScopeDisplayFragment fragment = new ScopeDisplayFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}
	
	private void showSearch() {
		if (hideFragments()) {
			return;
		}
		chartView.setNeedsDisplay();
		SearchFragment fragment = new SearchFragment();
		// A pop-out button is given to the search fragment only on tablets.
		if (isRunningOnTablet(this)) {
			fragment.popOutButton = searchBtn;
		}
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showSelectionMenu() {
		if (hideFragments()) {
			return;
		}
		setMainNavSubVisibility(false);

		final PopupWindow popupWindow = new SSPopupWindow(this);
		popupWindow.setOnDismissListener(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.selection_menu, null);

		final Button infoBtn = menuView.findViewById(R.id.selectionMenu_infoBtn);
		final Button centerBtn = menuView.findViewById(R.id.selectionMenu_centerBtn);
		final Button graphBtn = menuView.findViewById(R.id.selectionMenu_graphBtn);
		final Button orbitBtn = menuView.findViewById(R.id.selectionMenu_orbitBtn);
		final Button galaxyViewBtn = menuView.findViewById(R.id.selectionMenu_galaxyViewBtn);
		final Button pronounceBtn = menuView.findViewById(R.id.selectionMenu_pronounceBtn);
		final Button audioTourBtn = menuView.findViewById(R.id.selectionMenu_audioTourBtn);
		final Button measureFromBtn = menuView.findViewById(R.id.selectionMenu_measureFromBtn);
		final View separatorView = menuView.findViewById(R.id.selectionMenu_separator);
		final Button addToObservingListBtn = menuView.findViewById(R.id.selectionMenu_addToObservingListBtn);
		final Button createNewObservationBtn = menuView.findViewById(R.id.selectionMenu_createNewObservationBtn);
		final Button showObservationsBtn = menuView.findViewById(R.id.selectionMenu_showObservationsBtn);
		
		// Update center button name
		centerBtn.setText(getString(compassOn ? R.string.skysafari_locateObject : R.string.skysafari_centerObject));

		orbitBtn.setVisibility(View.VISIBLE);

		SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
		// Audio for another object is stopped. For this object, the tour button shows the playing
		// icon only while its tour plays.
		if (SkySafariAudio.getInstance().isCurrentAudioForObject(selectedObjectID)) {
			if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
				audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_audiotour_playing, 0, 0, 0);
			}
		} else {
			SkySafariAudio.getInstance().stopAudio();
		}
		

		// Lite and Portal builds hide the graph, measure, observing-list and observation items,
		// along with their separator.
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
			graphBtn.setVisibility(View.GONE);
			measureFromBtn.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			addToObservingListBtn.setVisibility(View.GONE);
			createNewObservationBtn.setVisibility(View.GONE);
			showObservationsBtn.setVisibility(View.GONE);
		}
		
		// The measure item toggles: it offers cancel while measuring from the selected object is
		// active.
		if (SkyChart.measureFromSelectedObject()) {
		  measureFromBtn.setText(getString(R.string.skysafari_cancelMeasureFrom));
		} else {
			measureFromBtn.setText(getString(R.string.skysafari_measureFrom));
		}
		
		View.OnClickListener menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == infoBtn) {
					showObjectInfo();
				} else if (v == centerBtn) {
					centerSelectedObject();
				} else if (v == graphBtn) {
					showGraph();
				} else if (v == orbitBtn) {
					orbitModeTapped();
				} else if (v == measureFromBtn) {
					toggleMeasureFrom();
				} else if (v == galaxyViewBtn) {
					showInGalaxyView();
				} else if (v == pronounceBtn) {
					pronounceObject();
				} else if (v == audioTourBtn) {
					playAudioTour();
				} else if (v == addToObservingListBtn) {
					addToObservingList();
				} else if (v == createNewObservationBtn) {
					createNewObservation();
				} else if (v == showObservationsBtn) {
					showObservationsForSelectedObject();
				} else {
					notImplemented();
				}
				popupWindow.dismiss();
			}
		};
		infoBtn.setOnClickListener(menuClickListener);
		centerBtn.setOnClickListener(menuClickListener);
		graphBtn.setOnClickListener(menuClickListener);
		orbitBtn.setOnClickListener(menuClickListener);
		galaxyViewBtn.setOnClickListener(menuClickListener);
		pronounceBtn.setOnClickListener(menuClickListener);
		audioTourBtn.setOnClickListener(menuClickListener);
		measureFromBtn.setOnClickListener(menuClickListener);
		addToObservingListBtn.setOnClickListener(menuClickListener);
		createNewObservationBtn.setOnClickListener(menuClickListener);
		showObservationsBtn.setOnClickListener(menuClickListener);
	
		// Lite builds with the bundle purchased look up the sound files first. The audio and
		// pronounce buttons are enabled only when the matching path was found.
		if (SkySafariApp.SKY_SAFARI_LITE
				&& GPBLManager.isGPBLPurchased("com.norvelin.skysafari5.cosmosbundle")) {
			getSoundFilesForSelectedObject();
			audioTourBtn.setEnabled(audioTourFilePath != null);
			pronounceBtn.setEnabled(pronounceFilePath != null);
		}

		// Set content
		popupWindow.setContentView(menuView);
		
		// Show anchored to button
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		// The menu has to be measured before its height is read for the offset, as in
		// showObserveMenu.
		menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int paddingHeight = menuView.getMeasuredHeight();
		int measuredHeight = selectionBtn.getMeasuredHeight();

		// The menu height plus the button height lifts the popup so that it sits above
		// selectionBtn.
		int yOffset = paddingHeight + measuredHeight;

		adjustViewVisibilityForMenu(0.0f);

		Drawable observeBgDrawable = getResources().getDrawable(R.drawable.v7_observe_bg, getTheme());
		popupWindow.setBackgroundDrawable(observeBgDrawable);
		
		popupWindow.showAsDropDown(selectionBtn, 0, -yOffset, Gravity.TOP);
	}

	private void showSessions() {
		ObservingSessionsFragment fragment = new ObservingSessionsFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showSettings() {
		if (hideFragments()) {
			return;
		}
		chartView.setNeedsDisplay();
		SettingsMainFragment fragment = new SettingsMainFragment();
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	private void showSkyBoxMenu() {
		SkyBoxMenuFragment fragment = new SkyBoxMenuFragment();
		// The fragment receives a SkyBox only when one is connected.
		if (skyBox != null) {
			fragment.setSkyBox(skyBox);
		}
		CommonFragment.addFragment(fragment, R.id.mainContentView);
	}

	public void setSkyBoxStatusVisible(final boolean visible) {
		// Does nothing outside SkyBox builds or before the status label exists.
		if (SkySafariApp.SKY_BOX) {
			if (skyBoxStatusLabel != null) {
				skyBoxStatusLabel.setVisibility(visible ?
						View.VISIBLE: View.GONE);
			}
		}
	}

	public void showSkyBoxStatus(final String statusMsg) {
		// Posted to the UI thread so status updates can come from any thread before the label is
		// touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentInstance);
				final String showStatusMessagesKey = "SkyBoxShowStatusMessagesKey";
				// Status messages are shown unless the preference is turned off. When it is off,
				// the label is cleared and hidden.
				boolean showStatusMessages = prefs.getBoolean(showStatusMessagesKey, true);
				if (!showStatusMessages) {
					skyBoxStatusLabel.setText("");
					skyBoxStatusLabel.setVisibility(View.GONE);
				} else {
					skyBoxStatusLabel.setText(statusMsg);
					// An empty message hides the label instead of showing an empty line.
					skyBoxStatusLabel.setVisibility(statusMsg.length() > 0 ? View.VISIBLE: View.GONE);
				}
			}
		});

	}

}
