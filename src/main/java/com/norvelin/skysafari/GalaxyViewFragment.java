/*
 * Shows two linked galaxy views, face-on and edge-on, with a field-of-view label, a popup menu of
 * display options and an auto-zoom button. Both views get a reference to this fragment and to each
 * other. Centering is always computed by the face-on view, and its galactic center offsets are
 * then copied into the edge-on view so both show the same spot. Auto zoom is a Handler loop that
 * reposts itself every 10 ms while doingAutoZoom is set, scaling both views' field width by 7.5%
 * per tick until the views' zoom flags stop calling for it. The arm-label and sector settings are
 * read from default preferences at creation and written back on each toggle.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.NumberFormat;

public class GalaxyViewFragment extends CustomTitleFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnLayoutChangeListener
{

    View viewSeparator;
    Button moreBtn;
    Button autoZoomBtn;
    TextView fovLabel;
    GalaxyView faceOnGalaxyView;
    GalaxyView edgeOnGalaxyView;
    LinearLayout viewHolder;

    /**
     * Copied into both views only in onCreateView, so it must be set before the view is created to
     * have any effect.
     */
    boolean showHighlightedList;
    /**
     * Loaded from preferences in onCreateView and flipped by the popup menu; after a flip only the
     * face-on view is redrawn.
     */
    boolean labelArms;
    boolean showSectors;
    /**
     * Gate for the auto-zoom runnable: once cleared, the next tick does nothing and does not
     * repost, even if a callback is still queued.
     */
    private boolean doingAutoZoom;
    private Handler autoZoomHandler;
    private Runnable autoZoomRunnable;
    /**
     * Direction of the current auto zoom, fixed on its first tick and not changed until the run
     * ends.
     */
    private boolean zoomingOut;
    /**
     * Cleared by startAutoZoom, so the first tick of each run only picks the direction and
     * redraws, without changing the field width.
     */
    private boolean autoZoomInited;

    private static final String LABEL_ARMS_KEY = "LabelArms";
    private static final String SHOW_SECTORS_KEY = "ShowConstellationSectors";
    /**
     * Each zoom step multiplies the field width by 1.075 when zooming out or 0.925 when zooming
     * in, e.g. 100000 becomes 107500 or 92500.
     */
    private static final float ZOOM_PERCENT = 0.075f;
    private static final int AUTO_ZOOM_MILLIS = 10;

    /**
     * Item IDs for the popup built in handleMoreBtn, matched in onMenuItemClick; they must stay
     * distinct.
     */
    private static final int TOGGLE_SPIRAL_ARM_LABELS = 101;
    private static final int TOGGLE_CONSTELLATION_SECTORS = 102;
    private static final int CENTER_ON_SUN = 103;
    private static final int CENTER_ON_SELECTED_OBJECT = 104;
    private static final int RESET = 105;

    @Override
    public void onClick(View v)
    {
        if(v == moreBtn)
            handleMoreBtn();
        else if(v == autoZoomBtn)
            startAutoZoom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        helpFilename = "Object Info.html#GalaxyView";
        mainView = inflater.inflate(R.layout.galaxy_view, container, false);

        installCustomTitle(getString(R.string.galaxyview_title));

        faceOnGalaxyView = mainView.findViewById(R.id.galaxyView_faceOnView);
        edgeOnGalaxyView = mainView.findViewById(R.id.galaxyView_edgeOnView);

        viewHolder = mainView.findViewById(R.id.galaxyView_viewHolder);
        viewSeparator = mainView.findViewById(R.id.galaxyView_viewSeparator);
        moreBtn = mainView.findViewById(R.id.galaxyView_moreBtn);
        autoZoomBtn = mainView.findViewById(R.id.galaxyView_autoZoomBtn);
        fovLabel = mainView.findViewById(R.id.galaxyView_fovLabel);

        moreBtn.setOnClickListener(this);
        autoZoomBtn.setOnClickListener(this);

        // Same default preferences that onMenuItemClick writes the toggles to.
        Context c = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        faceOnGalaxyView.setOrientation(GalaxyView.FACE_ON);
        edgeOnGalaxyView.setOrientation(GalaxyView.EDGE_ON);

        // Each view keeps a link to the other and to this fragment.
        faceOnGalaxyView.galaxyViewFragment = this;
        edgeOnGalaxyView.galaxyViewFragment = this;
        faceOnGalaxyView.otherView = edgeOnGalaxyView;
        edgeOnGalaxyView.otherView = faceOnGalaxyView;

        labelArms = prefs.getBoolean(LABEL_ARMS_KEY, false);
        showSectors = prefs.getBoolean(SHOW_SECTORS_KEY, false);

        faceOnGalaxyView.showHighlightedList = showHighlightedList;
        edgeOnGalaxyView.showHighlightedList = showHighlightedList;

        autoZoomHandler = new Handler();
        // Checks the flag before zooming and reposting, so a post left in the queue after a stop
        // runs once and does nothing.
        autoZoomRunnable = new Runnable(){
            @Override
            public void run()
            {
                if(doingAutoZoom)
                {
                    zoom();
                    autoZoomHandler.postDelayed(autoZoomRunnable, AUTO_ZOOM_MILLIS);
                }
            }
        };

        // Applies the layout for the current orientation once at creation; onConfigurationChanged
        // otherwise runs only when the configuration changes.
        Configuration config = getResources().getConfiguration();
        onConfigurationChanged(config);

        // fovChanged reads mainView's width, which is 0 until the first layout, so the label is
        // refreshed on every layout pass.
        mainView.addOnLayoutChangeListener(this);

        // Sets the default field width, centers both views and sets the label.
        reset();

        return mainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Landscape puts the views side by side, portrait stacks them. Each galaxy view gets zero
        // size along the holder's axis and fills the other axis. The separator fills the other
        // axis too and is one scaled pixel thick along it.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            viewHolder.setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams layoutParams = viewSeparator.getLayoutParams();
            // One pixel times the chart's scale factor, rounded, e.g. a scale of 2.0 gives a
            // separator 2 pixels thick.
            layoutParams.width = Math.round(1.0f * SkySafariActivity.currentInstance.chartView.getScaleFactor());
            layoutParams.height = LayoutParams.MATCH_PARENT;
            viewSeparator.setLayoutParams(layoutParams);

            layoutParams = faceOnGalaxyView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            faceOnGalaxyView.setLayoutParams(layoutParams);

            layoutParams = edgeOnGalaxyView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            edgeOnGalaxyView.setLayoutParams(layoutParams);
        }
        else
        {
            viewHolder.setOrientation(LinearLayout.VERTICAL);

            LayoutParams layoutParams = viewSeparator.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = Math.round(1.0f * SkySafariActivity.currentInstance.chartView.getScaleFactor());
            viewSeparator.setLayoutParams(layoutParams);

            layoutParams = faceOnGalaxyView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            faceOnGalaxyView.setLayoutParams(layoutParams);

            layoutParams = edgeOnGalaxyView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            edgeOnGalaxyView.setLayoutParams(layoutParams);
        }

        // The label choice depends on the view's width, so it is redone after the layout changes.
        fovChanged();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        fovChanged();
    }

    @Override
    public void onDestroyView()
    {
        stopAutoZoom();
        // Removes callbacks even when stopAutoZoom did not. When zoom() ends a run it clears
        // doingAutoZoom before calling stopAutoZoom, so the removal there is skipped. The runnable
        // then still reposts once, and that pending post is cleared here.
        autoZoomHandler.removeCallbacks(autoZoomRunnable);
        super.onDestroyView();
    }

    /**
     * The face-on view computes the new offsets. The edge-on view copies only X and Y, then both
     * are redrawn. centerOnSelectedObject and centerOnSun below follow the same pattern.
     */
    private void centerOnGalaxy()
    {
        faceOnGalaxyView.centerOnGalaxy();
        edgeOnGalaxyView.galacticCenterOffsetX = faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = faceOnGalaxyView.galacticCenterOffsetY;

        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }

    private void centerOnSelectedObject()
    {
        faceOnGalaxyView.centerOnSelectedObject();
        edgeOnGalaxyView.galacticCenterOffsetX = faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = faceOnGalaxyView.galacticCenterOffsetY;

        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }

    private void centerOnSun()
    {
        faceOnGalaxyView.centerOnSun();
        edgeOnGalaxyView.galacticCenterOffsetX = faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = faceOnGalaxyView.galacticCenterOffsetY;

        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }

    /**
     * Formats the face-on view's field width as an integer with locale grouping, e.g. "100,000" in
     * a US locale, and picks the long or short label format from the view's scaled width.
     */
    public void fovChanged()
    {
        NumberFormat integerFormatter = NumberFormat.getIntegerInstance();
        String fieldWidthString = integerFormatter.format(faceOnGalaxyView.getFieldWidth());

        // Width divided by the scale factor: 1080 px at a scale of 2.5 gives 432, above 400, so
        // the long label is used; at a scale of 3 it gives 360 and the short label is used.
        float pixelsPerLy = mainView.getWidth() / SkySafariActivity.currentInstance.chartView.getScaleFactor();

        // Stays empty while the width is 0, before the first layout.
        String labelStr = "";

        // Wide views get the long label, narrow ones the short label
        if(pixelsPerLy > 0)
        {
            if (pixelsPerLy > 400)
                labelStr = String.format(getString(R.string.galaxyview_fieldofviewformat), fieldWidthString);
            else
                labelStr = String.format(getString(R.string.galaxyview_fieldformat), fieldWidthString);
        }

        fovLabel.setText(labelStr);
    }

    /**
     * The popup is rebuilt on every tap, so the two toggle titles show "hide" or "show" according
     * to the current state. The context comes from Utility.getPopupContext.
     */
    private void handleMoreBtn()
    {
        Context c = Utility.getPopupContext(getActivity());
        PopupMenu morePopup = new PopupMenu(c, moreBtn);

        morePopup.getMenu().add(0, TOGGLE_SPIRAL_ARM_LABELS, 0, c.getString(labelArms ? R.string.galaxyview_hidespiralarm : R.string.galaxyview_showspiralarms));
        morePopup.getMenu().add(0, TOGGLE_CONSTELLATION_SECTORS, 0, showSectors ? c.getString(R.string.galaxyview_hideconstellatiionssectors) : c.getString(R.string.galaxyview_showconstallationssectors));
        morePopup.getMenu().add(0, CENTER_ON_SUN, 0, R.string.galaxyview_centeronsun);
        morePopup.getMenu().add(0, CENTER_ON_SELECTED_OBJECT, 0, R.string.galaxyview_centeronselectedobject);
        morePopup.getMenu().add(0, RESET, 0, R.string.generic_app_reset);

        morePopup.setOnMenuItemClickListener(this);
        morePopup.show();
    }

    /**
     * Toggles flip the flag, save it with a synchronous commit and redraw the face-on view. The
     * other items recenter or reset both views.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        Context c = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor prefsEd;

        switch(item.getItemId())
        {
            case TOGGLE_SPIRAL_ARM_LABELS:
                labelArms = !labelArms;

                prefsEd = prefs.edit();
                prefsEd.putBoolean(LABEL_ARMS_KEY, labelArms);
                prefsEd.commit();

                faceOnGalaxyView.invalidate();
                break;

            case TOGGLE_CONSTELLATION_SECTORS:
                showSectors = !showSectors;

                prefsEd = prefs.edit();
                prefsEd.putBoolean(SHOW_SECTORS_KEY, showSectors);
                prefsEd.commit();

                faceOnGalaxyView.invalidate();
                break;

            case CENTER_ON_SUN:
                centerOnSun();
                break;

            case CENTER_ON_SELECTED_OBJECT:
                centerOnSelectedObject();
                break;

            case RESET:
                reset();
                break;
        }

        return false;
    }

    /**
     * Both views get the same field width of 100000 before centering on the galaxy, so the label
     * shows that value afterwards.
     */
    private void reset()
    {
        faceOnGalaxyView.fieldWidth = edgeOnGalaxyView.fieldWidth = 100000.0f;

        centerOnGalaxy();
        fovChanged();
    }

    /**
     * Ignored while a run is active. The view is centered on the Sun first, and the first tick
     * comes after AUTO_ZOOM_MILLIS.
     */
    private void startAutoZoom()
    {
        if(!doingAutoZoom)
        {
            centerOnSun();
            doingAutoZoom = true;
            autoZoomInited = false;

            autoZoomHandler.postDelayed(autoZoomRunnable, AUTO_ZOOM_MILLIS);
        }
    }

    /**
     * Removes queued ticks only if a run was active.
     */
    private void stopAutoZoom()
    {
        if(doingAutoZoom)
        {
            doingAutoZoom = false;

            autoZoomHandler.removeCallbacks(autoZoomRunnable);
        }
    }

    /**
     * First tick: zoom out if either view flags selectedObjectNeedsZoomOut, otherwise zoom in.
     * Zooming out goes on while either view still needs it. Zooming in goes on only while both
     * views flag selectedObjectNeedsZoomIn, e.g. 100000, then 92500, then 85562.5. After each step
     * both views are redrawn and the label is updated.
     */
    private void zoom()
    {
        if(!autoZoomInited)
        {
            zoomingOut = faceOnGalaxyView.selectedObjectNeedsZoomOut || edgeOnGalaxyView.selectedObjectNeedsZoomOut;
            autoZoomInited = true;

            faceOnGalaxyView.invalidate();
            edgeOnGalaxyView.invalidate();
        }
        else
        {
            if(zoomingOut)
            {
                if((!faceOnGalaxyView.selectedObjectNeedsZoomOut) && (!edgeOnGalaxyView.selectedObjectNeedsZoomOut))
                {
                    // Clearing the flag first makes stopAutoZoom skip removeCallbacks; the
                    // runnable's single repost then exits on its flag check.
                    doingAutoZoom = false;
                    stopAutoZoom();
                }
                else
                {
                    faceOnGalaxyView.fieldWidth *= (1.0 + ZOOM_PERCENT);
                    edgeOnGalaxyView.fieldWidth *= (1.0 + ZOOM_PERCENT);

                    faceOnGalaxyView.invalidate();
                    edgeOnGalaxyView.invalidate();
                    fovChanged();
                }
            }
            else
            {
                if((faceOnGalaxyView.selectedObjectNeedsZoomIn) && (edgeOnGalaxyView.selectedObjectNeedsZoomIn))
                {
                    faceOnGalaxyView.fieldWidth *= (1.0 - ZOOM_PERCENT);
                    edgeOnGalaxyView.fieldWidth *= (1.0 - ZOOM_PERCENT);

                    faceOnGalaxyView.invalidate();
                    edgeOnGalaxyView.invalidate();
                    fovChanged();
                }
                else
                {
                    doingAutoZoom = false;
                    stopAutoZoom();
                }
            }
        }
    }
}
