/*
 * Base fragment for pager pages with left and right arrow buttons that forward taps to a
 * ViewPagerWithArrows delegate. The pager sets the delegate and the arrow availability flags.
 * initializePageButtons must run after mainView is inflated, and onResume then shows or hides each
 * arrow from those flags. When the delegate broadcasts object-info updates, the page listens for
 * them while resumed and stops on pause.
 */
package com.norvelin.skysafari;

import android.view.View;
import android.widget.TextView;

public class SSPagedFragment extends CommonFragment implements ObjectInfoUpdate.Listener {

  protected ViewPagerWithArrows delegate;

  protected SSButton pageLeftButton, pageRightButton;
  TextView objectName;
  protected boolean canPageLeft, canPageRight;

  void setDelegate(ViewPagerWithArrows delegate) { this.delegate = delegate; }
  void setPageLeftRightAvailability(boolean canPageLeft, boolean canPageRight) {
    this.canPageLeft = canPageLeft; this.canPageRight = canPageRight;
  }

  void initializePageButtons() {
    objectName = mainView.findViewById(R.id.objectInfo_objectName);

    pageLeftButton = mainView.findViewById(R.id.objectInfo_pageLeftButton);
    pageRightButton = mainView.findViewById(R.id.objectInfo_pageRightButton);

    // Layouts without arrow buttons are allowed; both buttons are null-checked here and in
    // onResume.
    if(pageLeftButton != null) {
      pageLeftButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (delegate != null)
            delegate.pageLeft();
        }
      });
    }

    if(pageRightButton != null) {
      pageRightButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if(delegate != null)
            delegate.pageRight();
        }
      });
    }
  }

  /**
   * Ignores updates by default; a subclass can override it to react to object-info changes.
   */
  public @Override void updateObjectInfo(int field, SkyObjectInfoString[] objInfoApi) {}

  public @Override void onPause() {
    super.onPause();

    if(delegate instanceof ObjectInfoUpdate.Broadcaster) { ((ObjectInfoUpdate.Broadcaster)delegate).removeUpdateListener(this); }
  }

  public @Override void onResume() {
    super.onResume();

    if (pageLeftButton != null)
      pageLeftButton.setVisibility(canPageLeft ? View.VISIBLE : View.GONE);
    if (pageRightButton != null)
      pageRightButton.setVisibility(canPageRight ? View.VISIBLE : View.GONE);

    if(delegate instanceof ObjectInfoUpdate.Broadcaster) { ((ObjectInfoUpdate.Broadcaster)delegate).addUpdateListener(this); }
  }
}
