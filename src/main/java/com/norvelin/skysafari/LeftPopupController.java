/*
 * Builds and shows a floating panel dialog for the sky chart. From it the user can point the view
 * at a compass direction, step the star and deep-sky magnitude limits, choose a coordinate system
 * and toggle drawn lines. Chart settings are read and written through static SkyChart calls; after
 * each change the handlers refresh the panel's labels or button backgrounds and ask chartView to
 * redraw. showLeftPopupPanel must run before the listeners or update helpers, since it looks up
 * every view they touch. While a magnitude button is held, a Handler loop repeats its step, and
 * viewPressed is shared between the touch listener and that loop.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

/**
 * Implements OnCheckedChangeListener so that all five line chips can register the controller
 * itself and be told apart by identity in onCheckedChanged.
 */
public class LeftPopupController implements Constants, CompoundButton.OnCheckedChangeListener {
    private SkySafariActivity skySafari;
    private ChartView chartView;
    private Settings settings;
    private Dialog dialog;
    /**
     * The magnitude button currently held down, or null once it is released; repeatTask reads it
     * to pick which limit to step.
     */
    private View viewPressed;
    private Button northBtn, eastBtn, southBtn, westBtn,
            starMagMinusBtn, starMagPlusBtn,
            dsoMagMinusBtn, dsoMagPlusBtn,
            horizonCoordsBtn, equatorialCoordsBtn, eclipticCoordsBtn, galacticCoordsBtn;
    private TextView starMagLabel, dsoMagLabel;
    private Chip chipDaylight, chipMeridian, chipEcliptic, chipConstellations, chipAsterisms;
    /**
     * The labels' layout text, kept as format patterns that updateMagLimits fills with the current
     * limit values.
     */
    private String starMagStr, dsoMagStr;

    private Handler repeatHandler;
    private Runnable repeatTask;

