/*
 * Wraps a list row view and looks up, once at construction, the optional child views a row layout
 * may contain: icon, main and detail text, right icon, check box and switch. These are kept in
 * final fields for the adapter to fill. The create factory inflates a given layout into a new
 * holder. setEnabled pushes one enabled state to the row and to whichever of those children exist.
 */
package com.norvelin.skysafari;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * A custom ViewHolder that pre-fetches all of the typical views.
 */
public class SSViewHolder extends RecyclerView.ViewHolder {
    // N.B. These views return null when nothing matches so we don't
    // need to null-out these fields.
    public final ImageView icon;
    public final TextView text;
    public final TextView detailText;
    public final SSImageView rightIcon;
    public final SSCheckBox cb;
    public final SwitchMaterial switchView;

    public SSViewHolder(View itemView) {
        super(itemView);
        this.icon = itemView.findViewById(R.id.ssviewholder_item_icon);
        this.text = itemView.findViewById(R.id.ssviewholder_item_text);
        this.detailText = itemView.findViewById(R.id.ssviewholder_item_detail_text);
        this.rightIcon = itemView.findViewById(R.id.ssviewholder_item_righticon);
        this.cb = itemView.findViewById(R.id.ssviewholder_item_cb);
        this.switchView = itemView.findViewById(R.id.ssviewholder_item_switch);
    }

    // Convenience factory method
    public static SSViewHolder create(ViewGroup parent,
                                      int layoutResId) {
        // Passing false for attachToRoot makes the parent supply only layout parameters; the
        // RecyclerView attaches the row itself when it binds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SSViewHolder(view);
    }

    public void setEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        // Any child the layout lacks was left null by findViewById, so each one is checked before
        // use, and the row itself is always updated.
        if (icon!=null) icon.setEnabled(enabled);
        if (text!=null) text.setEnabled(enabled);
        if (detailText!=null) detailText.setEnabled(enabled);
        if (rightIcon!=null) rightIcon.setEnabled(enabled);
        if (cb!=null) cb.setEnabled(enabled);
        if (switchView!=null) switchView.setEnabled(enabled);
    }
}
