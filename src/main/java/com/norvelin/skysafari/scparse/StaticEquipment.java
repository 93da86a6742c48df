/*
 * Equipment record type that has neither a sort order field nor a user field.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

@ParseClassName("StaticEquipment")
public class StaticEquipment extends EquipmentBase {
    public boolean hasSortOrderField() { return false; }
    public boolean hasUserField() { return false; }
}
