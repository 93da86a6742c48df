/*
 * Shows a swipeable quick-start guide of 12 help pages, each a web-view fragment that the pager
 * adapter creates on demand. Page position p maps to the local file QuickStart<p>.html with the
 * CSS string from Utility appended, so position 0 opens QuickStart0.html. When the caller has set
 * inStartupMode, destroying this fragment runs the activity's post-download SkyBox tasks.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SkyBoxQuickStartFragment extends CustomTitleFragment
{
  @SuppressWarnings("unused")
  private static final String TAG = "SkyBoxQuickStartFrag";

  private static final int NUM_PAGES = 12;

  ViewPager viewPager;

  /**
   * Set by the caller before showing the guide and read only in onDestroy.
   */
  public boolean inStartupMode = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mainView = inflater.inflate(R.layout.skybox_quickstart, container, false);
    installCustomTitle(getString(R.string.SkyBoxQuickStartFragmentTitle));

    // The adapter is given this fragment's getFragmentManager() to host the page fragments.
    SkyBoxQuickStartAdapter pagerAdapter = new  SkyBoxQuickStartAdapter(getFragmentManager());
    viewPager = (ViewPager)mainView.findViewById(R.id.skyboxQuickStart_viewPager);
    viewPager.setAdapter(pagerAdapter);
    return mainView;
  }

  private static class SkyBoxQuickStartAdapter extends FragmentStatePagerAdapter
  {
    public SkyBoxQuickStartAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
      String url = "file:///skysafaridata/Help/EN/QuickStart" + position + ".html" + Utility.getCSSFileString();
      SSPagedWebViewFragment fragment = new SSPagedWebViewFragment();
      fragment.url = url;
      return fragment;
    }

    @Override
    public int getCount()
    {
      return NUM_PAGES;
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if(inStartupMode)
    	SkySafariActivity.currentInstance.doPostDownloadSkyBoxTasks();
  }

}
