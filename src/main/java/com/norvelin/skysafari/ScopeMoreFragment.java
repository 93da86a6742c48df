/*
 * Holds a small telescope control panel with four actions: a manual go-to by RA and Dec,
 * north/south and east/west reverse switches, an alignment button, and a tap on the background
 * that closes the panel. onCreateView fills the RA and Dec fields from the telescope's current
 * position converted to equatorial coordinates, and loads the switches from the selected scope's
 * EquipmentSettings. It shows the reverse options first, and tapping goToArDecTv swaps them for
 * the RA/Dec table. Go To parses the typed text, converts hours and degrees to radians, hands the
 * result to goToListener and closes. Switch taps write straight to the settings.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public class ScopeMoreFragment extends CommonFragment implements View.OnClickListener{
    EditText raEditText;
    EditText decEditText;
    Button goToBtn;
    Button aspaBtn;
    
    TextView goToArDecTv;
    LinearLayout reverseOptContainerLl;
    TableLayout raDecTb;
    LinearLayout goToRADecPanelLl;

    SwitchCompat reverseNSCBSc;  
    SwitchCompat reverseEWCBSc;
    
    /**
     * Optional. When it is null, Go To just closes the panel.
     */
    GoToListener goToListener;

    interface GoToListener{
        void goToRADec(double ra, double dec);
    }
    
    @Override
    public void onClick(View v){
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        
        // A tap on the panel background dismisses it.
        if (v==mainView){
            popFragment();
        }
        else if(v==goToBtn){
            if(goToListener!=null){
                // Focus is cleared before the text is read.
                raEditText.clearFocus();
                decEditText.clearFocus();

                // get current values from input fields
                String raString = raEditText.getText().toString();
                String decString = decEditText.getText().toString();

                // interpret strings of variable format
                raString = Utility.replaceDegreeSign(raString);
                decString = Utility.replaceDegreeSign(decString);
                double ra = SkyChart.parseAngle(raString);
                double dec = SkyChart.parseAngle(decString);
                // RA text is treated as hours and Dec as degrees. Example: 6.5 h is 97.5°, about
                // 1.70 rad.
                ra = AstroLib.HOUR_TO_RAD(ra);
                dec = AstroLib.DEG_TO_RAD(dec);

                goToListener.goToRADec(ra, dec);
            }
            
            // The panel closes whether or not a listener received the target.
            popFragment();
        }
        else if(v==reverseNSCBSc){
            EquipmentSettings equipmentSettings = currentInstance.getSelectedScopeSettings();
            // Each switch tap is saved to the selected scope's settings at once.
            equipmentSettings.setScopeReverseNS(reverseNSCBSc.isChecked());           
        }
        else if(v==reverseEWCBSc){
            EquipmentSettings equipmentSettings = currentInstance.getSelectedScopeSettings();
            equipmentSettings.setScopeReverseEW(reverseEWCBSc.isChecked());
        }
        else if(v==aspaBtn){
            // The panel is closed before alignment starts.
            popFragment();
            currentInstance.scopeViewController.startASPA();
        }
        else if(v==goToArDecTv){
            reverseOptContainerLl.setVisibility(View.GONE);
            raDecTb.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        SkySafariActivity currentInstance = SkySafariActivity.currentInstance;
        mainView = inflater.inflate(R.layout.scope_more, container, false);
        if(mainView instanceof FragmentLayout){
            FragmentLayout view = (FragmentLayout)mainView;
            view.backgroundColor = 0xffffff;
        }
        
        raEditText = (EditText)mainView.findViewById(R.id.scopeMore_RATextField);
        decEditText = (EditText)mainView.findViewById(R.id.scopeMore_DecTextField);
        goToBtn = (Button)mainView.findViewById(R.id.scopeMore_goToBtn);
        aspaBtn = (Button)mainView.findViewById(R.id.scopeMore_aspaBtn);
        
        goToArDecTv = (TextView)mainView.findViewById(R.id.scopeMore_goToArDecTv);
        reverseOptContainerLl = (LinearLayout)mainView.findViewById(R.id.scopeMore_reverseOptContainer);
        raDecTb = (TableLayout)mainView.findViewById(R.id.scopeMore_raDecTb);
        goToRADecPanelLl = (LinearLayout)mainView.findViewById(R.id.goToRADec_panel);
        
        reverseNSCBSc = (SwitchCompat)mainView.findViewById(R.id.scopeMore_SReverseNS);
        reverseEWCBSc = (SwitchCompat)mainView.findViewById(R.id.scopeMore_SReverseEW);
        
        goToBtn.setOnClickListener(this);
        aspaBtn.setOnClickListener(this);
        mainView.setOnClickListener(this);
        goToArDecTv.setOnClickListener(this);
        
        reverseNSCBSc.setOnClickListener(this);
        reverseEWCBSc.setOnClickListener(this);
        
        //******** decide whether to show aspaBtn ********//
        boolean showASPA = false;
        // The alignment button shows only for the CELESTRON_AUX protocol, and only when a
        // controller and telescope config exist and telIsEqAlignB is set. Otherwise showASPA stays
        // false.
        if(currentInstance.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX){
            if(currentInstance.scopeViewController!=null){
                TelescopeConfig tc = currentInstance.scopeViewController.getTelescopeConfig();
                if(tc!=null){
                    showASPA = tc.telIsEqAlignB;
                }
            }
        }
        
        aspaBtn.setVisibility(showASPA?View.VISIBLE:View.GONE);
        
        //****** show current values in raEditText and decEditText ******//
        MutableDouble lon = new MutableDouble();
        MutableDouble lat = new MutableDouble();
        double ra = Telescope.getTelescopeRA();
        double dec = Telescope.getTelescopeDec();
        // The telescope's position is converted to equatorial coordinates for display.
        SkyChart.fundamental2Equatorial(ra, dec, lon, lat);
        ra = lon.value;
        dec = lat.value;

        raEditText.setText(SkyChart.formatRightAscension(ra));
        decEditText.setText(SkyChart.formatDeclination(dec));
        
        // restore reverse NS and EW state:
        EquipmentSettings esettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        reverseNSCBSc.setChecked(esettings.isScopeReverseNS());
        reverseEWCBSc.setChecked(esettings.isScopeReverseEW());
        
        // Each new view starts on the reverse options with the RA/Dec table hidden.
        reverseOptContainerLl.setVisibility(View.VISIBLE);
        raDecTb.setVisibility(View.GONE);
        
        return mainView;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
} // end class ScopeMoreFragment
