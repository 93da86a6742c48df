/*
 * Renders one row of an imaging schedule's object list: a thumbnail, the object name, a rise/set
 * or imaging status line, timing and camera-settings labels, a status icon, two spinners, a
 * download button and a disclosure arrow. setSkyObjectHashMapForImagingScheduleAndMinAlt fills the
 * row from a sky-object entry with its planned timing and camera settings.
 * updateUIForImagingScheduleAndObjectImagingState then refreshes it from imaging info, choosing
 * one of three states: schedule running, already run, or not yet run. The running and
 * previously-run paths share the icon, status-text and download-button helpers, all keyed on the
 * integer stacking status, and both hide the download controls and disclosure arrow before
 * deciding what to show.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;

/**
 * A LinearLayout so the inflated row layout can attach directly as its children; the inflate call
 * passes this view as root with attach set to true.
 */
public class ObjectListTableRowView extends LinearLayout
{
    /**
     * Holds the object's icon bitmap, set by setSkyObjectID.
     */
    ImageView objectThumbnailIconView;
    /**
     * Shown only while the stacking status is 4 (imaging) in a running schedule; every other path
     * hides it.
     */
    CircularProgressIndicator imagingActivitySpinner;
    TextView nameLabel;
    TextView imageTimingLabel;
    TextView imageSettingsLabel;

    ImageView imagingStatusIconView;
    /**
     * Holds either the second line of the object description or an imaging status string; the
     * imaging paths overwrite the description text.
     */
    TextView riseSetLabel;
    SSButton downloadImageButton;
    CircularProgressIndicator downloadImageActivitySpinner;
    ImageView disclosureIcon;
    /**
     * No constructor shown here binds this view, so every use checks it for null first.
     */
    TextView detailLabel;

    /**
     * Decides whether a stacked image exists to fetch. Imaging success always qualifies; a failed
     * or unknown status qualifies only when at least one frame was stacked.
     */
    public static boolean canDownloadImageForObjectInfo(OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        boolean beginsWithSoft = false;
        if (objectImagingInfo != null && objectImagingInfo.isInitialized())
        {
            // An unset depth counts as 0, so failed or unknown results need a reported depth
            // before they qualify.
            int stackDepth = 0;
            if (objectImagingInfo.isStackDepthSet())
            {
                stackDepth = objectImagingInfo.getStackDepth();
            }

            // stacking status: 3 = successful, 5 = failed, -1 = unknown
            int stackingStatusEnum = objectImagingInfo.getStackingStatus();
            // Worked cases: status 3 gives true at any depth; status 5 with depth 12 gives true;
            // status 5 with depth unset gives false; status 4 always gives false.
            if ((stackingStatusEnum == 3) ||
                    (((stackingStatusEnum == 5) && (stackDepth > 0)) ||
                            (((stackingStatusEnum == -1) && (stackDepth > 0)))))
            {
                beginsWithSoft = true;
            }
        }

        return beginsWithSoft;
    }

