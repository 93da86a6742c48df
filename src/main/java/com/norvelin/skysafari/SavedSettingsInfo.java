package com.norvelin.skysafari;

import java.io.Serializable;

// Class to hold information about the saved settings.
public class SavedSettingsInfo implements Serializable {
    /**
     * Kept fixed so earlier serialized instances still deserialize after the class changes.
     */
    private static final long serialVersionUID = -1831363524106532961L;
    String filename;
    String name;

    @Override
    public String toString() {
        return name;
    }
}
