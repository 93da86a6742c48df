/*
 * Manages the loaded ObservingList objects for each user. It reports whether the user has
 * meaningful list data. It also guards deletion: when observations still point at a list, the user
 * must confirm before those observations are detached and saved and the list is removed.
 */
package com.norvelin.skysafari.scparse;

import android.content.DialogInterface;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObservingListArrayMgr extends SCParseObjectArrayMgr<ObservingList> {

	public static ObservingListArrayMgr getArrayMgrForUser(SCParseUser user) {
		// A null user stands for the current user, as getArrayMgrForCurrentUser shows. The cast
		// assumes the registry returns an ObservingListArrayMgr for ObservingList.class.
		ObservingListArrayMgr olistMgr = (ObservingListArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, ObservingList.class);
		return olistMgr;
	}
	
	public static ObservingListArrayMgr getArrayMgrForCurrentUser() {
		return getArrayMgrForUser(null);
	}
	
	@Override
	public Class<? extends SCParseObject> getSCParseObjectClass() {
		return ObservingList.class;
	}

	/**
	 * A single list counts only when its own skyObjects map is non-empty, and aux chunks are not
	 * checked. Two or more lists always count, and no lists never count.
	 */
	@Override
	public boolean hasNonTrivialData() {
		boolean hasData = false;
		
		if (loadedObjects.size() == 1) {
			HashMap<Object, Map> skyObjectsMap = loadedObjects.get(0).getSkyObjects();
			if (skyObjectsMap != null && skyObjectsMap.size() > 0)
				hasData = true;
		} else if (loadedObjects.size() > 0)
			hasData = true;
		
		return hasData;
	}

	@Override
	public void removeLoadedObject(final ObservingList obj, final DeleteCallback deleteCallback) {
		// The title stays empty when no observation references the list, which skips the dialog
		// and deletes straight away.
		String title = "";
		final SCParseObjectArrayMgr obsmgr = getUserData().getObjectMgr(SkyObjectObservation.class);
		final ArrayList<SkyObjectObservation> referencingObservations = obsmgr.getReferencingObjectsInLoadedObjects(obj);
		if (referencingObservations != null && referencingObservations.size() == 1) {
			String name = "";
			String jdString = "";
			SkyObjectObservation observation = referencingObservations.get(0);
			name = observation.getSkyObjectIdName();
			// A begin JD of 0 is treated as having no date and leaves the date text empty.
			if(observation.getBeginJD() != 0)
				jdString = SkyChart.formatLocalDateTime(observation.getBeginJD());
			title = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingList_cantdeleteone_format), obj.getTitle(), name, jdString);
		} else if (referencingObservations != null && referencingObservations.size() > 1) {
			title = String.format(SCParse.inst().getStringFromOwner(R.string.scparse_observingList_cantdelete_format), obj.getName(), referencingObservations.size());
		}

		if (title.length() > 0) {
			final ObservingListArrayMgr me = this;
			SCParse.inst().showAlertOKCancel(SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_title), title, SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_button),
					SCParse.inst().getStringFromOwner(R.string.scparse_observingList_delete_cancelbutton), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On confirm, each referencing observation loses its list pointer and
							// is saved, and then the list is force-removed whatever the save
							// error. On cancel the callback gets null, the same as after a
							// successful delete.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								for (SkyObjectObservation skyObjectObservation : referencingObservations) {
									skyObjectObservation.setObservingList(null);
								}
								obsmgr.pinAndSaveAll(referencingObservations, new SaveCallback() {
									
									@Override
									public void done(ParseException e) {
										me.removeLoadedObjectForce(obj, deleteCallback);
									}
								});
							} else if (deleteCallback != null)
								deleteCallback.done(null);
						}
					});
		} else {
			removeLoadedObjectForce(obj, deleteCallback);
		}
	}

}
