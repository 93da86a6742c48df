/*
 * Shows the first wizard step: a fixed list of four connection-type cards, each using its
 * connection-type code as a stable item id. Tapping a card maps the id back to a type, initializes
 * equipmentSettings for it, and sets how many wizard steps follow. It then pushes the next
 * fragment: device configuration for codes 4 and 8, and scope type for the rest. Done and Next are
 * hidden because choosing a card is what moves the wizard on.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

// Fragment for choosing the scope connection type.

public class ScopeConfigurationFragment extends EquipmentSettingsEditFragmentBase {

    private static final String TAG = "ScopeConfigurationFragment";

    private RecyclerView mainList;
    private ScopeConfigurationAdapter adapter;

// ================== CommonFragment Overrides ===============

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.scope_config, container, false);
    // Default step count before a type is picked; onClick lowers it to 3 for two of the types.
    wizardStepNumberMax = 5;
    onActivityCreated(savedInstanceState);

    mainList = (RecyclerView)mainView.findViewById(R.id.scopeConfig_mainList);
    mainList.setLayoutManager(new LinearLayoutManager(this.getActivity()));

    adapter = new ScopeConfigurationAdapter();
    // Stable ids let onClick read the connection type directly from the tapped holder's item id.
    adapter.setHasStableIds(true);
    mainList.setAdapter(adapter);
    mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);

    doneBtn.setVisibility(View.GONE);
    nextBtn.setVisibility(View.GONE);

    return mainView;
}

@Override
public void onClick (View view)
{
    // Resolves the tapped card to its holder; a view that is not inside the list gives null and is
    // ignored.
    RecyclerView.ViewHolder vh = mainList.findContainingViewHolder(view);
    if (vh == null)
        return;

    CommonFragment fragment;
    long ctype = vh.getItemId();
    // Codes come from getItemConnectionType: 4 and 8 lead to a three-step path, while 16 and the
    // fallback code 3 lead to a five-step path.
    if (ctype == 4) {
        equipmentSettings.initForAlpaca();
        fragment = new WifiDeviceConfigurationFragment();
        wizardStepNumberMax = 3;
    } else if (ctype == 8) {
        equipmentSettings.initForINDI();
        fragment = new WifiDeviceConfigurationFragment();
        wizardStepNumberMax = 3;
    } else if (ctype == 16) {
        equipmentSettings.initForSkyFi();
        fragment = new ScopeTypeFragment();
        wizardStepNumberMax = 5;
    } else {
        equipmentSettings.initForOther();
        fragment = new ScopeTypeFragment();
        wizardStepNumberMax = 5;
    }
    ((EquipmentSettingsEditFragmentBase)fragment).initializeAsNextStep(this);

    CommonFragment.addFragment(fragment, containerResourceID);
}

@Override
public void onResume()
{
    // Reset to step 1 each time this list resumes, before the base class's onResume runs.
    wizardStepNumber = 1;

    super.onResume();
}

// ================== End CommonFragment Overrides ===============

private class ScopeConfigurationAdapter extends RecyclerView.Adapter<SSViewHolder> {

    @Override
    public long getItemId(int position)
    {
        return getItemConnectionType(position);
    }

    @Override
    public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scope_config_viewholder, parent, false);
        return new SSViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SSViewHolder vh, int position) {
        int connectionType = getItemConnectionType(position);
        vh.icon.setImageResource(EquipmentSettingsEditFragmentBase.connectionTypeImage(connectionType));
        vh.text.setText(EquipmentSettingsEditFragmentBase.connectionTypeName(connectionType));

        MaterialCardView cardView = (MaterialCardView)vh.itemView;
        int color = EquipmentSettingsEditFragmentBase.connectionTypeColor(connectionType);
        // A color of -1 means the type has no card color, so the layout's default background
        // stays.
        if (color != -1) {
            cardView.setCardBackgroundColor( getResources().getColor(color, getActivity().getTheme()) );
        }

        // Every card routes its clicks to the fragment's onClick, which tells cards apart by item
        // id.
        vh.itemView.setOnClickListener(ScopeConfigurationFragment.this);
    }

    public int getItemConnectionType(int position)
    {
        // Positions 0, 1 and 2 map to codes 4, 8 and 16; position 3, or any other position, falls
        // back to 3.
        int itemconnection = 3;

        if (position == 0)
            itemconnection = 4;
        else if (position == 1)
            itemconnection = 8;
        else if (position == 2)
            itemconnection = 16;

        return itemconnection;
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the positions handled in getItemConnectionType.
        return 4;
    }
}

}
