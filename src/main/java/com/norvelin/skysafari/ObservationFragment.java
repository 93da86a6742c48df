/*
 * Edits one SkyObjectObservation held in currentObservation, showing its start and end times,
 * session, observing list, seeing, limiting magnitude, sky quality, comments and equipment. Most
 * controls write straight into the observation and set needsSave; comments are copied across only
 * in onPause, which then persists the observation. Time edits run through a dialog whose date and
 * time pickers rebuild editingJD on every change, and jdChanged applies that value when the dialog
 * is dismissed. Session, list and equipment choices open other fragments with this fragment as
 * their listener, and onResume refreshes the display on return. The caller must set
 * currentObservation (and optionally hideDeleteBtn) before onCreateView runs, because it reads
 * them immediately.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.SkyObjectObservationArrayMgr;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ObservationFragment extends CustomTitleFragment
	implements TextWatcher, SessionPickerDelegate, ObservingListPickedListener,
		PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnFocusChangeListener,
		EquipmentPickerListener, TimePicker.OnTimeChangedListener,
		DatePicker.OnDateChangedListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener
{
	public	static	final	String	OBJECT_DELETED				= "ObjectDeleted";
	public	static	final	int		NOTIFY_OBJECT_DELETED		= 1;
	private	static			int		SKY_QUALITY_MIN				= 16;
	private	static			int		SKY_QUALITY_MAX				= 23;
	private static			int		LIMITING_MAG_MIN			= 2;
	private static			int		LIMITING_MAG_MAX			= 8;
	private static			int		PICK_EQUIP_REQUEST			= 1;
	private static 	final	int		TIME_DIALOG_ID 				= 1;
	private static 	final	int		DATE_DIALOG_ID 				= 0;
	private 		static	int		SEEK_BAR_MAX				= 10000;
	/**
	 * Found in onCreateView, except nowBtn, which belongs to the date/time dialog and is looked up
	 * again each time that dialog is built.
	 */
	private Button sessionBtn, startAtBtn, endAtBtn, observingListBtn, showInfoBtn,
			sessionClearBtn, observingListClearBtn,	showObservationBtn,
			seeingBtn, addEquipmentBtn, removeEquipmentBtn, deleteBtn, nowBtn;
	private Settings settings;
	private EditText commentsTF, limitingMagnitudeTF, skyQualityTF;
	private ListView equipmentList;
	private TextView limitingMagnitudeLabel, skyQualityLabel;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private ObservationFragment.ListAdapter listAdapter;
	/**
	 * Index into equipmentArray of the selected equipment row, or -1 for none; it decides whether
	 * removeEquipmentBtn is enabled.
	 */
	private int selectedPosition = -1;
	/**
	 * Flat list backing the adapter, rebuilt by refreshEquipment; the adapter can draw String
	 * headings, Equipment rows or ready-made Views from it.
	 */
	private ArrayList equipmentArray = new ArrayList();
	/**
	 * When true, onCreateView hides the delete button; it must be set before the view is created.
	 */
	boolean hideDeleteBtn;
	/**
	 * settingText marks text that code is filling in, so afterTextChanged ignores it; doingStart
	 * records which button opened the time dialog; conditionsTextChanged marks typed conditions
	 * not yet parsed; needsSave makes onPause persist; needsHighlight makes onPause refresh a
	 * highlighted list.
	 */
	private boolean settingText, doingStart, conditionsTextChanged,
			needsHighlight, needsSave;
	private SkyObjectID skyObjectID;
	/**
	 * The observation being edited; it must be non-null before the view is created.
	 */
	SkyObjectObservation currentObservation;
	/**
	 * Static, and set to currentObservation every time the view is created.
	 */
	public static SkyObjectObservation lastObservation;
	/**
	 * Working Julian Date while the time dialog is open: seeded from the start or end JD,
	 * rewritten by the picker callbacks and applied on dismiss.
	 */
	private double editingJD;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * Watches all three text fields. Only an edit while a conditions field has focus marks the
	 * conditions for parsing, which then waits until focus leaves or the fragment pauses. Any user
	 * edit, comments included, sets needsSave.
	 */
	public void afterTextChanged(Editable s)
	{
		if (!settingText)
		{
			if (limitingMagnitudeTF.hasFocus() || skyQualityTF.hasFocus())
			{
				conditionsTextChanged = true;
			}
			needsSave = true;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	/**
	 * Adds the picked equipment to the observation, then rebuilds the flat array and reloads the
	 * list so the new row shows.
	 */
	public void equipmentPicked(Equipment equipment)
	{
		currentObservation.equipmentAdd(equipment, true);
		refreshEquipment();
		Utility.reloadListView(equipmentList, listAdapter);
	}

	/**
	 * Menu item ids 0 to 5 are the seeing values themselves: onMenuItemClick stores the id
	 * directly, and updateSeeingBtn maps it back to a label.
	 */
	private void handleSeeingBtn()
	{
		Activity activity = getActivity();
		Context wrapper = Utility.getPopupContext(activity);
		PopupMenu popup = new PopupMenu(wrapper, seeingBtn);
		popup.getMenu().add(Menu.NONE, 0, Menu.NONE,
							R.string.observationEdit_seeingUndefined);
		popup.getMenu().add(Menu.NONE, 1, Menu.NONE,
							R.string.observationEdit_seeingI);
		popup.getMenu().add(Menu.NONE, 2, Menu.NONE,
							R.string.observationEdit_seeingII);
		popup.getMenu().add(Menu.NONE, 3, Menu.NONE,
							R.string.observationEdit_seeingIII);
		popup.getMenu().add(Menu.NONE, 4, Menu.NONE,
							R.string.observationEdit_seeingIV);
		popup.getMenu().add(Menu.NONE, 5, Menu.NONE,
							R.string.observationEdit_seeingV);
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}
	/**
	 * Builds a fresh date/time dialog each time it is called, seeded from the begin or end JD
	 * depending on which button was pressed.
	 */
	private void handleStartOrEndBtns(View btn)
	{
		Dialog dialog;
		Activity activity = getActivity();
		dialog = new Dialog(activity, R.style.PickerDialog);
		dialog.setContentView(R.layout.date_time_dialog);
		timePicker = dialog.findViewById(R.id.timeDatePicker_timePicker);
		datePicker = dialog.findViewById(R.id.timeDatePicker_datePicker);
		nowBtn = dialog.findViewById(R.id.timeDatePicker_nowBtn);
		nowBtn.setOnClickListener(this);
		double jd = 0;
		if (btn == startAtBtn)
		{
			jd = currentObservation.getBeginJD();
			dialog.setTitle(R.string.observingSession_pickStartingTime);
			doingStart = true;
		}
		else if (btn == endAtBtn)
		{
			jd = currentObservation.getEndJD();
			dialog.setTitle(R.string.observingSession_pickEndingTime);
			doingStart = false;
		}
		// Converting with the session's site shows the pickers in that site's local time; without
		// a session the default conversion is used.
		DateTime dt = null;
		if (currentObservation.getSession() != null)
		{
			ObservingSession session = currentObservation.getSession();
			dt = Utility.convertJDToDateTime(jd, session.getSite());
		}
		else
			dt = Utility.convertJDToDateTime(jd);

		// DateTime months are 1-based but DatePicker months are 0-based, so month 3 becomes 2.
		// Passing this as the listener makes each date change rebuild editingJD.
		datePicker.init((int)dt.year, dt.month - 1, (int) dt.day, this);
		timePicker.setCurrentHour(new Integer(dt.hour));
		timePicker.setCurrentMinute(new Integer(dt.minute));
		timePicker.setOnTimeChangedListener(this);
		String timeFmt = SkyChart.getLocalTimeFormat();
		// The picker uses the 24-hour view unless the local time format contains the AM/PM
		// specifier %p.
		timePicker.setIs24HourView(!timeFmt.contains("%p"));
		// Assigned after the pickers are filled, so the dialog starts from the stored JD exactly,
		// including seconds, whatever the callbacks produced during setup.
		editingJD = jd;
		// Every way of dismissing the dialog commits editingJD; there is no separate cancel path.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				jdChanged(editingJD);
			}
		});
		dialog.show();
		Utility.colorizeDialog(dialog);
		View backView = dialog.findViewById(R.id.timeDatePicker);
		backView.requestFocus();
	}

	/**
	 * Keeps begin no later than end by dragging the other bound along. Example: begin 2460000.5
	 * and end 2460000.6; a new start of 2460000.7 sets both to 2460000.7. A new end of 2460000.4
	 * likewise pulls begin down to 2460000.4.
	 */
	private void jdChanged(double editedJD)
	{
		if (doingStart)
		{
			currentObservation.setBeginJD(editedJD);
			if (currentObservation.getEndJD() < editedJD)
				currentObservation.setEndJD(editedJD);
		}
		else
		{
			currentObservation.setEndJD(editedJD);
			if (currentObservation.getBeginJD() > editedJD)
				currentObservation.setBeginJD(editedJD);
		}
		updateDateTimeBtns();
		needsSave = true;
	}

	/**
	 * A list that already holds the object is assigned at once. Otherwise the user is asked to add
	 * the object first, and cancelling leaves the observation's list unchanged.
	 */
	public void observingListPicked(ObservingList observingList)
	{
		if (observingList.contains(currentObservation.getSkyObjectHashMap()))
		{
			setObservingList(observingList);
		}
		else
		{
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						observingList.addSkyObject(currentObservation.getSkyObjectHashMap(), true);
						setObservingList(observingList);
					}
				}
			};
			String title = observingList.getTitle();
			String msg = getString(R.string.observationEdit_addObjectToListQuery);
			String defaultButtonText = getString(R.string.generic_app_cancel);
			String okButtonText = getString(R.string.observationEdit_addToList);
			SSAlertDialogBuilder myAlertDialog = new SSAlertDialogBuilder(getActivity());
			myAlertDialog.setTitle(title);
			myAlertDialog.setMessage(msg);
			myAlertDialog.setNegativeButton(defaultButtonText, ocl);
			myAlertDialog.setPositiveButton(okButtonText, ocl);
			myAlertDialog.show();
		}
	}

	/**
	 * Single click handler for every button on the page and for the dialog's nowBtn, dispatched by
	 * comparing view identity.
	 */
	public void onClick(View btn)
	{
		if (btn == showInfoBtn)
		{
			// Selects the object in the chart and shows its info panel.
			SkyObjectID id = currentObservation.getSkyObjectHashMap().getSkyObjectID();
			skyObjectID = id;
			SkyChart.setSelectedObject(id);
			SkySafariActivity a = SkySafariActivity.currentInstance;
			a.updateSelectedObject();
			SkySafariActivity.currentInstance.showObjectInfo();
		}
		if (btn == showObservationBtn)
		{
			// Moves the chart to the observation's start time and turns real time off so that time
			// stays put. It then centres the object and pops back to the chart.
			double jd = currentObservation.getBeginJD();
			SkySafariActivity.currentInstance.setJulianDate(jd);
			Settings settings = SkySafariActivity.currentInstance.settings;
			settings.setRealTime(false);
			SkyObjectID id = currentObservation.getSkyObjectHashMap().getSkyObjectID();
			skyObjectID = id;
			SkyChart.setSelectedObject(id);
			SkySafariActivity.currentInstance.centerObject(skyObjectID, true);
			CommonFragment.popToFragmentNamed(null);
		}
		else if (btn == deleteBtn)
		{
			// Deletion is confirmed first. On the positive button an activity indicator shows
			// while the observation is removed, and the result arrives in the DeleteCallback.
			DialogInterface.OnClickListener ocl;
			ocl = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						SkySafariActivity.currentInstance.showActivity(true);
						ObservingList list = currentObservation.getObservingList();
						// Worked out before removal and kept final so the later callback can still
						// decide whether the highlighted list needs refreshing.
						final boolean listWasHighlighted;
						listWasHighlighted = (list != null) && SkySafariActivity.isListHighlighted(list.getListName());
						SkyObjectObservationArrayMgr.getArrayMgrForCurrentUser().removeLoadedObject(
								currentObservation, new DeleteCallback() {
									@Override
									public void done(ParseException e)
									{
										SkySafariActivity.currentInstance.showActivity(false);
										if (e == null)
										{
											if (listWasHighlighted)
												SkySafariActivity.currentInstance.refreshHighlightedList();
											// Cleared because popping the fragment runs onPause,
											// which would otherwise persist the deleted
											// observation again.
											needsSave = false;
											CommonFragment.popFragment();
										}
										else
										{
											String title = getString(R.string.observationEdit_deleteObservation);
											String msgA = getString(R.string.observationEdit_deleteObservationFailed);
											String msg = msgA	+ "\n\n" + e.getLocalizedMessage();
											Utility.showAlert(getActivity(), title, msg, null);
										}
									}
								});
					}


				}
			};
			String title = getString(R.string.observationEdit_deleteObservation);
			String msg = getString(R.string.observationEdit_deleteObservationMsg);
			String deleteBtn = getString(R.string.generic_app_ok);
			String cancelBtn = getString(R.string.generic_app_cancel);
			Utility.showAlertOKCancel(getActivity(), title, msg, deleteBtn, cancelBtn, ocl);
		}
		else if ((btn == startAtBtn) || (btn == endAtBtn))
		{
			handleStartOrEndBtns(btn);
		}
		else if (btn == nowBtn)
		{
			// Changing the pickers here fires onDateChanged and onTimeChanged, which rebuild
			// editingJD. This conversion uses the session's site, like the one that filled
			// the dialog.
			double jd = AstroLib.AACurrentUTC();
			ObservingSession session = currentObservation.getSession();
			DateTime dt = (session != null) ? Utility.convertJDToDateTime(jd, session.getSite())
					: Utility.convertJDToDateTime(jd);
			// The same 1-based to 0-based month conversion as when the dialog was filled.
			datePicker.updateDate((int)dt.year, dt.month - 1, (int) dt.day);
			timePicker.setCurrentHour(new Integer(dt.hour));
			timePicker.setCurrentMinute(new Integer(dt.minute));
		}
		else if (btn == sessionBtn)
		{
			// The picker reports back through sessionPicked, and onResume updates the session
			// button when this fragment returns.
			ObservingSessionsFragment osf = new ObservingSessionsFragment();
			osf.pickerMode = true;
			osf.sessionPickerDelegate = this;
			CommonFragment.addFragment(osf, containerResourceID);
		}
		else if (btn == sessionClearBtn)
		{
			currentObservation.setSession(null);
			needsSave = true;
			updateSessionBtn();
		}
		else if (btn == observingListBtn)
		{
			ObservingListsFragment frag = new ObservingListsFragment();
			// The list picker also shows lists that lack this object; picking one leads to the add
			// query in observingListPicked.
			frag.requiredSkyObjectDict = currentObservation.getSkyObjectHashMap();
			frag.showListsWithoutObject = true;
			frag.listPickedListener = this;
			CommonFragment.addFragment(frag, containerResourceID);
		}
		else if (btn == observingListClearBtn)
		{
			// The old list is read before clearing so the highlight check can still use its name.
			ObservingList list = currentObservation.getObservingList();
			currentObservation.setObservingList(null);
			needsSave = true;
			updateObservingListBtn();
			if ((list != null) && (SkySafariActivity.isListHighlighted(list.getListName())))
				SkySafariActivity.currentInstance.refreshHighlightedList();
		}
		else if (btn == seeingBtn)
		{
			handleSeeingBtn();
		}
		else if (btn == addEquipmentBtn)
		{
			// The selection is cleared before leaving; onResume also resets selectedPosition.
			equipmentList.clearChoices();
			ScopeEquipmentFragment sef = new ScopeEquipmentFragment();
			sef.equipmentPickerListener = this;
			CommonFragment.addFragment(sef, containerResourceID);
		}
		else if (btn == removeEquipmentBtn)
		{
			// The button is enabled only when selectedPosition is not -1. An entry already marked
			// deleted is left alone.
			Equipment equipment = (Equipment) equipmentArray.get(selectedPosition);
			if ((equipment != null) && !equipment.getDeleted())
			{
				equipmentList.clearChoices();
				currentObservation.equipmentRemove(equipment, true);
				refreshEquipment();
				Utility.reloadListView(equipmentList, listAdapter);
				// Reset because the rows shift once an item is removed.
				selectedPosition = -1;
				updateDeleteBtn();
			}
		}




	}

	/**
	 * The condition fields get their watchers before updateConditionsTextFields fills them, which
	 * settingText covers. commentsTF gets its watcher only after its text is set, so the initial
	 * fill never counts as an edit.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState)
	{
		lastObservation = currentObservation;
		mainView = inflater.inflate(R.layout.observation_edit, container, false);
		installCustomTitle(getString(R.string.generic_app_editObservation));
		settings = SkySafariActivity.currentInstance.settings;
		// skyObjectID names the object in the title, catalog name first and then common name.
		skyObjectID = currentObservation.getSkyObjectHashMap().getSkyObjectID();
		setTitle(SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID,
				SkyObject.kObjectNameStyleCatalogThenCommon));
		startAtBtn = mainView.findViewById(R.id.observationEdit_startedAtBtn);
		endAtBtn = mainView.findViewById(R.id.observationEdit_endedAtBtn);
		sessionBtn = mainView.findViewById(R.id.observationEdit_sessionBtn);
		sessionClearBtn = mainView.findViewById(R.id.observationEdit_sessionClearBtn);
		observingListBtn = mainView.findViewById(R.id.observationEdit_observingListBtn);
		observingListClearBtn = mainView.findViewById(R.id.observationEdit_observingListClearBtn);
		seeingBtn = mainView.findViewById(R.id.observationEdit_seeingBtn);
		commentsTF = mainView.findViewById(R.id.observationEdit_commentsTF);
		limitingMagnitudeTF = mainView.findViewById(R.id.observationEdit_limitingMagnitudeTF);
		skyQualityTF = mainView.findViewById(R.id.observationEdit_skyQualityTF);
		limitingMagnitudeLabel = mainView.findViewById(R.id.observationEdit_limitingMagnitudeLabel);
		skyQualityLabel = mainView.findViewById(R.id.observationEdit_skyQualityLabel);
		addEquipmentBtn = mainView.findViewById(R.id.observationEdit_addEquipmentBtn);
		removeEquipmentBtn = mainView.findViewById(R.id.observationEdit_removeEquipmentBtn);
		equipmentList = mainView.findViewById(R.id.observationEdit_equipmentList);
		showInfoBtn = mainView.findViewById(R.id.observationEdit_showInfoBtn);
		showObservationBtn = mainView.findViewById(R.id.observationEdit_showObservationBtn);
		deleteBtn = mainView.findViewById(R.id.observationEdit_deleteObsBtn);
		startAtBtn.setOnClickListener(this);
		endAtBtn.setOnClickListener(this);
		sessionBtn.setOnClickListener(this);
		sessionClearBtn.setOnClickListener(this);
		observingListBtn.setOnClickListener(this);
		observingListClearBtn.setOnClickListener(this);
		seeingBtn.setOnClickListener(this);
		addEquipmentBtn.setOnClickListener(this);
		removeEquipmentBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		showInfoBtn.setOnClickListener(this);
		showObservationBtn.setOnClickListener(this);
		limitingMagnitudeTF.setOnFocusChangeListener(this);
		limitingMagnitudeTF.addTextChangedListener(this);
		skyQualityTF.setOnFocusChangeListener(this);
		skyQualityTF.addTextChangedListener(this);
		listAdapter = new ListAdapter();
		equipmentList.setAdapter(listAdapter);
		// Single choice mode lets a tapped row stay checked until clearChoices.
		equipmentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		equipmentList.setOnItemSelectedListener(this);
		equipmentList.setOnItemClickListener(this);
		equipmentList.setDivider(null);
		if (hideDeleteBtn)
			deleteBtn.setVisibility(View.GONE);
		updateDateTimeBtns();
		updateSessionBtn();
		updateObservingListBtn();
		updateSeeingBtn();
		updateDeleteBtn();
		updateConditionsTextFields();
		settingText = true;
		commentsTF.setText(currentObservation.getComments());
		settingText = false;
		commentsTF.addTextChangedListener(this);
		return mainView;
	}

	/**
	 * Rebuilds editingJD from the new date and the time picker's current hour and minute, with
	 * seconds set to 0. The time zone comes from the session's site at the previous editingJD, or
	 * from the default adjusted zone without a session. The month goes back to 1-based.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		double jd = editingJD;
		double timeZone = Utility.getAdjustedTimeZone();
		if (currentObservation.getSession() != null)
		{
			ObservingSession session = currentObservation.getSession();
			timeZone = Utility.getAdjustedTimeZone(jd, session.getSite());
		}

		editingJD = AstroLib.AADateTimeToJD(year,  (short) (monthOfYear + 1),
				dayOfMonth,(short) timePicker.getCurrentHour().intValue(),
				(short) timePicker.getCurrentMinute().intValue(), 0, timeZone);
	}

	/**
	 * Parsing on focus loss turns typed conditions into stored values before the user moves on.
	 */
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			if (conditionsTextChanged)
				parseConditionText();
		}
	}

	/**
	 * Clicks and keyboard selection both update selectedPosition and the remove button's state.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedPosition = position;
		updateDeleteBtn();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		selectedPosition = position;
		updateDeleteBtn();
	}

	public void onNothingSelected(AdapterView<?> parent)
	{
		selectedPosition = -1;
		updateDeleteBtn();
	}

	/**
	 * The item id is the seeing value 0 to 5 stored as is.
	 */
	public boolean onMenuItemClick(MenuItem item)
	{
		needsSave = true;
		int id = item.getItemId();
		currentObservation.setSeeing(id);
		updateSeeingBtn();
		return false;
	}

	@Override
	public void onPause()
	{
		// Pending conditions are parsed first so their values go into the same persist as the
		// comments.
		super.onPause();
		if (conditionsTextChanged)
			parseConditionText();
		if (needsSave)
		{
			String comments = commentsTF.getText().toString();
			currentObservation.setComments(comments);
			currentObservation.persistForUserData(null);
			needsSave = false;
		}
		// needsHighlight stays set unless the observation's list is currently highlighted and gets
		// refreshed.
		if (needsHighlight)
		{
			ObservingList list = currentObservation.getObservingList();
			if (list != null && SkySafariActivity.isListHighlighted(list.getListName()))
			{
				SkySafariActivity.currentInstance.refreshHighlightedList();
				needsHighlight = false;
			}
		}
	}

	/**
	 * Runs on return from the picker fragments: equipment may have changed and a session may have
	 * been picked. Any old selection is dropped because the rows were rebuilt.
	 */
	public void onResume()
	{
		super.onResume();
		refreshEquipment();
		listAdapter.notifyDataSetChanged();
		selectedPosition = -1;
		updateDeleteBtn();
		updateSessionBtn();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	/**
	 * Mirror of onDateChanged: the new hour and minute are combined with the date picker's current
	 * date, seconds 0, in the same choice of time zone.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		double jd = editingJD;
		double timeZone = Utility.getAdjustedTimeZone();
		if (currentObservation.getSession() != null)
		{
			ObservingSession session = currentObservation.getSession();
			timeZone = Utility.getAdjustedTimeZone(jd, session.getSite());
		}
		editingJD = AstroLib.AADateTimeToJD(datePicker.getYear(),
				(short) (datePicker.getMonth() + 1), datePicker.getDayOfMonth(),
				(short) hourOfDay, (short) minute, 0, timeZone);
	}

	/**
	 * Parses with the default locale's NumberFormat. Empty or unparseable text throws, is logged
	 * and leaves the stored value unchanged. The fields are then rewritten from the stored values,
	 * so rejected text is replaced: "6.24" stores 6.24 and shows "6.2", and sky quality "21.4"
	 * shows "21.40".
	 */
	private void parseConditionText()
	{
		String limitingText = limitingMagnitudeTF.getText().toString();
		NumberFormat nf = NumberFormat.getInstance();
		try
		{
			Number nl = nf.parse(limitingText);
			float limiting = nl.floatValue();
			currentObservation.setFaintestStar(limiting);
		} catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}

		String skyQualityText = skyQualityTF.getText().toString();
		NumberFormat nf2 = NumberFormat.getInstance();
		try
		{
			Number ns = nf2.parse(skyQualityText);
			float skyQuality = ns.floatValue();
			currentObservation.setSkyQuality(skyQuality);
		} catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}

		// Cleared even when parsing failed, so the same text is not parsed again on the next focus
		// loss.
		conditionsTextChanged = false;
		updateConditionsTextFields();
	}

	/**
	 * Rebuilds the flat list in a fixed order: scopes, eyepieces, binoculars, cameras, then
	 * barlows and reducers. It then resizes the list view's height to fit the rows.
	 */
	private void refreshEquipment()
	{
		equipmentArray.clear();
		if (currentObservation.getScopes().size() > 0)
			equipmentArray.addAll(currentObservation.getScopes());
		if (currentObservation.getEyepieces().size() > 0)
			equipmentArray.addAll(currentObservation.getEyepieces());
		if (currentObservation.getBinoculars().size() > 0)
			equipmentArray.addAll(currentObservation.getBinoculars());
		if (currentObservation.getCameras().size() > 0)
			equipmentArray.addAll(currentObservation.getCameras());
		if (currentObservation.getBarlowsReducers().size() > 0)
			equipmentArray.addAll(currentObservation.getBarlowsReducers());
		Utility.setListViewHeightBasedOnItems(equipmentList);
	}

	@Override
	public void sessionPicked(ObservingSession session)
	{
		currentObservation.setSession(session);
		needsSave = true;
	}

	/**
	 * Assigns the list, refreshes the chart highlight if that list is highlighted, marks the
	 * observation for saving and updates the button title.
	 */
	private void setObservingList(ObservingList observingList)
	{
		currentObservation.setObservingList(observingList);
		if (SkySafariActivity.isListHighlighted(observingList.getListName()))
			SkySafariActivity.currentInstance.refreshHighlightedList();
		needsSave = true;
		updateObservingListBtn();
	}

	/**
	 * A value of zero or less counts as unset and shows as an empty field. settingText stops these
	 * setText calls from counting as edits.
	 */
	private void updateConditionsTextFields()
	{
		settingText = true;
		double limitingMag = currentObservation.getFaintestStar();
		String labelText = "";
		if (limitingMag > 0)
			labelText = String.format("%.1f", limitingMag);
		limitingMagnitudeTF.setText(labelText);
		double skyQuality = currentObservation.getSkyQuality();
		labelText = "";
		if (skyQuality > 0)
			labelText = String.format("%.2f", skyQuality);
		skyQualityTF.setText(labelText);
		settingText = false;
	}

	/**
	 * Times are shown in the session site's local time when there is a session; otherwise a null
	 * site is passed.
	 */
	private void updateDateTimeBtns()
	{
		ObservingSession session = currentObservation.getSession();
		String text = Utility.formatLocalDateTime(currentObservation.getBeginJD(),
				session != null ? session.getSite() : null);
		startAtBtn.setText(text);
		text = Utility.formatLocalDateTime(currentObservation.getEndJD(),
				session != null ? session.getSite() : null);
		endAtBtn.setText(text);
	}

	private void updateDeleteBtn()
	{
		boolean enabled = selectedPosition != -1;
		removeEquipmentBtn.setEnabled(enabled);
	}

	/**
	 * Values 1 to 5 get their own labels; any other value shows as undefined.
	 */
	private void updateSeeingBtn()
	{
		String stringID = getString(R.string.observationEdit_seeingUndefined);
		int value = currentObservation.getSeeing();
		if (value == 1)
			stringID = getString(R.string.observationEdit_seeingI);
		else if (value == 2)
			stringID = getString(R.string.observationEdit_seeingII);
		else if (value == 3)
			stringID = getString(R.string.observationEdit_seeingIII);
		else if (value == 4)
			stringID = getString(R.string.observationEdit_seeingIV);
		else if (value == 5)
			stringID = getString(R.string.observationEdit_seeingV);
		seeingBtn.setText(stringID);
	}

	private void updateObservingListBtn()
	{
		ObservingList observingList = currentObservation.getObservingList();
		if (observingList == null)
			observingListBtn.setText(getActivity().getString(R.string.generic_none));
		else
			observingListBtn.setText(observingList.getTitle());
	}

	private void updateSessionBtn()
	{
		ObservingSession session = currentObservation.getSession();
		if (session == null)
			sessionBtn.setText(getActivity().getString(R.string.generic_none));
		else
			sessionBtn.setText(session.getName());
	}

	/**
	 * Builds a new row view on every call without reusing convertView. getItem returns null, so
	 * callers find the selected equipment through selectedPosition in equipmentArray.
	 */
	private class ListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return equipmentArray.size();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Object object = equipmentArray.get(position);
			View v = null;
			LayoutInflater inflator = getActivity().getLayoutInflater();
			if (object instanceof String)
			{
				v = inflator.inflate(R.layout.list_section_heading, null, true);
				TextView textView = v.findViewById(R.id.listSection_mainText);
				float fontSize = 16.0f;
				textView.setTextSize(fontSize);
				textView.setText((String) object);
			}
			else if (object instanceof Equipment)
			{
				Equipment equipment = (Equipment) object;
				v = inflator.inflate(R.layout.equipment_row, null, true);
				// In night vision mode, when the app draws it in code, the row uses the night
				// selection background.
				if (SkySafariActivity.isNightVision() && SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY())
					v.setBackgroundResource(R.drawable.selected_bkg_night);
				TextView mainText = v.findViewById(R.id.equipmentRow_mainText);
				String manufacturer = equipment.getMake();
				String name = equipment.getName();
				// The maker is prefixed only when it is not empty, so no leading space appears.
				if (manufacturer.length() > 0)
					mainText.setText(manufacturer	+ " " + name);
				else
					mainText.setText(name);
				TextView subText = v.findViewById(R.id.equipmentRow_subText);
				subText.setText(equipment.getDetailText());
			}
			else if (object instanceof View)
			{
				v = (View) object;
			}
			return v;
		}

		public boolean areAllItemsEnabled()
		{
			return true;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		public boolean hasStableIds()
		{
			return false;
		}

		public boolean isEmpty()
		{
			// Reports non-empty even when equipmentArray has no entries.
			return false;
		}

		public void registerDataSetObserver(DataSetObserver observer)
		{
			super.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			super.unregisterDataSetObserver(observer);
		}

		public Object getItem(int packedPosition)
		{
			return null;
		}

		public long getItemId(int packedPosition)
		{
			return packedPosition;
		}

		public int getItemViewType(int packedPosition)
		{
			// A view type of -1 marks rows that the ListView does not recycle, which matches
			// getView building new rows each time.
			return -1;
		}

		// Section headings are stored as plain strings and cannot be selected
		public boolean isEnabled(int packedPosition)
		{
			boolean enabled = !(equipmentArray.get(packedPosition) instanceof String);
			return enabled;
		}
	}
}
