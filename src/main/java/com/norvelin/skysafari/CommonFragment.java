package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.UUID;

// this class lets us place new views of arbitrary size over the chart view,
// either filling the content area or popped out from a button

// it hardcodes an approximate size of the toolbar area at the top, so it should be updated
// if there are changes to the SkySafari ui

public class CommonFragment extends Fragment implements Constants, OnApplyWindowInsetsListener {
    private static final String	TAG = "CommonFragment";

    View mainView;
    Button popOutButton;
    int	containerResourceID = 0;
    private boolean needsToAdaptToWindowInsets;

    /**
     * Adds newFrag on top of the back stack inside the given container. The current top fragment
     * gets onPause called by hand first.
     */
    static public void addFragment(Fragment newFrag, int containerResourceID) {
        FragmentManager fragmentManager = SkySafariActivity.currentInstance.getFragmentManager();

        int fragCount = fragmentManager.getBackStackEntryCount();
        if (fragCount > 0) {
            FragmentManager.BackStackEntry backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
            String backFragTag = backEntry.getName();
            if (backFragTag != null) {
                Fragment backFragment = fragmentManager.findFragmentByTag(backFragTag);
                backFragment.onPause();
            }
        }

        if (newFrag instanceof CommonFragment) {
            CommonFragment commonFrag =(CommonFragment) newFrag;
            // This is set before the transaction commits, so onActivityCreated and the inset
            // handling see the right container.
            commonFrag.containerResourceID = containerResourceID;

            // figure out whether this fragment's parent will adapt to the insets on its own or not
            // if so padding adaption may occur twice and things may look odd, so set this flag
            if (containerResourceID == R.id.mainContentView)
                commonFrag.needsToAdaptToWindowInsets = true;

            else if (containerResourceID == R.id.objectInfo_mainViewContent ||
                    containerResourceID == R.id.search_mainContentView ||
                    containerResourceID == R.id.mainSettings_childContentView ||
                    containerResourceID == R.id.mainSettings_mainContentView ||
                    containerResourceID == R.id.tonightList_container)
                commonFrag.needsToAdaptToWindowInsets = false;

            else {
                Log.w(TAG, "addFragment to unknown view resource: should adapt to window insets?");
                commonFrag.needsToAdaptToWindowInsets = false;
            }
        }
        // The random tag is used both as the fragment tag and as the back-stack entry name.
        // topFragment, popFragment and the other lookups depend on this, since they find fragments
        // by findFragmentByTag(entry.getName()).
        String fragTag = UUID.randomUUID().toString();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerResourceID, newFrag, fragTag);

