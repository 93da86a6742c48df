/*
 * Callback that receives a clicked view, its position and whether the click was long.
 */
package com.norvelin.skysafari;

import android.view.View;

/*
 *  ItemClickListener tracks item selection
 */

interface ItemClickListener {
    void onItemClick(View v, int pos, boolean isLongClick);
}