    public LeftPopupController(SkySafariActivity activity) {
        skySafari = activity;
        chartView = skySafari.chartView;
        settings = skySafari.settings;

        // A Handler built with no arguments posts to the looper of the thread that constructs this
        // controller.
        repeatHandler = new Handler();
        repeatTask = new Runnable() {
            @Override
            public void run() {
                // Each run steps by 0.1 magnitude only the limit whose button matches viewPressed;
                // the star and deep-sky checks are independent chains.
                if (viewPressed == starMagMinusBtn)
                    SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() - 0.1f);
                else if (viewPressed == starMagPlusBtn)
                    SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() + 0.1f);

                if (viewPressed == dsoMagMinusBtn)
                    SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() - 0.1f);
                else if (viewPressed == dsoMagPlusBtn)
                    SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() + 0.1f);

                updateMagLimits();

                chartView.setNeedsDisplay();

                // Reposting itself every 300 ms keeps stepping while the button is held: for
                // example, holding star minus from 6.0 for about a second runs at 0, 300, 600 and
                // 900 ms, reaching 5.6.
                repeatHandler.postDelayed(this, 300);
            }
        };
    }

    public void showLeftPopupPanel() {
        dialog = new Dialog(skySafari);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View.OnTouchListener holdListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    viewPressed = v;
                    // Pending runs are removed before the immediate run so a leftover post cannot
                    // start a second loop. The first step happens at touch down rather than after
                    // 300 ms.
                    repeatHandler.removeCallbacks(repeatTask);
                    repeatTask.run();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    repeatHandler.removeCallbacks(repeatTask);
                    viewPressed = null;
                }
                // Returning false leaves the event unconsumed, so the button still shows its
                // normal pressed state and click handling.
                return false;
            }
        };

        View.OnClickListener directionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch to horizon coordinates (2)
                if (SkyChart.getCoordinates() != 2) {
                    SkyChart.setCoordinates(2);
                    updateCoordsBtns();
                }
                SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90));

                // A view that matches none of the four buttons falls through to azimuth 0, the
                // north value.
                float azimuth = 0;
                if (v == northBtn)
                    azimuth = 0;
                else if (v == eastBtn)
                    azimuth = 90;
                else if (v == southBtn)
                    azimuth = 180;
                else if (v == westBtn)
                    azimuth = 270;

                SkyChart.setSelectedObjectLocked(false);
                // The center is passed in radians at 25 degrees altitude; for example, east gives
                // about (1.571, 0.436).
                SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(azimuth), AstroLib.DEG_TO_RAD(25));

                // The activity is told that both the center and the field of view changed, then
                // the magnitude labels are rewritten and the chart redrawn.
                skySafari.centerCoordsChanged();
                skySafari.fovChanged();
                updateMagLimits();
                chartView.setNeedsDisplay();
            }
        };

        View.OnClickListener coordsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = equatorial, 2 = horizon, 3 = ecliptic, 4 = galactic
                int coords = 2;
                if (v == horizonCoordsBtn)
                    coords = 2;
                else if (v == equatorialCoordsBtn)
                    coords = 1;
                else if (v == eclipticCoordsBtn)
                    coords = 3;
                else if (v == galacticCoordsBtn)
                    coords = 4;

                SkyChart.setCoordinates(coords);
                skySafari.updateHUD();
                updateCoordsBtns();

                chartView.setNeedsDisplay();
            }
        };

        // Inflate the popup panel layout into the dialog
        LinearLayout container = (LinearLayout) skySafari.getLayoutInflater().inflate(R.layout.left_popup_panel, null, false);
        dialog.setContentView(container);
        dialog.setCanceledOnTouchOutside(true);

        // center view pointing direction buttons on popup dialog
        northBtn = (Button) dialog.findViewById(R.id.leftPopupNorthBtn);
        eastBtn = (Button) dialog.findViewById(R.id.leftPopupEastBtn);
        southBtn = (Button) dialog.findViewById(R.id.leftPopupSouthBtn);
        westBtn = (Button) dialog.findViewById(R.id.leftPopupWestBtn);
        northBtn.setOnClickListener(directionClickListener);
        eastBtn.setOnClickListener(directionClickListener);
        southBtn.setOnClickListener(directionClickListener);
        westBtn.setOnClickListener(directionClickListener);

        // magnitude adjust buttons on popup dialog
        starMagLabel = (TextView) dialog.findViewById(R.id.leftPopupStarMagLabel);
        dsoMagLabel = (TextView) dialog.findViewById(R.id.leftPopupDSOMagLabel);
        // The patterns must be read before the first updateMagLimits call, which replaces the
        // label text and would lose the format.
        starMagStr = starMagLabel.getText().toString();
        dsoMagStr = dsoMagLabel.getText().toString();

        starMagMinusBtn = (Button) dialog.findViewById(R.id.leftPopupStarMagMinus);
        starMagPlusBtn = (Button) dialog.findViewById(R.id.leftPopupStarMagPlus);
        dsoMagMinusBtn = (Button) dialog.findViewById(R.id.leftPopupDSOMagMinus);
        dsoMagPlusBtn = (Button) dialog.findViewById(R.id.leftPopupDSOMagPlus);
        starMagMinusBtn.setOnTouchListener(holdListener);
        starMagPlusBtn.setOnTouchListener(holdListener);
        dsoMagMinusBtn.setOnTouchListener(holdListener);
        dsoMagPlusBtn.setOnTouchListener(holdListener);
        updateMagLimits();          // set label to current values

        // coordinate system selection buttons on popup dialog
        horizonCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupHorizonBtn);
        equatorialCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupEquatorialBtn);
        eclipticCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupEclipticBtn);
        galacticCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupGalacticBtn);
        horizonCoordsBtn.setOnClickListener(coordsClickListener);
        equatorialCoordsBtn.setOnClickListener(coordsClickListener);
        eclipticCoordsBtn.setOnClickListener(coordsClickListener);
        galacticCoordsBtn.setOnClickListener(coordsClickListener);
        // In orbit mode the coordinate and compass buttons are disabled; their listeners stay
        // attached, but disabled buttons receive no clicks.
        if (SkyChart.inOrbitMode()) {
            horizonCoordsBtn.setEnabled(false);
            equatorialCoordsBtn.setEnabled(false);
            eclipticCoordsBtn.setEnabled(false);
            galacticCoordsBtn.setEnabled(false);
            northBtn.setEnabled(false);
            eastBtn.setEnabled(false);
            southBtn.setEnabled(false);
            westBtn.setEnabled(false);
        }

        // show/hide lines on popup dialog
        chipDaylight = (Chip) dialog.findViewById(R.id.leftPopupDaylight);
        chipMeridian = (Chip) dialog.findViewById(R.id.leftPopupMeridian);
        chipEcliptic = (Chip) dialog.findViewById(R.id.leftPopupEcliptic);
        chipConstellations = (Chip) dialog.findViewById(R.id.leftPopupConstellations);
        chipAsterisms = (Chip) dialog.findViewById(R.id.leftPopupAsterisms);
        // Listeners are attached before setChecked, so a chip whose saved state differs from its
        // layout default fires onCheckedChanged during setup. That writes the same value back to
        // SkyChart, and for constellations it also sets the traditional lines to match.
        chipDaylight.setOnCheckedChangeListener(this);
        chipMeridian.setOnCheckedChangeListener(this);
        chipEcliptic.setOnCheckedChangeListener(this);
        chipConstellations.setOnCheckedChangeListener(this);
        chipAsterisms.setOnCheckedChangeListener(this);

        chipDaylight.setChecked(SkyChart.getDrawDaylight());
        chipMeridian.setChecked(SkyChart.getDrawMeridianLine());
        chipEcliptic.setChecked(SkyChart.getDrawEclipticLine());
        chipConstellations.setChecked(SkyChart.getDrawConstellations());
        chipAsterisms.setChecked(SkyChart.getDrawAsterismLines());

        // These app variants hide the galactic button, and the three remaining buttons are widened
        // with weight 1.33 each to fill the row.
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
            galacticCoordsBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams horizonParams = (LinearLayout.LayoutParams) horizonCoordsBtn.getLayoutParams();
            LinearLayout.LayoutParams equatorialParams = (LinearLayout.LayoutParams) equatorialCoordsBtn.getLayoutParams();
            LinearLayout.LayoutParams eclipticParams = (LinearLayout.LayoutParams) eclipticCoordsBtn.getLayoutParams();
            horizonParams.weight = 1.33f;
            equatorialParams.weight = 1.33f;
            eclipticParams.weight = 1.33f;
        }
        // This must follow the visibility change, because the ecliptic button's background depends
        // on whether the galactic button is gone.
        updateCoordsBtns();

        // position popup below coords label
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int[] coords = new int[2];
        skySafari.centerCoordsLabel.getLocationOnScreen(coords);
        // The panel sits 20 px below the coordinates label; for example, a label at screen y 100
        // with height 40 gives y 160.
        params.y = coords[1] + skySafari.centerCoordsLabel.getHeight() + 20;
        // On views narrower than 500 px only TOP gravity is set, so the panel is centered
        // horizontally; wider views pin it 25 px from the left edge.
        if (chartView.getWidth() < 500)     // tiny view
            params.gravity = Gravity.TOP;
        else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 25;
        }
        // Zero dim leaves the chart behind the panel at full brightness.
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);

        dialog.show();
    }

    /**
     * Gives the selected coordinate button the blue background and shapes the others as a
     * segmented row: rounded left for the first, plain for middle ones, rounded right for the
     * last. Ecliptic takes the right rounding when galactic is hidden; for example, with ecliptic
     * selected and galactic hidden, ecliptic is blue, horizon left-rounded and equatorial plain.
     */
    private void updateCoordsBtns() {
        int coordsType = SkyChart.getCoordinates();
        Drawable sel1 = skySafari.getDrawable(R.drawable.v7_rounded_corner_blue);
        Drawable sel2 = skySafari.getDrawable(R.drawable.v7_rounded_corner_left);
        horizonCoordsBtn.setBackground(coordsType == 2 ? sel1 : sel2);

        sel2 = skySafari.getDrawable(R.drawable.v7_background);
        equatorialCoordsBtn.setBackground(coordsType == 1 ? sel1 : sel2);

        if (galacticCoordsBtn.getVisibility() == View.GONE)
            sel2 = skySafari.getDrawable(R.drawable.v7_rounded_corner_right);
        else
            sel2 = skySafari.getDrawable(R.drawable.v7_background);
        eclipticCoordsBtn.setBackground(coordsType == 3 ? sel1 : sel2);

        sel2 = skySafari.getDrawable(R.drawable.v7_rounded_corner_right);
        galacticCoordsBtn.setBackground(coordsType == 4 ? sel1 : sel2);
    }

    private void updateMagLimits() {
        // Fills each stored pattern with the current limit, so the labels track both
        // hold-to-repeat steps and changes caused by the compass buttons.
        starMagLabel.setText(String.format(starMagStr, SkyChart.getStarMagnitudeLimit()));
        dsoMagLabel.setText(String.format(dsoMagStr, SkyChart.getDeepSkyMagnitudeLimit()));
    }

    /**
     * One handler serves all five chips. The constellations chip drives both constellation figures
     * and traditional lines together, so they are never toggled separately here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggle line displays when a chip is checked or unchecked
        if (buttonView == chipDaylight)
            SkyChart.setDrawDaylight(isChecked);
        else if (buttonView == chipMeridian)
            SkyChart.setDrawMeridianLine(isChecked);
        else if (buttonView == chipEcliptic)
            SkyChart.setDrawEclipticLine(isChecked);
        else if (buttonView == chipConstellations) {
            SkyChart.setDrawConstellations(isChecked);
            SkyChart.setDrawConstellationTraditionalLines(isChecked);
        }
        else if (buttonView == chipAsterisms)
            SkyChart.setDrawAsterismLines(isChecked);
    }
}
