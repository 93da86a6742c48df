/*
 * Edits one observing session: its name and comments, its start and end times, and its site, all
 * shown in a form and written back to the session object. The time buttons open a date/time dialog
 * whose picker callbacks keep a working JD value (editingJD) up to date; dismissing the dialog
 * applies that value to the start or the end, as chosen by doingStart. Text and time edits only
 * set dirty flags, and onPause persists the session when either flag is set, while picking or
 * clearing a site persists at once. observingSession must be set before onCreateView runs, because
 * it is read there with no null check.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSessionArrayMgr;
import com.norvelin.skysafari.scparse.ObservingSite;

public class ObservingSessionFragment extends CustomTitleFragment  implements View.OnClickListener, TextWatcher, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, ObservingSitePickedListener  {

	private EditText nameText;
	private EditText commentsText;
	private Button startTimeBtn;	
	private Button endTimeBtn;		
	private Button deleteSessionBtn;	
	private Button observingSiteBtn;
	private Button clearObservingSiteBtn;

	/**
	 * Dirty flags that onPause reads to decide whether to persist; textHasChanged covers both the
	 * name field and the comments field, since this fragment watches both.
	 */
	private boolean textHasChanged;
	private boolean timesHaveChanged;
	
	private DatePicker datePicker; 
	private TimePicker timePicker;
	private boolean doingStart; // else ending
	/**
	 * Value being edited while the date/time dialog is open; both picker callbacks overwrite it
	 * and the dismiss listener applies it.
	 */
	private double editingJD;

	
	ObservingSession observingSession;
	
	
	  
	@Override
	public void afterTextChanged(Editable arg0) {
		textHasChanged = true;
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
	
	/**
	 * Shows the busy indicator, then asks the manager to delete the session; the callback hides
	 * the indicator and either pops this fragment on success or shows an alert that includes the
	 * exception's localized message.
	 */
	public void deleteSession()
	{
    	ObservingSessionArrayMgr mgr = ObservingSessionArrayMgr.getArrayMgrForUser(null);		
    	SkySafariActivity.currentInstance.showActivity(true);

    	mgr.removeLoadedObject(observingSession,new DeleteCallback() { 
			@Override
			public void done(ParseException ex) {
		    	SkySafariActivity.currentInstance.showActivity(false);	    	

				if (ex == null)
				{
					CommonFragment.popFragment();
				}
				else
				{
					String title =  getString(R.string.sessionFrag_deleteSession);
					String s = getString(R.string.sessionFrag_deleteSessionFailed) +"\n\n" + ex.getLocalizedMessage();
					Utility.showAlert(getActivity(), title, s, null);
				}
			}	    		 
    	});
	}
	
	/**
	 * Keeps start <= end by dragging the other end along: if end is 2460000.5 and a new start of
	 * 2460000.7 arrives, end is also set to 2460000.7. It only updates the buttons and marks times
	 * dirty; persisting waits for onPause.
	 */
	private void jdChanged(double newJD)
	{
		if (doingStart)
		{
			observingSession.setStartJD(newJD);
			if (observingSession.getEndJD() < newJD)
				observingSession.setEndJD(newJD);
		}
		else
		{
			observingSession.setEndJD(newJD);
			if (observingSession.getStartJD() > newJD)
				observingSession.setStartJD(newJD);
		}
		updateStartEndTimes();
		timesHaveChanged = true; 
	}

	@Override
	public void observingSitePicked(ObservingSite site) {
		// A site change is persisted immediately instead of waiting for onPause.
		observingSession.setSite(site);
		observingSession.persistForUserData(null);		
		updateObservingSite();		
	}

	@Override
	public void onClick(View v) {

		if (v == startTimeBtn || v == endTimeBtn)
    	{
			Dialog dlg= new Dialog(getActivity(), R.style.PickerDialog);
			dlg.setContentView(R.layout.date_time_dialog);
			
			timePicker = (TimePicker)dlg.findViewById(R.id.timeDatePicker_timePicker);
			datePicker = (DatePicker)dlg.findViewById(R.id.timeDatePicker_datePicker);
	
			double jd = 0;
			if (v == startTimeBtn)
			{
				jd = observingSession.getStartJD(); 
				dlg.setTitle(R.string.observingSession_pickStartingTime);
				doingStart = true;
			}
			else if (v == endTimeBtn)
			{
				jd = observingSession.getEndJD(); 
				dlg.setTitle(R.string.observingSession_pickEndingTime);
				doingStart = false;
			}
			
			// Converts to local date and time using the session's site; DatePicker months are
			// zero-based, so the month is reduced by one.
			DateTime dt = Utility.convertJDToDateTime(jd, observingSession.getSite());			
			datePicker.init((int)dt.year, dt.month - 1, (int)dt.day, this);						
			timePicker.setCurrentHour(new Integer(dt.hour));			
			timePicker.setCurrentMinute(new Integer(dt.minute));				
			timePicker.setOnTimeChangedListener(this);
			
	    	String timeFormat = SkyChart.getLocalTimeFormat();
	    	// The 24-hour view is used when the app's local time format has no "%p" AM/PM marker.
	    	boolean is24hr = !timeFormat.contains("%p");
	    	timePicker.setIs24HourView(is24hr);		
	    	
	    	// Seeding with the current value means a dismissal without any picker change writes
	    	// back the same time, although it still marks times dirty.
	    	editingJD = jd;
	    	
	    	// Every dismissal applies editingJD, back or outside-tap included, so there is no
	    	// separate cancel path.
	    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {   
				@Override
				public void onDismiss(DialogInterface dialog) {
					jdChanged(editingJD);
				} 
	    	});
	    	
	    	dlg.show();
	    	Utility.colorizeDialog(dlg);	    	
	    	
	    	View v1 =  dlg.findViewById(R.id.timeDatePicker);
	    	v1.requestFocus();
    	}
    	else if (v == deleteSessionBtn )
    	{
    		deleteSession();
    	}
    	else if (v == clearObservingSiteBtn )
    	{
    		// clear site    		
			observingSession.setSite(null);
			observingSession.persistForUserData(null);		
			updateObservingSite();		
    	}
    	else if (v == observingSiteBtn)
    	{

    		ObservingSitesFragment f = new ObservingSitesFragment();
    		f.locationGroup = 0;
    		// The chosen site returns through observingSitePicked, which persists it.
    		f.observingSitePickedListener = this;
    		CommonFragment.addFragment(f,R.id.mainContentView);    		
    	}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.session, container, false);
		installCustomTitle(observingSession.getName());
				
		nameText = (EditText)mainView.findViewById(R.id.session_nameText);
		startTimeBtn = (Button)mainView.findViewById(R.id.session_startTimeButton);
		endTimeBtn = (Button)mainView.findViewById(R.id.session_endTimeButton);
		observingSiteBtn = (Button)mainView.findViewById(R.id.session_siteButton);
		clearObservingSiteBtn = (Button)mainView.findViewById(R.id.session_clearObservingSiteButton);
		deleteSessionBtn = (Button)mainView.findViewById(R.id.session_deleteSessionBtn);		
		commentsText = (EditText)mainView.findViewById(R.id.session_commentsText);
		
		nameText.setText(observingSession.getName());
		commentsText.setText(observingSession.getComments());

		updateObservingSite();
		updateStartEndTimes();
				
		// Listeners are attached after setText so that filling the fields does not mark the text
		// dirty.
		nameText.addTextChangedListener(this);
		commentsText.addTextChangedListener(this);
		
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		deleteSessionBtn.setOnClickListener(this);
		observingSiteBtn.setOnClickListener(this);
		clearObservingSiteBtn.setOnClickListener(this);
		
		return mainView;
    }
    
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Rebuilds editingJD from the new date plus the time picker's current hour and minute,
		// with zero seconds; the time-zone offset is taken at the previous editingJD for the
		// session's site. monthOfYear is zero-based, hence the +1.
		double timeZone = Utility.getAdjustedTimeZone(editingJD, observingSession.getSite());
		
		editingJD = AstroLib.AADateTimeToJD(year, (short)(monthOfYear+1), dayOfMonth,
		(short)timePicker.getCurrentHour().intValue(), (short)timePicker.getCurrentMinute().intValue(), (double)0, timeZone);
	}
    
    
	 @Override
	    public void onPause() {
	        super.onPause();
	        
	        // Name and comments are saved together when either changed; if times also changed,
	        // persistForUserData is called a second time.
	        if (textHasChanged)
	        {
	    		observingSession.setName(nameText.getText().toString());    
	    		observingSession.setComments(commentsText.getText().toString());	
	    		observingSession.persistForUserData(null);
	        }
	        if (timesHaveChanged)
	        {
	        	observingSession.persistForUserData(null);
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	    }

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			// Mirrors onDateChanged: the date comes from the date picker, and the zone is taken at
			// the previous editingJD.
			double timeZone = Utility.getAdjustedTimeZone(editingJD, observingSession.getSite());

			editingJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth()+1), datePicker.getDayOfMonth(),
					(short)hourOfDay, (short)minute, (double)0, timeZone);
		}
    	
    private void updateObservingSite()
    {
    	if (observingSession.getSite() != null)
    	{
    		observingSiteBtn.setText(observingSession.getSite().getName());
    	}
    	else
    	{
    		observingSiteBtn.setText(R.string.observingSession_siteUndefined);
    	}
    }
	
    private void updateStartEndTimes()
    {
		startTimeBtn.setText(Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite()));
		endTimeBtn.setText( Utility.formatLocalDateTime(observingSession.getEndJD(), observingSession.getSite()));		
    }

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}
}
