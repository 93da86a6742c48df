package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.Equipment;

// Interface implemented by objects who wish to get called back when
// the user completes the picking of an equipment item
public interface EquipmentPickerListener
{
    /**
     * Receives the Equipment the user chose.
     */
    public void equipmentPicked(Equipment equipment);
}
