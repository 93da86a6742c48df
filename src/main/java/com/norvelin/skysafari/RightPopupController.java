/*
 * Shows a borderless popup below the activity's FOV label with three button groups: field-of-view
 * presets, on/off toggles for the first three rings of the current user's FOV indicators, and four
 * chart flip choices. showRightPopupPanel builds a new Dialog, looks up every button, wires one
 * shared listener per group and sets the initial labels and highlights before showing it. Each
 * listener changes SkyChart's static state, or the indicators and Settings, then asks chartView to
 * redraw and refreshes its group through updateRingBtns or updateFlipBtns. Those helpers and the
 * listeners read the button fields, so showRightPopupPanel must have run first.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class RightPopupController {

    /* Instance Variables */
    private SkySafariActivity skySafari;
    /**
     * Replaced by a new Dialog on every call to showRightPopupPanel.
     */
    private Dialog dialog;
    private Settings settings;
    private ChartView chartView;
    /**
     * Assigned only in showRightPopupPanel and null before it runs. The listeners find the clicked
     * button by comparing the view against these fields by identity.
     */
    private Button fovBtn1, fovBtn2, fovBtn3, fovBtn4, fovBtn5, fovBtn6, fovBtn7, fovBtn8,
            wideRingBtn, mediumRingBtn, narrowRingBtn,
            noneBtn, horzBtn, vertBtn, bothBtn;


    /* ==========================================
        Class Implementation
       ========================================== */
    public RightPopupController(SkySafariActivity skySafariActivity)
    {
        // The activity's chartView and settings references are copied once here, so this
        // controller keeps the objects that were current at construction.
        this.skySafari = skySafariActivity;
        this.chartView = skySafariActivity.chartView;
        this.settings = skySafariActivity.settings;
    }

    /**
     * Every call builds a fresh dialog and rebinds all the button fields, so the listeners and
     * update helpers always work on the buttons of the most recently shown panel.
     */
    public void showRightPopupPanel()
    {
        dialog = new Dialog(skySafari);

        // This must come before setContentView further down, because Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        /* View click handler for OnClick events */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero marks "nothing to apply". It stays zero when the click matched no preset or
                // when the indicator lookup failed, and the positive check after the branches then
                // skips the update.
                float fieldAngle = 0.0f;

                if (v == fovBtn1) {
                    // Buttons 1 to 5 are fixed presets in degrees: 180, 90, 45, 20 and 10.
                    fieldAngle = 180.0f;
                    fovBtn1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (v == fovBtn2) {
                    fieldAngle = 90.0f;
                    fovBtn2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (v == fovBtn3) {
                    fieldAngle = 45.0f;
                    fovBtn3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (v == fovBtn4) {
                    fieldAngle = 20.0f;
                    fovBtn4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (v == fovBtn5) {
                    fieldAngle = 10.0f;
                    fovBtn5.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else if (v == fovBtn6) {
                    // Buttons 6 to 8 take the FOV of the indicator at index 0, 1 or 2. With fewer
                    // indicators, get throws, the catch leaves fieldAngle at zero, and the click
                    // changes nothing.
                    try {
                        FOVIndicator fov = UserData.currentUserData().getFOVIndicators().get(0);
                        fieldAngle = (float) fov.getFOV();
                        fovBtn6.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception e) {
                        // no usable indicator at this index; the field angle stays unchanged
                    }
                } else if (v == fovBtn7) {
                    try {
                        FOVIndicator fov = UserData.currentUserData().getFOVIndicators().get(1);
                        fieldAngle = (float) fov.getFOV();
                        fovBtn7.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception e) {
                        // no usable indicator at this index; the field angle stays unchanged
                    }
                } else if (v == fovBtn8) {
                    try {
                        FOVIndicator fov = UserData.currentUserData().getFOVIndicators().get(2);
                        fieldAngle = (float) fov.getFOV();
                        fovBtn8.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception e) {
                        // no usable indicator at this index; the field angle stays unchanged
                    }
                }
                // A zero or negative angle from an indicator is ignored as well. Otherwise the
                // degrees are converted with AstroLib.DEG_TO_RAD before SkyChart gets them, the
                // activity is told through fovChanged, and a redraw is requested.
                if (fieldAngle > 0) {
                    SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(fieldAngle));
                    skySafari.fovChanged();
                    chartView.setNeedsDisplay();
                }
            }
        };

        View.OnClickListener ringBtnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
                boolean scopeConnected = Telescope.isTelescopeOpen();
                // The ring buttons' text carries their state: updateRingBtns writes either this
                // string or "-", so a button whose text equals it counts as currently on.
                String onTag = SkySafariApp.retrieveString(R.string.generic_app_on_lowercase);

                boolean newState = false;

                boolean turnOff = false;

                if(v == wideRingBtn) {
                    turnOff = wideRingBtn.getText().equals(onTag);
                } else if (v == mediumRingBtn) {
                    turnOff = mediumRingBtn.getText().equals(onTag);
                } else if (v == narrowRingBtn) {
                    turnOff = narrowRingBtn.getText().equals(onTag);
                }

                // The telescope is not open, drawing while disconnected is off, and the user is
                // turning a ring on. The first three indicators are cleared first, so that when
                // the flag is recomputed below and becomes true, only the clicked ring shows and
                // no earlier on flag reappears.
                if(!scopeConnected && !settings.isScopeDrawWhenDisconnected() && !turnOff) {
                    // Turn off the first three FOVs
                    if (fovIndicators != null) {
                        int max = Math.min(fovIndicators.size(), 3);
                        for (int i = 0; i < max; i++) {
                            FOVIndicator fov = fovIndicators.get(i);
                            if (fov != null) {
                                fov.setFOVOn(false);
                            }
                        }
                    }
                    settings.applyFOVs();
                }

                // The new state is the opposite of what the button showed. A ring whose flag is
                // set but which is hidden, so its button reads "-", is therefore turned on.
                newState = !turnOff;

                // Each branch checks the list size first, so a ring with no matching indicator
                // leaves the list unchanged. applyFOVs runs after each change.
                if(v == wideRingBtn) {
                    if (fovIndicators != null) {
                        if (fovIndicators.size() > 0) {
                            fovIndicators.get(0).setFOVOn(newState);
                            settings.applyFOVs();
                        }
                    }
                }
                else if(v == mediumRingBtn) {
                    if (fovIndicators != null) {
                        if (fovIndicators.size() > 1) {
                            fovIndicators.get(1).setFOVOn(newState);
                            settings.applyFOVs();
                        }
                    }
                }
                else if(v == narrowRingBtn) {
                    if (fovIndicators != null) {
                        if (fovIndicators.size() > 2) {
                            fovIndicators.get(2).setFOVOn(newState);
                            settings.applyFOVs();
                        }
                    }
                }

                // While disconnected, the draw-when-disconnected flag is the OR of every
                // indicator's on flag and the Telrad setting. For example, flags [false, true,
                // false] with Telrad off give true; turning that last ring off gives false.
                if (!scopeConnected){
                    boolean scopeDraw = false;
                    for (int i = 0; i < fovIndicators.size(); i++){
                        scopeDraw |= fovIndicators.get(i).getFOVOn();
                    }
                    scopeDraw |= settings.isScopeDrawTelrad();
                    settings.setScopeDrawWhenDisconnected(scopeDraw);
                }
                // Labels are refreshed from the new state before the chart redraws.
                updateRingBtns();
                chartView.setNeedsDisplay();
            }
        };

        // Each flip button sets both SkyChart flip flags together: none, horizontal only, vertical
        // only, or both.
        View.OnClickListener flipBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if (v == noneBtn) {
                        SkyChart.setHorizontalFlip(false);
                        SkyChart.setVerticalFlip(false);
                    } else if (v == horzBtn) {
                        SkyChart.setHorizontalFlip(true);
                        SkyChart.setVerticalFlip(false);
                    } else if (v == vertBtn) {
                        SkyChart.setHorizontalFlip(false);
                        SkyChart.setVerticalFlip(true);
                    } else if (v == bothBtn) {
                        SkyChart.setHorizontalFlip(true);
                        SkyChart.setVerticalFlip(true);
                    }

                chartView.setNeedsDisplay();
                // updateFlipBtns picks its highlight from the flip flags in Settings, not from
                // SkyChart.
                updateFlipBtns();
            }
        };

        LayoutInflater inflater = skySafari.getLayoutInflater();
        // The layout is inflated without a parent; setContentView then attaches it to the dialog
        // window.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.right_popup_panel, null, false);
        dialog.setContentView(contentView);

        // Tapping outside the panel dismisses it.
        dialog.setCanceledOnTouchOutside(true);

        fovBtn1 = (Button) dialog.findViewById(R.id.rightPopupBtn1);
        fovBtn2 = (Button) dialog.findViewById(R.id.rightPopupBtn2);
        fovBtn3 = (Button) dialog.findViewById(R.id.rightPopupBtn3);
        fovBtn4 = (Button) dialog.findViewById(R.id.rightPopupBtn4);
        fovBtn5 = (Button) dialog.findViewById(R.id.rightPopupBtn5);
        fovBtn6 = (Button) dialog.findViewById(R.id.rightPopupBtn6);
        fovBtn7 = (Button) dialog.findViewById(R.id.rightPopupBtn7);
        fovBtn8 = (Button) dialog.findViewById(R.id.rightPopupBtn8);

        fovBtn1.setOnClickListener(onClickListener);
        fovBtn2.setOnClickListener(onClickListener);
        fovBtn3.setOnClickListener(onClickListener);
        fovBtn4.setOnClickListener(onClickListener);
        fovBtn5.setOnClickListener(onClickListener);
        fovBtn6.setOnClickListener(onClickListener);
        fovBtn7.setOnClickListener(onClickListener);
        fovBtn8.setOnClickListener(onClickListener);

        // Buttons 6 to 8 show the indicator FOV with two decimals and a degree sign, for example
        // 1.5 becomes "1.50º". String.format uses the default locale, so the decimal separator can
        // be a comma. A button with no indicator gets empty text.
        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
        if (fovIndicators.size() > 0) {
            fovBtn6.setText(String.format("%.2f\u00BA", fovIndicators.get(0).getFOV()));
        } else {
            fovBtn6.setText("");
        }
        if (fovIndicators.size() > 1) {
            fovBtn7.setText(String.format("%.2f\u00BA", fovIndicators.get(1).getFOV()));
        } else {
            fovBtn7.setText("");
        }
        if (fovIndicators.size() > 2) {
            fovBtn8.setText(String.format("%.2f\u00BA", fovIndicators.get(2).getFOV()));
        } else {
            fovBtn8.setText("");
        }

        // In orbit mode the 180° preset is disabled.
        if(SkyChart.inOrbitMode()) {
            fovBtn1.setEnabled(false);
        }

        wideRingBtn = (Button) contentView.findViewById(R.id.rightPopupWideRingBtn);
        mediumRingBtn = (Button) contentView.findViewById(R.id.rightPopupMediumRingBtn);
        narrowRingBtn = (Button) contentView.findViewById(R.id.rightPopupNarrowRingBtn);

        wideRingBtn.setOnClickListener(ringBtnOnClickListener);
        mediumRingBtn.setOnClickListener(ringBtnOnClickListener);
        narrowRingBtn.setOnClickListener(ringBtnOnClickListener);

        updateRingBtns();

        noneBtn = (Button) contentView.findViewById(R.id.rightPopupFlipNoneBtn);
        horzBtn = (Button) contentView.findViewById(R.id.rightPopupFlipHorzBtn);
        vertBtn = (Button) contentView.findViewById(R.id.rightPopupFlipVertBtn);
        bothBtn = (Button) contentView.findViewById(R.id.rightPopupFlipBothBtn);

        noneBtn.setOnClickListener(flipBtnClickListener);
        horzBtn.setOnClickListener(flipBtnClickListener);
        vertBtn.setOnClickListener(flipBtnClickListener);
        bothBtn.setOnClickListener(flipBtnClickListener);

        updateFlipBtns();

        // The panel sits 20 px below the bottom of fovLabel on screen. For example, a label top at
        // 100 with height 40 gives y = 160.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        int[] location = new int[2];
        skySafari.fovLabel.getLocationOnScreen(location);

        params.y = location[1] + skySafari.fovLabel.getHeight() + 20;

        // On a chart narrower than 500 px only TOP gravity is set and x is left unset. Wider
        // charts anchor the panel to the top right, 25 px in from the edge.
        if (chartView.getWidth() < 500) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.x = 25;
        }

        // A dim amount of zero keeps the chart behind the panel from being darkened.
        params.dimAmount = 0.0f;

        dialog.getWindow().setAttributes(params);

        dialog.show();

    }

    /**
     * At most one of the four flip buttons gets the blue background, the one whose combination
     * matches the Settings flags. The others get left-cap, middle or right-cap backgrounds by
     * their position.
     */
    private void updateFlipBtns()
    {
        // The conditions below exclude each other, so this one Drawable is attached to at most one
        // button.
        Drawable btnBlue = skySafari.getDrawable(R.drawable.v7_rounded_corner_blue);

        noneBtn.setBackground(
                (!settings.isDisplayFlippedHorizontally() &&
                        !settings.isDisplayFlippedVertically()) ? btnBlue :
                        skySafari.getDrawable(R.drawable.v7_rounded_corner_left)
        );
        horzBtn.setBackground(
                (settings.isDisplayFlippedHorizontally() &&
                        !settings.isDisplayFlippedVertically()) ? btnBlue :
                        skySafari.getDrawable(R.drawable.v7_background)
        );
        vertBtn.setBackground(
                (!settings.isDisplayFlippedHorizontally() &&
                        settings.isDisplayFlippedVertically()) ? btnBlue :
                        skySafari.getDrawable(R.drawable.v7_background)
        );
        bothBtn.setBackground(
                (settings.isDisplayFlippedHorizontally() &&
                        settings.isDisplayFlippedVertically()) ? btnBlue :
                        skySafari.getDrawable(R.drawable.v7_rounded_corner_right)
        );
    }

    /**
     * A ring reads as on only when its indicator's flag is set and drawing is allowed, meaning the
     * telescope is open or draw-when-disconnected is on. For example, a flag that is set while
     * disconnected with that setting off shows "-". Rings with no indicator always show "-".
     */
    private void updateRingBtns() {
        boolean scopeConnected = Telescope.isTelescopeOpen();
        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();

        if (fovIndicators.size() > 0) {
            boolean state = fovIndicators.get(0).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeConnected);
            wideRingBtn.setText(state ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase):"-");
        } else {
            wideRingBtn.setText("-");
        }

        if (fovIndicators.size() > 1) {
            boolean state = fovIndicators.get(1).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeConnected);
            mediumRingBtn.setText(state ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase):"-");
        } else {
            mediumRingBtn.setText("-");
        }

        if (fovIndicators.size() > 2) {
            boolean state = fovIndicators.get(2).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeConnected);
            narrowRingBtn.setText(state ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase):"-");
        } else {
            narrowRingBtn.setText("-");
        }
    }
}
