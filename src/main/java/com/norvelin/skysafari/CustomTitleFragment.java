/*
 * Base for fragments that share a title bar. initializeTitlebar finds the bar's buttons in
 * mainView once, guarded by isInitialized, and gives done, back, help and sort one shared
 * listener, so mainView must already be inflated when it runs. Help opens a WebViewFragment built
 * from helpFilename, sort pushes the fragment passed to setSortFragment, and onActivityCreated
 * then decides which of these buttons are shown.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CustomTitleFragment extends CommonFragment
{
  SSButton doneBtn;
  SSButton backBtn;
  SSButton helpBtn;
  SSButton sortBtn;
  SSButton filterBtn;
  SSButton shareBtn;
  SSButton resetBtn;
  SSButton nextBtn;
  SSButton saveBtn;
  SSButton cancelBtn;
  SSToggleButton editBtn;
  
  boolean isInitialized;
  
  Fragment sortFragment;
  String helpFilename;
  
  /**
   * helpFilename is set after the lookup, but it must be set before onActivityCreated runs,
   * because that is when helpBtn becomes visible.
   */
  void initializeTitlebar(String title, String filename)
  {
    initializeTitlebar(title);
    helpFilename = filename;
  }
  
  void initializeTitlebar(String title)
  {
    initializeTitlebar();
    setTitle(title);
  }
  
  void initializeTitlebar()
  {
    // Later calls skip the lookups, so the buttons come from the mainView present at the first
    // call. Only back, done, help and sort get this listener.
    if (!isInitialized)
    {
      backBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_backButton);
      editBtn = (SSToggleButton)mainView.findViewById(R.id.doneTitleBar_editButton);
      helpBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_helpButton);
      filterBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_filterButton);
      shareBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_shareButton);
      nextBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_nextButton);
      resetBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_resetButton);
      doneBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_doneButton);
      saveBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_saveButton);
      cancelBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_cancelButton);
      sortBtn = (SSButton)mainView.findViewById(R.id.doneTitleBar_sortButton);

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v == doneBtn) {
            popToFragmentNamed(null);
          }
          else if (v == backBtn) {
            popFragment();
          }
          else if (v == helpBtn && helpFilename != null) {
            // Splits at the last '#': "Stars.html#names" gives fname "Stars.html" and bookmark
            // "#names", and the URL becomes the help directory plus fname, the CSS string, then
            // the bookmark. The title keeps the bookmark, as "Stars#names".
            String fname = helpFilename;
            String bookmark = "";
            int bi = helpFilename.lastIndexOf("#");
            if (bi >= 0) {
              bookmark = helpFilename.substring(bi);
              fname = helpFilename.substring(0, bi);
            }
            String url = String.format("file:///skysafaridata/Help/EN/%s%s", fname, Utility.getCSSFileString() + bookmark);
            WebViewFragment wvf = new WebViewFragment();
            wvf.url = url;
            wvf.title = helpFilename.replace(".html", "");
            addFragment(wvf, R.id.mainContentView);
          }
          else if (v == sortBtn) {
            addFragment(sortFragment, R.id.mainContentView);
          }
        }
      };

      backBtn.setOnClickListener(listener);
      doneBtn.setOnClickListener(listener);
      helpBtn.setOnClickListener(listener);
      sortBtn.setOnClickListener(listener);

      isInitialized = true;
    }
  }
  
  void installCustomTitle(String title) {
    initializeTitlebar(title);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs the lookup even if the subclass never called it, so the visibility changes below have
    // buttons to work on.
    initializeTitlebar();
    
    if (popOutButton != null)
    {
      doneBtn.setVisibility(View.GONE);
    }

    if (helpFilename != null && helpBtn != null) {
      helpBtn.setVisibility(View.VISIBLE);
    }

    if (SkySafariActivity.isNightVision() && backBtn != null) {
      backBtn.setVisibility(View.VISIBLE);
    }
  }
  
  public void setTitle(String title) {
    TextView titleText = (TextView) mainView.findViewById(R.id.doneTitleBar_title);
    if (titleText != null) {
      titleText.setText(title);
    }
  }
  
  public ToggleButton getEditButton()
  {
    return editBtn;
  }
  
  /**
   * sortBtn is used without a null check, so initializeTitlebar must have run first.
   */
  public void setSortFragment(Fragment f) {
    sortBtn.setVisibility(View.VISIBLE);
    sortFragment = f;
  }

}