    public ObjectListTableRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObjectListTableRowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Unlike the other two constructors, this one inflates the row layout and binds the child
     * views, so the update methods need a row built through it.
     */
    public ObjectListTableRowView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.imagingschedule_object_row, this, true);

        objectThumbnailIconView = findViewById(R.id.imagingScheduleObjectRow_image);
        imagingActivitySpinner = findViewById(R.id.imagingScheduleObjectRow_imagingProgress);
        nameLabel = findViewById(R.id.imagingScheduleObject_objectNameTV);

        imageTimingLabel = findViewById(R.id.imagingScheduleObject_imageTimingTV);
        imageSettingsLabel = findViewById(R.id.imagingScheduleObject_imageSettingsTV);
        imagingStatusIconView = findViewById(R.id.imagingScheduleObjectRow_statusIcon);
        riseSetLabel = findViewById(R.id.imagingScheduleObject_imagingStatusTV);
        downloadImageButton = findViewById(R.id.imagingScheduleObject_downloadBtn);
        downloadImageActivitySpinner = findViewById(R.id.imagingScheduleObjectRow_downloadProgress);
        disclosureIcon = findViewById(R.id.imagingScheduleObjectRow_disclosureIcon);
    }

    /**
     * Maps the stacking status to an icon. Null or uninitialized info, status -1, and any value
     * outside 0 to 5 all keep the question-mark default.
     */
    Drawable iconForObjectInfo(OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        int iconResource = R.drawable.questionmark;
        if ((objectImagingInfo != null) && (objectImagingInfo.isInitialized()))
        {
            // Read only by case 5, where it separates a failure that still left a usable stack
            // from a total failure.
            boolean canDownload = canDownloadImageForObjectInfo(objectImagingInfo);
            switch (objectImagingInfo.getStackingStatus())
            {
                case 0: // waiting to image
                    iconResource = R.drawable.baseline_access_time_filled_24;
                    break;

                case 1: // moving to object
                    iconResource = R.drawable.circle_dotted;
                    break;

                case 2: // focusing and moving to object
                    iconResource = R.drawable.circle_dashed;
                    break;

                case 3: // imaging successful
                    iconResource = R.drawable.checkmark_circle;
                    break;

                case 4: // imaging
                    iconResource = R.drawable.camera_circle;
                    break;

                case 5: // imaging failed
                    // A failed run with a stacked depth gets the check-with-warning icon, matching
                    // the enabled Download button that updateDownloadButtonForObjectImagingState
                    // shows for the same info.
                    iconResource = canDownload ? R.drawable.checkmark_circle_triangle : R.drawable.exclamationmark_octagon;
                    break;
            }
        }
        return AppCompatResources.getDrawable(getContext(), iconResource);
    }

    /**
     * Builds the localized status line for a stacking status. Statuses 1, 2 and 4 insert the
     * object name; the others use fixed strings.
     */
    public String statusStringForObjectInfo(OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        if (objectImagingInfo != null && objectImagingInfo.isInitialized())
        {
            String objectNameDefaultString = getContext().getString(R.string.origin_imagingschedule_object);
            // Falls back to a generic localized object word when the info carries no name, so the
            // formats for statuses 1, 2 and 4 always get a string.
            String objectName = objectNameDefaultString;
            if (objectImagingInfo.isObjectNameSet())
            {
                objectName = objectImagingInfo.getObjectName();
            }

            switch (objectImagingInfo.getStackingStatus())
            {
                case 0:
                    return getContext().getString(R.string.origin_imagingschedule_waiting_to_image);

                case 1:
                    return String.format(getContext().getString(R.string.origin_imagingschedule_moving_to_s), objectName);

                case 2:
                    return String.format(getContext().getString(R.string.origin_imagingschedule_focusing_and_moving_to_s), objectName);

                case 3:
                    return getContext().getString(R.string.origin_imagingschedule_imaging_successful);

                case 4:
                    return String.format(getContext().getString(R.string.origin_imagingschedule_imaging_s), objectName);

                case 5:
                    return getContext().getString(R.string.origin_imagingschedule_imaging_failed);

                // Status -1, any unrecognized value, and null or uninitialized info all end in the
                // same unknown-status text.
                case -1:
                default:
                    return getContext().getString(R.string.origin_imagingschedule_unknown_imaging_status);
            }
        }

        return getContext().getString(R.string.origin_imagingschedule_unknown_imaging_status);
    }

    /**
     * Refreshes the row while its schedule is running. Null or uninitialized info leaves the row
     * unchanged, because every change sits inside the check below.
     */
    public void updateUIForCurrentlyRunningImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule,
                                                                                OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        if (objectImagingInfo != null && objectImagingInfo.isInitialized())
        {
            // first configure so we have a default, blank state.
            disclosureIcon.setVisibility(GONE);
            // Hidden first so that updateDownloadButtonForObjectImagingState below starts from a
            // blank state and only turns on what applies.
            downloadImageButton.setVisibility(GONE);
            downloadImageActivitySpinner.setVisibility(GONE);

            riseSetLabel.setText(statusStringForObjectInfo(objectImagingInfo));
            imagingStatusIconView.setVisibility(VISIBLE);
            imagingStatusIconView.setImageDrawable(iconForObjectInfo(objectImagingInfo));
            imagingActivitySpinner.setVisibility(GONE);

            int stackingStatusEnum = objectImagingInfo.getStackingStatus();
            if (stackingStatusEnum == 4)
            {
                 // "This object is presently being imaged" state
                imagingActivitySpinner.setVisibility(VISIBLE);
            }

            // Runs after the status icon is set, and can swap the disclosure arrow for the
            // Download button or the other way round.
            updateDownloadButtonForObjectImagingState(imagingSchedule, objectImagingInfo);

            // Shown as the placeholder when the info reports no total time.
            String durationStr = " - ";
            if (objectImagingInfo.isTotalTimeSet())
            {
                double secondsLeft = objectImagingInfo.getTotalTime();
                LocalDateTime now = LocalDateTime.now();
                // The total time is truncated to whole seconds. For example, 3725.9 becomes 3725,
                // giving 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05"; hours are not
                // capped, so 90000 seconds shows as "25:00:00".
                LocalDateTime later = now.plusSeconds((long)secondsLeft);
                Duration duration = Duration.between(now,later);
                Long totalSeconds = duration.toSeconds();
                Long hours = totalSeconds / 3600;
                Long minutes = (totalSeconds % 3600) / 60;
                Long seconds = totalSeconds % 60;
                durationStr = String.format("%d:%02d:%02d", hours, minutes, seconds);
            }

            // The timing label changes only while imaging (4) or after success (3); other statuses
            // keep whatever the label already showed.
            if (stackingStatusEnum == 4)
            {
                imageTimingLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_current_imaging_time_s), durationStr));
            }
            else if (stackingStatusEnum == 3)
            {
                imageTimingLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_total_imaging_time_s), durationStr));
            }
            else if (stackingStatusEnum == 5)
            {
                // A failure clears the settings label to a dash, but the stack-depth step below
                // runs afterwards and overwrites it when frames were stacked.
                imageSettingsLabel.setText(" - ");
            }

            int stackDepth = 0;
            if (objectImagingInfo.isStackDepthSet())
            {
                stackDepth = objectImagingInfo.getStackDepth();
            }

            // This runs last so that a reported stack depth wins over both the planned camera
            // settings and the failure dash.
            if (stackDepth > 0)
            {
                imageSettingsLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_stack_depth_d), stackDepth));
            }
        }
    }

    /**
     * Refreshes a row for a schedule that has already finished. Unlike the running path, it resets
     * the controls before checking the info, so a row with null or uninitialized info ends up
     * blank.
     */
    void updateUIForPreviouslyRunImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule,
                                                                      OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        disclosureIcon.setVisibility(GONE);
        downloadImageButton.setVisibility(GONE);
        downloadImageActivitySpinner.setVisibility(GONE);

        // The status text is cleared so that no stale text stays when no imaging info is
        // available.
        riseSetLabel.setText("");
        imagingActivitySpinner.setVisibility(GONE);
        imagingStatusIconView.setVisibility(GONE);

        if (objectImagingInfo != null && objectImagingInfo.isInitialized())
        {
            riseSetLabel.setText(statusStringForObjectInfo(objectImagingInfo));
            imagingStatusIconView.setVisibility(VISIBLE);
            imagingStatusIconView.setImageDrawable(iconForObjectInfo(objectImagingInfo));

            // The download state comes from the same helper as the running path, so a finished row
            // can still offer the Download button or the disclosure arrow.
            updateDownloadButtonForObjectImagingState(imagingSchedule, objectImagingInfo);

            int stackDepth = 0;
            if (objectImagingInfo.isStackDepthSet())
            {
                stackDepth = objectImagingInfo.getStackDepth();
            }

            if (stackDepth > 0)
            {
                imageSettingsLabel.setText(String.format(getContext().getString(R.string.origin_imagingschedule_stack_depth_d), stackDepth));
            }
        }
    }

    /**
     * Entry point for refreshing the imaging controls. With no schedule it hides everything;
     * without imaging support it shows only the disclosure arrow; otherwise it dispatches on the
     * schedule's run state. objectUUIDString is not read here.
     */
    void updateUIForImagingScheduleAndObjectImagingState(ImagingSchedule imagingSchedule,
                                                         String objectUUIDString,
                                                         OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        if (imagingSchedule == null)
        {
            disclosureIcon.setVisibility(GONE);
            imagingActivitySpinner.setVisibility(GONE);
            imagingStatusIconView.setVisibility(GONE);
            downloadImageButton.setVisibility(GONE);
        }
        else if (SkySafariApp.DOES_IMAGING)
        {
            boolean imagingScheduleCurrentlyRunning = ImagingScheduleFragment.isRunningImagingScheduleWithUUID(imagingSchedule.getUUID());
            boolean imagingScheduleAlreadyRun = imagingSchedule.hasAlreadyBeenRun();

            // A running schedule is checked before the already-run flag, so a schedule that
            // reports both is shown as running.
            if (imagingScheduleCurrentlyRunning)
            {
                updateUIForCurrentlyRunningImagingScheduleAndObjectImagingState(imagingSchedule, objectImagingInfo);
            }
            else if (imagingScheduleAlreadyRun)
            {
                updateUIForPreviouslyRunImagingScheduleAndObjectImagingState(imagingSchedule, objectImagingInfo);
            }
            else
            {
                // schedule not run yet: show the disclosure arrow and the status icon,
                // hide the spinner and the "download" button.
                disclosureIcon.setVisibility(VISIBLE);
                imagingActivitySpinner.setVisibility(GONE);
                downloadImageButton.setVisibility(GONE);
                imagingStatusIconView.setVisibility(VISIBLE);
            }
        }
        else // only display the disclosure indicator in the case that we don't do imaging
        {
            disclosureIcon.setVisibility(VISIBLE);
            imagingActivitySpinner.setVisibility(GONE);
            imagingStatusIconView.setVisibility(GONE);
            downloadImageButton.setVisibility(GONE);
            downloadImageActivitySpinner.setVisibility(GONE);
        }
    }


    /**
     * Fills the row from a sky-object entry. A valid entry sets the name, description and icon,
     * then, with imaging support, a placeholder status plus timing and camera-settings text, and
     * enables the labels only when a usable imaging time exists. An invalid entry shows an
     * unrecognized-object name and its stored RA and Dec instead.
     */
    void setSkyObjectHashMapForImagingScheduleAndMinAlt(SkyObjectHashMap skyObjectHashMap, ImagingSchedule imagingSchedule, double minAltInRadians)
    {
        if (skyObjectHashMap.isValid())
        {
            SkyObjectID soId;
            soId = skyObjectHashMap.getSkyObjectID();
            // Runs first because it writes the name and rise/set labels that the imaging branch
            // below then overwrites or disables.
            setSkyObjectID(soId);
            if (SkySafariApp.DOES_IMAGING)
            {
                // imagingSchedule is read without a null check, so callers must pass one whenever
                // imaging support is on and the entry is valid.
                boolean imagingScheduleCurrentlyRunning = ImagingScheduleFragment.isRunningImagingScheduleWithUUID(imagingSchedule.getUUID());
                boolean imagingScheduleAlreadyRun = imagingSchedule.hasAlreadyBeenRun();

                // Placeholder icon and status only;
                // updateUIForImagingScheduleAndObjectImagingState replaces them once live imaging
                // info arrives.
                if (imagingScheduleCurrentlyRunning)
                {
                    imagingStatusIconView.setImageResource(R.drawable.baseline_access_time_filled_24);
                    riseSetLabel.setText(R.string.origin_imagingschedule_waiting_to_image);
                }
                else if (imagingScheduleAlreadyRun)
                {
                    imagingStatusIconView.setImageResource(R.drawable.questionmark);
                    riseSetLabel.setText(R.string.origin_imagingschedule_unknown_imaging_status);
                }
                else
                {
                    imagingStatusIconView.setImageResource(R.drawable.baseline_access_time_filled_24);
                    riseSetLabel.setText(R.string.origin_imagingschedule_waiting_to_image);
                }

                boolean validImagingTime = false;
                // The whole imaging-text block depends on this label being present; without it,
                // validImagingTime stays false but no label enable states are changed.
                if (imageSettingsLabel != null)
                {
                    // Starts as the automatic-settings text and is replaced only when the entry
                    // asks for manual camera settings.
                    String strManualPrefix = getContext().getString(R.string.origin_imagingschedule_automatic_camera_settings);
                    boolean wantsManual = skyObjectHashMap.getWantsManualCameraSettings();
                    if (wantsManual)
                    {
                        double subExposureSeconds = skyObjectHashMap.getManualSubExposureSeconds();
                        int iso = skyObjectHashMap.getManualISO();
                        String manualSettingsFormatStr = getContext().getString(R.string.origin_imagingschedule_exposure_1_0f_iso_2_d);
                        strManualPrefix = String.format(manualSettingsFormatStr, subExposureSeconds, iso);
                    }

                    // imaging duration in seconds
                    double imageDuration = skyObjectHashMap.getImageManualDuration();

                    // A row with a timing label shows the time on that label. A row without one
                    // falls to the else branch, which computes visibility and folds the duration
                    // into the settings label instead.
                    if (imageTimingLabel != null)
                    {
                        validImagingTime = true;
                        String strImageTime = "";

                        // A finished, no-longer-running schedule describes the captured image;
                        // every other case describes the planned start.
                        if (!imagingScheduleCurrentlyRunning && imagingScheduleAlreadyRun)
                        {
                            String imagedTimeAlreadyString = getContext().getString(R.string.origin_imagingschedule_previously_imaged);
                            strImageTime = imagedTimeAlreadyString;

                            String imageUUID = skyObjectHashMap.getImageUUID();

                            // The image is looked up by the UUID stored on the entry. If it is not
                            // among the loaded objects, the plain previously-imaged text stays.
                            SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(imageUUID);
                            if (skyObjectImage != null)
                            {
                                // Stays at -1 when the metadata lacks a numeric "ExposureTime",
                                // because the failed cast is swallowed.
                                double imageExposureDurationSeconds = -1.0f;
                                Map<String, Object> imageMetadata = skyObjectImage.getImageMetadata();
                                if (imageMetadata != null)
                                {
                                    try
                                    {
                                        imageExposureDurationSeconds = ((Number) imageMetadata.get("ExposureTime")).doubleValue();
                                    } catch (Exception ignored)
                                    {
                                    }
                                }

                                ZonedDateTime dateCaptured = skyObjectImage.getImageCapturedDate();
                                if (dateCaptured != null && imageExposureDurationSeconds >= 0)
                                {
                                    try
                                    {
                                        String dateCapturedString = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).format(dateCaptured);
                                        String imagedMinuteFormatStr = getContext().getString(R.string.origin_imagingschedule_imaged_on_s_for_01_f_mins);
                                        // Exposure seconds are shown as minutes, so an
                                        // ExposureTime of 600 shows as 10.0. A formatting failure
                                        // leaves the previously-imaged text.
                                        strImageTime = String.format(imagedMinuteFormatStr, dateCapturedString, (imageExposureDurationSeconds / 60.0f));
                                    } catch (Exception ignored)
                                    {
                                    }
                                }
                            }

                            // Always set on this branch, replacing the unknown-status placeholder
                            // set above.
                            riseSetLabel.setText(R.string.origin_imagingschedule_image_unavailable);
                        } else
                        {
                            String localTimeFormat = SkyChart.getLocalTimeFormat();
                            // Treats the chart's time format as 24-hour when it has no AM/PM
                            // field; a null format falls back to 12-hour.
                            boolean use24HourFormat = (localTimeFormat != null && !localTimeFormat.contains("%p"));

                            if (skyObjectHashMap.isStartTimeValid())
                            {
                                String startTimeFormat = use24HourFormat ? "%H:%M" : "%I:%M %p";
                                String timeString = SkyChart.formatLocalDateTime(startTimeFormat, skyObjectHashMap.getImageStartTime());
                                // A manual start time reads as a fixed start; otherwise the start
                                // is only the earliest allowed. With 1800 seconds of imaging,
                                // either form shows 30.0 minutes.
                                if (skyObjectHashMap.hasManualStartTime())
                                {
                                    String imagingFixedString = getContext().getString(R.string.origin_imagingschedule_imaging_at_1_s_for_2_0_1f_mins);
                                    strImageTime = String.format(imagingFixedString, timeString, (imageDuration / 60.0f));
                                } else
                                {
                                    String imagingNoEarlierString = getContext().getString(R.string.origin_imagingschedule_imaging_no_earlier_than_1_s_for_2_0_1f_mins);
                                    strImageTime = String.format(imagingNoEarlierString, timeString, (imageDuration / 60.0f));
                                }
                            } else
                            {
                                // Without a valid start time, the object is marked unavailable
                                // tonight and all of its labels are disabled below.
                                strImageTime = getContext().getString(R.string.origin_imagingschedule_unavailable_for_imaging_tonight);
                                validImagingTime = false;
                            }
                        }

                        imageTimingLabel.setText(strImageTime);
                        imageSettingsLabel.setText(strManualPrefix);
                    }
                    else
                    {
                        // The current date is a Julian date, so the imaging duration is passed to
                        // the visibility calculation in days.
                        double currentDate = SkyChart.getJulianDate();

                        MutableDouble bestMinAlt = new MutableDouble();
                        MutableDouble convenienceFactor = new MutableDouble();
                        MutableDouble bestTime = new MutableDouble();
                        // Starts at positive infinity so that any computed altitude can replace
                        // it; the visibility call fills all three out-values.
                        bestMinAlt.value = Double.POSITIVE_INFINITY;

                        // For example, 1800 seconds of imaging is passed as 1800 / 86400 ≈ 0.0208
                        // days. The return value alone decides whether the labels are enabled.
                        validImagingTime = SkyChart.calculateBestVisibilityForSkyObject(soId, minAltInRadians, (imageDuration / 86400.0), currentDate, bestMinAlt, convenienceFactor, bestTime);

                        String imageForMinuteFormatStr = getContext().getString(R.string.origin_imagingschedule_image_for_1fm);
                        String imagingDurationStr = String.format(imageForMinuteFormatStr, (imageDuration / 60.0));
                        String formatStr = "%s %s";

                        Object[] objectsToFormat = new Object[2];
                        objectsToFormat[0] = imagingDurationStr;
                        objectsToFormat[1] = strManualPrefix;
                        // Puts the duration text before the camera settings, joined by one space.
                        strManualPrefix = String.format(formatStr, objectsToFormat);

                        imageSettingsLabel.setText(strManualPrefix);
                    }

                    // Greys out the row's labels together when no usable imaging time was found.
                    nameLabel.setEnabled(validImagingTime);
                    if (detailLabel != null)
                    {
                        detailLabel.setEnabled(validImagingTime);
                    }
                    riseSetLabel.setEnabled(validImagingTime);
                    if (imageTimingLabel != null)
                    {
                        imageTimingLabel.setEnabled(validImagingTime);
                    }
                    imageSettingsLabel.setEnabled(validImagingTime);
                }
            }
        }
        else
        {
            // Invalid entry: the raw name from the hash map goes into the unrecognized-object
            // format, and the name is drawn in the invalid-object colour.
            Object objectsToFormat[] = new Object[1];
            objectsToFormat[0] = skyObjectHashMap.getNameForInvalidObject();

            String formatStr = getContext().getString(R.string.observingList_objectUnrecognized);
            String objectName = String.format(formatStr, objectsToFormat);

            nameLabel.setText(objectName);
            nameLabel.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));

            String ra = skyObjectHashMap.getRA();
            String dec = skyObjectHashMap.getDec();
            if (detailLabel != null)
            {
                // A missing or empty RA or Dec shows the unknown text; otherwise both strings are
                // parsed as doubles and formatted by the chart.
                if (ra == null || ra.length() <= 0 || dec == null || dec.length() <= 0)
                {
                    detailLabel.setText(getContext().getString(R.string.observingList_raDecUnknown));
                }
                else
                {
                    formatStr = getContext().getString(R.string.observingList_raDecFormat);
                    objectsToFormat = new Object[2];
                    objectsToFormat[0] = SkyChart.formatRightAscension(Double.parseDouble(ra));
                    objectsToFormat[1] = SkyChart.formatDeclination(Double.parseDouble(dec));
                    String displayString = String.format(formatStr, objectsToFormat);
                    detailLabel.setText(displayString);
                }
            }
            riseSetLabel.setText("");
            // An unrecognized object gets no disclosure arrow and no rise/set text.
            disclosureIcon.setVisibility(GONE);
        }
    }


    /**
     * Fills the thumbnail, name, description and rise/set lines for one sky object through
     * SkyChart and Utility.
     */
    void setSkyObjectID(SkyObjectID skyObjectID)
    {
        // uses skychart object, in particular obtain icon from utility class
        final Bitmap iconForSkyObjtScope = Utility.findIconFor(skyObjectID);
        objectThumbnailIconView.setImageBitmap(iconForSkyObjtScope);

        // Uses the common name when one exists and the catalog designation otherwise.
        String name = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCommonThenCatalog);
        String formattedInfo[] = new String[1];
        // formattedInfo is a one-slot out-parameter that receives the multi-line description. A
        // false result disables the labels, and this method never re-enables them.
        boolean result = SkyChart.getSkyObjectDescription(skyObjectID, formattedInfo, true, false, true);
        if (!result)
        {
            nameLabel.setEnabled(false);
            if (detailLabel != null)
            {
                detailLabel.setEnabled(false);
            }
            riseSetLabel.setEnabled(false);
        }

        // The first line of the description goes to the detail label and the second to the
        // rise/set label; a one-line description leaves the rise/set label empty.
        String[] lines = formattedInfo[0].split("\n");

        nameLabel.setText(name);
        if (detailLabel != null)
        {
            detailLabel.setText(lines[0]); // just the first description line
        }
        String riseSetLine = lines.length > 1 ? lines[1] : "";
        riseSetLabel.setText(riseSetLine);
    }

    /**
     * Chooses between the disclosure arrow and the Download button for one object's imaging info.
     * objectImagingInfo is read without a null check, and both callers in this class pass only
     * initialized info.
     */
    public void updateDownloadButtonForObjectImagingState(ImagingSchedule imagingSchedule, OriginApi.ObjectImagingInfoType objectImagingInfo)
    {
        // The image is matched by the imaging info's UUID among the current user's loaded images.
        SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(objectImagingInfo.getUuid());

        // A local image with data wins over a downloadable one, so an object already fetched shows
        // the disclosure arrow instead of Download.
        boolean largeImageAvailableFromMetastore = (skyObjectImage != null && skyObjectImage.imageDataAvailable());
        boolean canDownloadImageForObject = canDownloadImageForObjectInfo(objectImagingInfo);

        // cases:
        // 1. The image for this object is already available, in which case we show a disclosure indicator
        // 2. It isn't available, but can be downloaded, in which case we show an enabled Download button
        // 3. Imaging failed and nothing can be downloaded, in which case we show a disabled Download button
        // 4. Otherwise neither the button nor the disclosure indicator is shown

        if (largeImageAvailableFromMetastore) // Case 1
        {
            downloadImageButton.setVisibility(GONE);
            downloadImageButton.setEnabled(false);
            disclosureIcon.setVisibility(VISIBLE);
        }
        else if (canDownloadImageForObject) // Case 2
        {
            disclosureIcon.setVisibility(GONE);
            downloadImageButton.setVisibility(VISIBLE);
            downloadImageButton.setEnabled(true);
        }
        else
        {
            disclosureIcon.setVisibility(GONE);
            // Reached for status 5 only when nothing was stacked, since a failed run with a
            // positive depth already took case 2 above.
            if (objectImagingInfo.getStackingStatus() == 5)
            {
                // Case 3
                downloadImageButton.setVisibility(VISIBLE);
                downloadImageButton.setEnabled(false);
            }
            else
            {
                // Case 4
                downloadImageButton.setVisibility(GONE);
                downloadImageButton.setEnabled(false);
            }
        }
    }
}
