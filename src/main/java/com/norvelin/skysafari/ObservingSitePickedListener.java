/*
 * Callback interface that receives the observing site the user picked.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingSite;

public interface ObservingSitePickedListener {
    void observingSitePicked(ObservingSite observingSite);
}