        transaction.addToBackStack( fragTag );
        transaction.commit();
    }


    public void adjustFragmentPositionOnScreen() {
        // for simple popups, fill the content view
        // for popups associated with a button, place the popup above the button with a
        // triangle pointing at the button's midpoint

        ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);

        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        if (params == null)
            return; // bail early if mainView has no layout params

        if (popOutButton == null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mainView.setLayoutParams(params);

            // if its a FragmentLayout, remove the triangle pop-out
            if (mainView.getClass() == FragmentLayout.class) {
                ((FragmentLayout) mainView).drawFrame = false;
            }

        } else {
            // Example: a 300-wide popup over a button centred at x=500 starts at 350. If the
            // content's right edge is 600, it is pulled back to 300. It is never placed left of
            // the content's left edge.
            int childWidth =  params.width;  // this reflects any default values set in OnCreateView()

            Rect rect = new Rect();
            popOutButton.getDrawingRect(rect);
            contentView.offsetDescendantRectToMyCoords(popOutButton, rect);
            int childLeft = rect.centerX() - childWidth / 2;

            // place  the top edge, leaving enough room for the top button area...
            int marginTop = (int) (54 * SkySafariActivity.currentInstance.chartView.getScaleFactor()); // height of the topmost buttons
            // fill the space between the top button area and the top of the button
            params.height = rect.top - marginTop - 2;
            mainView.setLayoutParams(params);

            int liveContentViewWidth = contentView.getRight();
            // place the left edge
            if (childLeft + childWidth > liveContentViewWidth)
                childLeft = liveContentViewWidth - childWidth;
            childLeft = Math.max(childLeft, contentView.getLeft());
            mainView.setX(childLeft);
            mainView.setY(marginTop);

            if (mainView instanceof FragmentLayout) {
                FragmentLayout asFFrameLayout = (FragmentLayout) mainView;
                // draw triangle pop-out, pointing at the center of the button
                asFFrameLayout.drawFrame = true;
                // This is measured from the popup's left edge, not the screen's.
                asFFrameLayout.triangleCenter = rect.centerX() - childLeft;
            }
        }

    }

    /**
     * Whether onApplyWindowInsets pads mainView for the bars and display cutout itself. addFragment
     * sets it from the container; a fragment may set it again before its view is created.
     */
    void setAdaptToWindowCutoutsProgrammatically(boolean adapt) {
        needsToAdaptToWindowInsets = adapt;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's last known insets are applied now so padding is right before any new
        // inset dispatch. The listener is only registered for full-content fragments.
        if (SkySafariActivity.currentInstance != null)
            onApplyWindowInsets(mainView, SkySafariActivity.currentInstance.windowInsets);

        if (mainView != null && popOutButton == null)
            ViewCompat.setOnApplyWindowInsetsListener(mainView, this);

        adjustFragmentPositionOnScreen();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // no need to use any insets if this is just a button popup
        if (popOutButton == null && mainView != null) {
            if (needsToAdaptToWindowInsets) {
                boolean isNightVision = SkySafariActivity.isNightVision();
                // we need these status and nav bar insets but we need to ignore the invisible nav bar in case of night vision
                Insets sysInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars() |
                        WindowInsetsCompat.Type.statusBars() |
                        WindowInsetsCompat.Type.displayCutout() |
                        WindowInsetsCompat.Type.ime());

                Insets sysInsetsIgnoringVis = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars());

                // In night vision the navigation bar may be hidden. Taking the larger bottom value
                // keeps room for it either way.
                int bottomInset = isNightVision ? Math.max(sysInsets.bottom, sysInsetsIgnoringVis.bottom) : sysInsets.bottom;
                Log.d(TAG, this.getClass().getName() + " insets: " + sysInsets.left + " " + sysInsets.right + " " + sysInsets.top + " " + bottomInset);
                mainView.setPadding(sysInsets.left, sysInsets.top, sysInsets.right, bottomInset);

            } else {
                // the keyboard insets are queried but not applied to fragments whose parent adapts on its own
                Insets keyboardStuff = insets.getInsets(WindowInsetsCompat.Type.ime());
            }
        }

        // The insets are returned unconsumed, so other views still receive them.
        return insets;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: " + getClass().getName());
    }

    /**
     * Pauses the top fragment, pops it synchronously, then resumes whatever is now on top. The nav
     * buttons are refreshed even when the stack was already empty.
     */
    public static void popFragment() {
        FragmentManager fragmentManager = SkySafariActivity.currentInstance.getFragmentManager();
        int fragCount = fragmentManager.getBackStackEntryCount();
        if (fragCount > 0) {
            FragmentManager.BackStackEntry backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
            String backFragTag = backEntry.getName();
            if (backFragTag != null) {
                Fragment backFragment = fragmentManager.findFragmentByTag(backFragTag);
                backFragment.onPause();
            }
            fragmentManager.popBackStackImmediate();

            // resume the fragment that is now on top
            fragCount = fragmentManager.getBackStackEntryCount();
            if (fragCount > 0) {
                backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
                backFragTag = backEntry.getName();
                if (backFragTag != null) {
                    Fragment backFragment = fragmentManager.findFragmentByTag(backFragTag);
                    backFragment.onResume();
                }
            }
        }
        SkySafariActivity.currentInstance.adjustNavButtonsForTheme();
    }


    /**
     * Pops until the top fragment's fully qualified class name equals fragmentName. If no fragment
     * matches, the whole stack is emptied.
     */
    public static void popToFragmentNamed(String fragmentName) {
        FragmentManager fragmentManager = SkySafariActivity.currentInstance.getFragmentManager();
        int fragCount = fragmentManager.getBackStackEntryCount();
        while (fragCount > 0) {
            FragmentManager.BackStackEntry backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
            String backFragTag = backEntry.getName();
            if (backFragTag != null) {
                Fragment backFragment = fragmentManager.findFragmentByTag(backFragTag);
                if (backFragment != null) {
                    if (backFragment.getClass().getName().equals(fragmentName))
                        break;
                }
            }
            popFragment();
            // Each popFragment call removes exactly one entry, so the count is decremented rather
            // than queried again.
            fragCount--;
        }
    }

    //
    // utility to turn on/off progress
    // shows the progress indicator while busy and the given view otherwise
    protected void showBusy(boolean busy, View viewToReplace) {
        // If the layout has no progressIndicator, nothing changes, not even viewToReplace.
        View progressComponent = mainView.findViewById(R.id.progressIndicator);
        if (progressComponent != null) {
            progressComponent.setVisibility(busy ? View.VISIBLE : View.GONE);
            if (viewToReplace != null)
                viewToReplace.setVisibility(busy ? View.GONE : View.VISIBLE);
        }
    }

    // returns the container resource ID the top fragment was added to, or 0 if there is none
    static public int topFragmentContainerResourceID() {
        FragmentManager fragmentManager = SkySafariActivity.currentInstance.getFragmentManager();
        CommonFragment commonFrag;
        int fragCount = fragmentManager.getBackStackEntryCount();
        if (fragCount > 0) {
            FragmentManager.BackStackEntry backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
            String oldFragTag = backEntry.getName();
            if (oldFragTag != null) {
                Fragment oldFragment = fragmentManager.findFragmentByTag(oldFragTag);
                if (oldFragment instanceof CommonFragment) {
                    commonFrag = (CommonFragment)oldFragment;
                    return commonFrag.containerResourceID;
                }
            }
        }
        // Also returned when the top entry has no name or its fragment is not a CommonFragment.
        return 0;
    }

    static public Fragment topFragment() {
        FragmentManager fragmentManager = SkySafariActivity.currentInstance.getFragmentManager();
        int fragCount = fragmentManager.getBackStackEntryCount();
        if (fragCount > 0) {
            FragmentManager.BackStackEntry backEntry=fragmentManager.getBackStackEntryAt(fragCount - 1);
            String oldFragTag = backEntry.getName();
            if (oldFragTag != null) {
                return fragmentManager.findFragmentByTag(oldFragTag);
            }
        }
        // Returns null for an empty stack or an unnamed top entry.
        return null;
    }
}
