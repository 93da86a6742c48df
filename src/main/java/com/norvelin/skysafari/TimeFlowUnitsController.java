/*
 * Builds a time-flow panel, made of a list of time units above a numeric keypad, and inserts it as
 * the first child of a caller-supplied ViewGroup. Two static parallel tables link each list row to
 * a label string and a time-flow index, and rowForTimeFlowIndex and unitLabelForTimeFlowIndex
 * translate between rows and indexes. A row tap forwards its index to the registered listener and
 * redraws the list, so the highlight follows whatever settings.getTimeFlowIndex() returns at draw
 * time. A keypad tap forwards one character to the listener. timeFlowUnitsView and unitsList are
 * assigned only in showTimeFlowUnitsView, so hiding, getting and clicking depend on it having run
 * first.
 */
package com.norvelin.skysafari;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class TimeFlowUnitsController implements View.OnClickListener, AdapterView.OnItemClickListener, Constants {
    private SkySafariActivity skySafari;
    private Settings settings;
    private Resources resources;
    private View timeFlowUnitsView;
    private ListView unitsList;
    private UnitsListAdapter listAdapter;

    /**
     * May stay null; both click handlers check it before forwarding, so taps without a listener
     * are silently dropped.
     */
    OnTimeFlowUnitsChangedListener timeFlowUnitsChangedListener;

    /**
     * Row i shows label unitLabels[i] and stands for time-flow index unitIndexes[i], so both
     * arrays must keep the same length and order.
     */
    private static int[] unitLabels;
    private static int[] unitIndexes;

    static
    {
        // The build flags are read once, when the class loads. Full editions get 14 rows; the
        // others get the first six only.
        if(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STELLA_ACCESS || SkySafariApp.STAR_SEEK) {
            unitLabels = new int[]{R.string.generic_seconds, R.string.generic_minutes, R.string.generic_hours,
                    R.string.generic_days, R.string.generic_months,
                    R.string.generic_years, R.string.generic_siderealdays, R.string.generic_siderealmonths,
                    R.string.generic_synodicmonths, R.string.generic_lunaryyears, R.string.generic_julianyears,
                    R.string.generic_siderealyears, R.string.generic_saros, R.string.generic_xrealtime};
            // Seconds through years map to indexes 5 down to 0, so row 0 carries index 5 and row 5
            // carries index 0; later rows run 6 to 12, then 100.
            unitIndexes = new int[]{5, 4, 3, 2, 1, 0, 6, 7, 8, 9, 10, 11, 12, 100};
        }
        else {
            unitLabels = new int[]{R.string.generic_seconds, R.string.generic_minutes, R.string.generic_hours,
                    R.string.generic_days, R.string.generic_months, R.string.generic_years};
            unitIndexes = new int[]{5, 4, 3, 2, 1, 0};
        }
    }

    private int selectedTintColor;

    /**
     * Serves one text row per entry of unitLabels, and every row is enabled. getItem is null, so
     * row meaning comes only from its position.
     */
    private class UnitsListAdapter extends BaseAdapter {
        public UnitsListAdapter() {
        }

        @Override
        public int getCount() {
            return unitLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A negative type (-1, AdapterView.ITEM_VIEW_TYPE_IGNORE) keeps ListView from
            // recycling rows, which fits getView ignoring convertView.
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return unitLabels.length == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Observer registration is a no-op, so notifyDataSetChanged reaches no ListView.
         * onItemClick relies on invalidateViews to redraw.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent, so no layout params come from
            // the list.
            TextView result = (TextView) SkySafariActivity.currentInstance.getLayoutInflater().inflate(R.layout.simple_list_item, null, false);
            result.setText(SkySafariApp.retrieveString(unitLabels[position]));
            // Only the row whose index equals the current setting is highlighted; an index missing
            // from the table yields -1 and matches no row.
            if (position == rowForTimeFlowIndex(settings.getTimeFlowIndex())) {
                // 20 px rounded corners, a primary-dark fill and a 2 px stroke of the same color
                // form the highlight background.
                ShapeAppearanceModel appearanceModel = new ShapeAppearanceModel()
                        .toBuilder()
                        .setAllCorners(CornerFamily.ROUNDED, 20.0f)
                        .build();

                MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(appearanceModel);
                materialShapeDrawable.setFillColor(ContextCompat.getColorStateList(SkySafariActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorPrimaryDark)));
                materialShapeDrawable.setStroke(2.0f, ContextCompat.getColor(SkySafariActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorPrimaryDark)));
                ViewCompat.setBackground(result, materialShapeDrawable);

                result.setTextColor(ContextCompat.getColorStateList(SkySafariActivity.currentActivity, Utility.colorResFromAttr(android.R.attr.textColorPrimary)));
            }
            return result;
        }
    }

    /**
     * Linear search returning the first matching row, or -1 if absent. Example: index 3 is found
     * at i=2, the hours row.
     */
    public static int rowForTimeFlowIndex(int timeFlowIndex) {
        for(int i = 0; i < unitIndexes.length; i++) {
            if(unitIndexes[i] == timeFlowIndex)
                return i;
        }
        return -1;
    }

    /**
     * An index absent from the active table gives row -1 and throws
     * ArrayIndexOutOfBoundsException; in six-row builds that happens for index 6 and up.
     */
    public static String unitLabelForTimeFlowIndex(int timeFlowIndex) {
        int rowIndex = rowForTimeFlowIndex(timeFlowIndex);
        return SkySafariApp.retrieveString(unitLabels[rowIndex]);
    }

    public TimeFlowUnitsController(SkySafariActivity skySafari) {
        this.skySafari = skySafari;
        // Keeps the activity's Settings object, which getView reads to pick the highlighted row.
        this.settings = skySafari.settings;
        resources = skySafari.getResources();
    }

    void setTimeFlowUnitsChangedListener(OnTimeFlowUnitsChangedListener timeFlowUnitsChangedListener) {
        this.timeFlowUnitsChangedListener = timeFlowUnitsChangedListener;
    }

    /**
     * Does nothing in Lite and Portal builds, whereas hideTimeFlowUnitsView hides the view in
     * every build.
     */
    private void dismissTimeFlowUnitsView() {
        if(SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            return;
        }
        timeFlowUnitsView.setVisibility(View.GONE);
    }

    public View getTimeFlowUnitsView() {
        return timeFlowUnitsView;
    }

    public void hideTimeFlowUnitsView() {
        timeFlowUnitsView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        // Each keypad button's tag must be a String; the word "delete" becomes backspace (8), and
        // any other tag sends its first character.
        String tag = (String) view.getTag();

        char ch;
        if(tag.equals("delete")) {
            ch = 8;     // Backspace
        }
        else {
            ch = tag.charAt(0);
        }

        if(timeFlowUnitsChangedListener != null) {
            timeFlowUnitsChangedListener.onTimeFlowCharacterPressed(ch);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(timeFlowUnitsChangedListener != null) {
            // position is a list row, so it is translated through unitIndexes before reaching the
            // listener; row 2 sends index 3.
            int timeFlowIndex = unitIndexes[position];
            timeFlowUnitsChangedListener.onTimeFlowUnitsChanged(timeFlowIndex);
        }
        listAdapter.notifyDataSetChanged();
        unitsList.invalidateViews();
    }

    public void showTimeFlowUnitsView(ViewGroup parent) {
        float[] hsv = new float[3];
        // Darkens the tint by scaling its HSV value by 0.7, so a value of 1.0 becomes 0.7 with hue
        // and saturation unchanged.
        Color.colorToHSV(selectedTintColor = AppActivity.getTintColor(), hsv);
        hsv[2] *= 0.7f;
        selectedTintColor = Color.HSVToColor(hsv);

        // Each call inflates and inserts a new panel and replaces the stored references to the
        // view, list and adapter.
        timeFlowUnitsView = skySafari.getLayoutInflater().inflate(R.layout.time_flow_units, null, false);

        // All twelve keypad buttons share this click handler; onClick tells them apart by their
        // view tags.
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_1Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_2Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_3Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_4Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_5Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_6Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_7Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_8Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_9Button).setOnClickListener(this);

        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_DotButton).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_0Button).setOnClickListener(this);
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_DelButton).setOnClickListener(this);
        int argb = SkySafariActivity.getTintColor();
        // Keeps the tint's RGB but sets alpha to 178 of 255, about 70% opacity.
        argb = Color.argb(178, Color.red(argb), Color.green(argb), Color.blue(argb));
        timeFlowUnitsView.findViewById(R.id.timeFlowUnits_separator).setBackgroundColor(argb);

        unitsList = timeFlowUnitsView.findViewById(R.id.timeFlowUnits_unitsList);
        unitsList.setOnItemClickListener(this);
        listAdapter = new UnitsListAdapter();
        unitsList.setAdapter(listAdapter);
        Utility.removeOverscroll(unitsList);

        int panelWidth = 350;
        // The factor is a fractional division. At 480 dpi the factor is 3, giving 1050 px; at 240 dpi
        // the factor is 1.5, giving 525 px.
        panelWidth *=resources.getDisplayMetrics().densityDpi/ 160f;
        LinearLayout.LayoutParams layoutParams;
        if(!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL) {
            layoutParams = new LinearLayout.LayoutParams(panelWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else {
            // Lite and Portal builds get a fixed height of 250 scaled by the chart's scale factor,
            // and the keypad is hidden.
            layoutParams = new LinearLayout.LayoutParams(panelWidth,
                    (int)(250 * SkySafariActivity.currentInstance.chartView.getScaleFactor()));
            timeFlowUnitsView.findViewById(R.id.timeFlowUnits_keyPadView).setVisibility(View.GONE);
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Margins and padding are raw pixels, not scaled by density as the width is.
        layoutParams.setMargins(20, 20, 20, 20);
        timeFlowUnitsView.setPadding(0, 0, 20, 0);
        // Index 0 places the panel above every existing child of parent.
        parent.addView(timeFlowUnitsView, 0, layoutParams);

        if(SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            timeFlowUnitsView.findViewById(R.id.timeFlowUnits_keyPadView).setVisibility(View.GONE);
        }
    }

    /**
     * Row taps call onTimeFlowUnitsChanged and keypad taps call onTimeFlowCharacterPressed.
     */
    public interface OnTimeFlowUnitsChangedListener
    {
        public void onTimeFlowUnitsChanged(int timeFlowIndex);
        public void onTimeFlowCharacterPressed(char ch);
    }
}
