/*
 * Shows the user's captured sky images as a three-column grid that can be filtered by tab and by
 * search text, and lets the user select, share or delete photos. refreshPhotos loads the images
 * from UserData on a background thread and matches them against MediaStore records, then builds
 * unfilteredPhotos on the main thread. refreshPhotosWithCurrentScopeAndSearchString narrows that
 * list into filteredPhotos, and the adapter's SortedList receives it through replaceAll. The
 * selection toolbar, share button and delete button all read the per-model selected flags kept in
 * that SortedList. onResume and onPause register and unregister for data-update events so the grid
 * refreshes whenever the image data changes.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.android.material.tabs.TabLayout;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own click listener for the select, cancel, share and trash buttons, and as a
 * UserDataListener for image-data updates.
 */
public class PhotoGalleryFragment extends CustomTitleFragment implements UserDataListener, View.OnClickListener {

    private static final String TAG = "PhotoGalleryFragment";

    /**
     * Relative MediaStore path for saved images: a subfolder of the standard DCIM directory,
     * joined with the platform file separator.
     */
    public static final String GALLERY_RELATIVE_LOCATION = Environment.DIRECTORY_DCIM + File.separator + "Celestron Origin";

    /**
     * Argument keys for passing an image and its caption parts to another screen; nothing in this
     * class reads them.
     */
    public static final String IMG_BITMAP_ARG_KEY   = "bitmap";
    public static final String IMG_TITLE_ARG_KEY    = "title";
    public static final String IMG_DATE_ARG_KEY     = "date";
    public static final String IMG_TIME_ARG_KEY     = "time";
    /**
     * Tab indexes as returned by TabLayout.getSelectedTabPosition, so their order must match the
     * tab order in the layout.
     */
    private static final int TAB_ALL          = 0;
    private static final int TAB_FAVORITES    = 1;
    private static final int TAB_RECENT       = 2;

    private SearchView mSearchView;
    private RecyclerView recyclerView;
    private TabLayout mTabLayout;
    /**
     * Search text requested before the SearchView existed; onResume applies it once and then
     * clears it.
     */
    private String searchOnResume;

    private PhotoGalleryAdapter photoGalleryAdapter;

    /**
     * Both lists are created in onCreateView. filteredPhotos is reused in place (cleared and
     * refilled), never reassigned, while unfilteredPhotos is replaced wholesale by each refresh.
     */
    private ArrayList<PhotoGalleryModel> filteredPhotos;
    private ArrayList<PhotoGalleryModel> unfilteredPhotos;

    /**
     * True while the checkbox selection UI is showing; toggleSelectMode flips it, and
     * onBindViewHolder reads it to decide whether to show checkboxes.
     */
    private boolean selectMode;
    private LinearLayout mainToolbar;
    private SSButton selectButton;
    private SSButton cancelButton;
    private RelativeLayout selectionToolbar;
    private TextView selectedItemsTv;
    private ImageView shareButton;
    private ImageView trashButton;

    /**
     * SortedList callback that orders items newest-first via mComparatorDate and forwards each
     * change to photoGalleryAdapter as the matching RecyclerView notification.
     */
    private SortedList.Callback<PhotoGalleryModel> mCallback = new SortedList.Callback<PhotoGalleryModel>() {
        @Override
        public void onInserted(int position, int count) {
            photoGalleryAdapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            photoGalleryAdapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            photoGalleryAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public int compare(PhotoGalleryModel o1, PhotoGalleryModel o2) {
            return mComparatorDate.compare(o1, o2);
        }

        @Override
        public void onChanged(int position, int count) {
            photoGalleryAdapter.notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(PhotoGalleryModel oldItem, PhotoGalleryModel newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(PhotoGalleryModel item1, PhotoGalleryModel item2) {
            return Objects.equals(item1.getId(), item2.getId());
        }
    };

    /************************************************************************/
    /** COMPARE **************************************************************/
    /************************************************************************/

    private Comparator<PhotoGalleryModel> mComparatorDate = new Comparator<PhotoGalleryModel>() {
        // Orders models newest-first: if left was captured at 20:00 and right at 22:00,
        // left.isBefore(right) is true, so this returns 1 and left sorts after right. A null date
        // on the left returns -1, which puts undated images ahead of everything else.
        @Override
        public int compare(PhotoGalleryModel left, PhotoGalleryModel right) {

            if (left.getDate() == null) {
                return -1;
            }

            if (right.getDate() == null) {
                return 1;
            }

            if (left.getDate().equals(right.getDate())) {
                return 0;
            }

            // Returning 1 when left is earlier is what reverses the natural time order into
            // newest-first.
            return left.getDate().isBefore(right.getDate()) ? 1 : -1;
        }
    };

    /**
     * Inflates the layout, wires the search box, tabs, grid and both toolbars, then starts the
     * first load. The views must be bound before refreshPhotos runs, because it ends by calling
     * updateUIAfterSelectionsChanged, which touches shareButton, trashButton and selectedItemsTv.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);

        installCustomTitle(getString(R.string.photogallery_title));

        /************************************************************************/
        /** LINK CONTENTS *******************************************************/
        /************************************************************************/

        filteredPhotos = new ArrayList<>();
        unfilteredPhotos = new ArrayList<>();
        // The adapter copies filteredPhotos into its own SortedList. At this point the list is
        // empty, so nothing is added yet.
        photoGalleryAdapter = new PhotoGalleryAdapter(getActivity(), filteredPhotos);

        // Search View
        mSearchView =  mainView.findViewById(R.id.searchView);
        mSearchView.setQueryHint(getString(R.string.photogallery_filter_by_object_name));
        // Every keystroke refilters the current tab's photos and swaps them into the grid, then
        // jumps back to the top so the first match is visible.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                refreshPhotosWithCurrentScopeAndSearchString();
                photoGalleryAdapter.replaceAll(filteredPhotos);
                recyclerView.scrollToPosition(0);
                return true;
            }
        });

        // Tab Bar
        mTabLayout = mainView.findViewById(R.id.tabLayout);
        // Switching tabs leaves select mode, clears the search text, recomputes filteredPhotos for
        // the new tab, and replaces the grid contents.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving select mode first hides the checkboxes and clears the selections on the
                // visible cells before the item set changes.
                if (selectMode)
                    toggleSelectMode();
                mSearchView.setQuery("", false);
                refreshPhotosWithCurrentScopeAndSearchString();
                photoGalleryAdapter.replaceAll(filteredPhotos);
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Recycler View
        recyclerView = mainView.findViewById(R.id.gridRecyclerView);
        // Three thumbnails per row. Item size comes from onCreateViewHolder, and spacing comes
        // from PhotoGalleryItemDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(photoGalleryAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new PhotoGalleryItemDecoration(getResources().getDimensionPixelSize(R.dimen.gallery_spacing)));

        // Main Toolbar
        mainToolbar = mainView.findViewById(R.id.photoGallery_mainToolbar);
        // Main toolbar visible and selection toolbar gone: this is the non-selecting state that
        // selectMode = false below describes.
        mainToolbar.setVisibility(View.VISIBLE);
        selectButton = mainView.findViewById(R.id.photoGallery_selectBtn);
        selectButton.setOnClickListener(this);

        // Selection Bottom Toolbar
        selectionToolbar = mainView.findViewById(R.id.photoGallery_selectionToolbar);
        selectionToolbar.setVisibility(View.GONE);
        cancelButton = mainView.findViewById(R.id.photoGallery_cancelBtn);
        cancelButton.setOnClickListener(this);
        selectedItemsTv = mainView.findViewById(R.id.bottomPanelSelectionDesc);
        shareButton = mainView.findViewById(R.id.menuGallerySelectionShare);
        shareButton.setOnClickListener(this);
        trashButton = mainView.findViewById(R.id.menuGallerySelectionDelete);
        trashButton.setOnClickListener(this);

        // View State
        selectMode = false;

        // Initial asynchronous load with no completion callback. The grid fills when the posted
        // main-thread block runs.
        refreshPhotos(null);

        return mainView;
    }

    /**
     * Refreshes immediately, then listens for further image updates until onPause. Any search
     * queued through filterWithString before the view existed is applied here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Calling handleDataEvent with the image key directly forces a reload, picking up any
        // changes made while the fragment was paused.
        handleDataEvent(SkyObjectImage.getDataUpdateKey());
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());

        if (searchOnResume != null && mSearchView != null) {
            filterWithString(searchOnResume);
            searchOnResume = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so no data events reach this fragment while it
        // is not in the foreground.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());
    }

    /************************************************************************/
    /** METHODS *******************************************************/
    /************************************************************************/

    public void filterWithString(String searchString) {
        // With the SearchView present, the query is set without submitting and filteredPhotos is
        // recomputed. Otherwise the string waits in searchOnResume.
        if (mSearchView != null) {
            mSearchView.setQuery(searchString, false);
            refreshPhotosWithCurrentScopeAndSearchString();
        } else {
            // Perform search in onResume
            searchOnResume = searchString;
        }
    }

    /************************************************************************/
    /** FILTER AND SEARCH                                                   */
    /************************************************************************/

    private List<PhotoGalleryModel> filterAll(List<PhotoGalleryModel> models, String query) {
        // Case-insensitive substring match on the target name; models with a null description
        // never match. An empty query matches every model that has a description, because
        // contains("") is true.
        final String lowerCaseQuery = query.toLowerCase();

        final List<PhotoGalleryModel> filteredModelList = new ArrayList<>();
        for (PhotoGalleryModel model : models) {
            String text = model.getDescription() != null ? model.getDescription().toLowerCase() : null;
            if (text != null && text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Keeps only models whose image is flagged favorite, preserving input order.
     */
    private List<PhotoGalleryModel> filterFavorites(List<PhotoGalleryModel> models) {

        final List<PhotoGalleryModel> filteredModelList = new ArrayList<>();
        for (PhotoGalleryModel model : models) {
            if (model.isFavorite()) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /************************************************************************/
    /** ONCLICK                                                             */
    /************************************************************************/

    @Override
    public void onClick(View view) {
        // The select and cancel buttons both toggle, so the same handler enters and leaves select
        // mode.
        if (view == selectButton || view == cancelButton) {
            toggleSelectMode();
        } else if (view == trashButton) {
            deleteSelectedItems();
        } else if (view == shareButton) {
            shareSelectedItems();
        }
    }

    /************************************************************************/
    /** ADAPTER **************************************************************/
    /************************************************************************/

    public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.GalleryViewHolder> {

        /**
         * Holds the displayed items in a SortedList that keeps itself ordered by capture date and
         * notifies this adapter of each insert, remove, move or change.
         */
        private LayoutInflater inflater;
        private Context context;
        private SortedList<PhotoGalleryModel> mSortedList;

        /**
         * One grid cell. Selection state lives on the bound PhotoGalleryModel, not in the holder,
         * so it survives view recycling.
         */
        class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mImageDesc;
            private ImageView mImageImg;
            private RelativeLayout mImageImgContainer;
            private TextView mImageImgName;
            private TextView mImageImgDate;
            private TextView mImageImgTime;
            private ImageView mImageImgCheck;

            /**
             * The whole cell is the click target, and clicks are routed to onClick below.
             */
            public GalleryViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mImageDesc = itemView.findViewById(R.id.galleryImageDesc);
                mImageImg = itemView.findViewById(R.id.galleryImageImg);
                mImageImgContainer = itemView.findViewById(R.id.galleryImageImgContainer);
                mImageImgName = itemView.findViewById(R.id.galleryImageImgName);
                mImageImgDate = itemView.findViewById(R.id.galleryImageImgDate);
                mImageImgTime = itemView.findViewById(R.id.galleryImageImgTime);
                mImageImgCheck = itemView.findViewById(R.id.galleryImageImgCheck);
            }

            public TextView getImageDesc() {
                return mImageDesc;
            }

            public void setImageDesc(TextView mImageDesc) {
                this.mImageDesc = mImageDesc;
            }

            public ImageView getImageImg() {
                return mImageImg;
            }

            public void setImageImg(ImageView mImageImg) {
                this.mImageImg = mImageImg;
            }

            public TextView getImageImgName() {
                return mImageImgName;
            }

            public void setImageImgName(TextView mImageImgName) {
                this.mImageImgName = mImageImgName;
            }

            public TextView getImageImgDate() {
                return mImageImgDate;
            }

            public void setImageImgDate(TextView mImageImgDate) {
                this.mImageImgDate = mImageImgDate;
            }

            public TextView getImageImgTime() {
                return mImageImgTime;
            }

            public void setImageImgTime(TextView mImageImgTime) {
                this.mImageImgTime = mImageImgTime;
            }

            public ImageView getImageImgCheck() {
                return mImageImgCheck;
            }

            public void setImageImgCheck(ImageView mImageImgCheck) {
                this.mImageImgCheck = mImageImgCheck;
            }

            /**
             * Looks up the model at this holder's current adapter position, stores the flag on it,
             * and swaps the checkbox image. The toolbar count is refreshed even when the position
             * is invalid.
             */
            public void setSelected(boolean selected) {
                    int position = getAbsoluteAdapterPosition();
                    // getAbsoluteAdapterPosition returns -1 (NO_POSITION) when the holder is not
                    // bound to a current position, so the range check guards the SortedList
                    // lookup.
                    if (position >= 0 && position < mSortedList.size()) {
                        PhotoGalleryModel model = mSortedList.get(position);
                        if (model != null) {
                            model.setSelected(selected);
                            if (selected) {
                                mImageImgCheck.setImageResource(R.drawable.v7_checkbox_checked_background);
                            } else {
                                mImageImgCheck.setImageResource(R.drawable.v7_checkbox_unchecked_background);
                            }
                        }
                    }

                    updateUIAfterSelectionsChanged();
            }

            /**
             * Reads the flag from the model at the current position. An unbound holder reports
             * false.
             */
            public boolean isSelected() {
                    int position = getAbsoluteAdapterPosition();
                    if (position >= 0 && position < mSortedList.size()) {
                        PhotoGalleryModel model = mSortedList.get(position);
                        if (model != null) {
                            return model.isSelected();
                        }
                    }
                return false;
            }

            /**
             * Shows or hides only the checkbox; it leaves the selection flag unchanged.
             */
            public void setIsSelecting(boolean selecting) {
                mImageImgCheck.setVisibility((selecting) ? View.VISIBLE : View.GONE);
            }

            /**
             * Outside select mode, a tap opens the detail screen for the tapped image. In select
             * mode, it flips that cell's selection.
             */
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    int position = getAbsoluteAdapterPosition();
                    ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
                    // The detail fragment receives the SkyObjectImage directly through its field,
                    // not through an arguments bundle.
                    imageDetailFragment.skyObjectImage = mSortedList.get(position).getSkyObjectImage();
                    CommonFragment.addFragment(imageDetailFragment, R.id.mainContentView);

                } else {
                    setSelected(!isSelected());
                }
            }
        }

        /**
         * Builds the SortedList with this adapter as the notification target, then adds the
         * initial items if there are any.
         */
        public PhotoGalleryAdapter(Context context, ArrayList<PhotoGalleryModel> normalList) {
            inflater = LayoutInflater.from(context);
            this.context = context;

            mSortedList = constructSortedList(this);
            if (normalList != null && normalList.size() > 0) {
                add(normalList);
            }
        }

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.gallery_item, parent, false);
            // Forces every cell to a square of the thumbnail dimension, overriding the size in the
            // item layout.
            itemView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
            itemView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
            GalleryViewHolder viewHolder = new GalleryViewHolder(itemView);
            return viewHolder;
        }

        /**
         * Fills a cell from the model at this position. A null or empty target name shows as blank
         * text, and the description view stays hidden while the image, name, date and time are
         * shown.
         */
        @Override
        public void onBindViewHolder(GalleryViewHolder holder, int position) {

            PhotoGalleryModel photoGalleryModel = mSortedList.get(position);

            String description = photoGalleryModel.getDescription();
            if (description == null || description.isEmpty()) {
                description = "";
            }
            // Logs the image's log name together with its description for every bind.
            Log.d(TAG, photoGalleryModel.skyObjectImage.toLogName() + " " + description);

            int width = getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);

            holder.getImageImg().setImageBitmap(photoGalleryModel.getBitmap());
            holder.getImageImgName().setText(description);
            holder.getImageImgDate().setText(photoGalleryModel.getDateStr());
            holder.getImageImgTime().setText(photoGalleryModel.getTimeStr());

            holder.getImageDesc().setVisibility(View.GONE);
            holder.getImageImg().setVisibility(View.VISIBLE);
            holder.getImageImgName().setVisibility(View.VISIBLE);
            holder.getImageImgDate().setVisibility(View.VISIBLE);
            holder.getImageImgTime().setVisibility(View.VISIBLE);
            // Checkbox state is reapplied on every bind, because a recycled holder may still show
            // the state of a previous item.
            if (selectMode) {
                holder.getImageImgCheck().setVisibility(View.VISIBLE);
                // Writes the model's own flag back through the holder, which also recalculates the
                // selection toolbar. The next line sets the checkbox image directly from the
                // model.
                holder.setSelected(photoGalleryModel.isSelected());
                holder.getImageImgCheck().setImageResource((photoGalleryModel.isSelected()) ? R.drawable.v7_checkbox_checked_background : R.drawable.v7_checkbox_unchecked_background);
            } else {
                holder.getImageImgCheck().setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mSortedList.size();
        }

        /**************************/
        /** SORTED LIST METHODS */

        /**
         * Adds a PhotoGalleryModel to the underlying data set.
         * It will automatically be placed at the right location according to the comparison function.
         */
        public void add(PhotoGalleryModel model) {
            mSortedList.add(model);
        }

        /**
         * Removes a PhotoGalleryModel from the underlying data set.
         */
        public void remove(PhotoGalleryModel model) {
            mSortedList.remove(model);
        }

        /**
         * Adds a bunch of PhotoGalleryModels to the underlying data set.
         * Each item will automatically be placed at the right location according to the comparison function.
         */
        public void add(List<PhotoGalleryModel> photoGalleryModels) {
            mSortedList.addAll(photoGalleryModels);
        }

        /**
         * Removes a bunch of PhotoGalleryModels from the underlying data set.
         */
        public void remove(List<PhotoGalleryModel> photoGalleryModels) {
            // Batching collapses the individual removals into coalesced adapter notifications,
            // delivered at endBatchedUpdates.
            mSortedList.beginBatchedUpdates();
            for (PhotoGalleryModel model : photoGalleryModels) {
                mSortedList.remove(model);
            }
            mSortedList.endBatchedUpdates();
        }

        /**
         * Replaces the current items with the given data set.
         *
         * @param photoGalleryModels The new data that will replace the current items.
         */
        public void replaceAll(List<PhotoGalleryModel> photoGalleryModels) {
            // Removes every current item not found in the new list (using
            // PhotoGalleryModel.equals), then adds the new list. Within the batch, adapter
            // notifications are merged into as few events as possible.
            mSortedList.beginBatchedUpdates();
            // Walks backwards so that removing an item does not shift the indexes still to be
            // visited.
            for (int i = mSortedList.size() - 1; i >= 0; i--) {
                final PhotoGalleryModel model = mSortedList.get(i);
                if (!photoGalleryModels.contains(model)) {
                    mSortedList.remove(model);
                }
            }
            // addAll places each model by the comparator. Items already present are matched by
            // areItemsTheSame and updated rather than inserted again.
            mSortedList.addAll(photoGalleryModels);
            mSortedList.endBatchedUpdates();
        }

        /**
         * This is the underlying data set of this adapter and all the methods in our adapter will
         * work on this list.
         *
         * @return SortedList holding currently displayed photoGalleryModels
         */
        public SortedList<PhotoGalleryModel> getSortedList() {
            return mSortedList;
        }

        /**
         * Collects the selected models in display order. Only items currently in the SortedList
         * are considered, so selections hidden by a filter are not returned.
         */
        public ArrayList<PhotoGalleryModel> getSelectedItemList() {
            ArrayList<PhotoGalleryModel> list = new ArrayList<>();
            for (int i = 0; i < mSortedList.size(); i++) {
                PhotoGalleryModel model = mSortedList.get(i);
                if (model.isSelected()) {
                    list.add(model);
                }
            }
            return list;
        }

        /**
         * Counts the selected flags across the displayed items. Zero disables share and delete in
         * updateUIAfterSelectionsChanged.
         */
        public int getNumberOfSelections() {
            int count = 0;
            for (int i = 0; i < mSortedList.size(); i++) {
                PhotoGalleryModel model = mSortedList.get(i);
                if (model.isSelected()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Updates only holders that are currently attached. Cells bound later pick up select mode
         * from onBindViewHolder instead.
         */
        void setSelecting(boolean selecting, RecyclerView recyclerView) {
            for (int i = 0; i < mSortedList.size(); i++) {
                // findViewHolderForAdapterPosition returns null for positions with no attached
                // view, so off-screen items are skipped here.
                GalleryViewHolder holder = (GalleryViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.setIsSelecting(selecting);
                    // Leaving select mode also clears the selected flag on each visible cell's
                    // model.
                    if (!selecting)
                        holder.setSelected(false);
                }
            }
        }
    }

    /************************************************************************/
    /** ITEM DECORATION MODEL *****************************************************/
    /************************************************************************/

    public class PhotoGalleryItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels applied around each cell.
         */
        private final int mSpace;

        public PhotoGalleryItemDecoration(int space) {
            mSpace = space;
        }

        /**
         * Every cell gets left, right and bottom padding. Only layout position 0 also gets top
         * padding, so vertical gaps are not doubled between rows.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = mSpace;
            } else {
                outRect.top = 0;
            }
        }
    }

    /************************************************************************/
    /** MODEL *****************************************************/
    /************************************************************************/

    private class PhotoGalleryModel {

        /**
         * Wraps one SkyObjectImage and exposes the fields the grid, filters and sorting need. It
         * adds a transient selected flag of its own.
         */
        public PhotoGalleryModel(SkyObjectImage skyObjectImage) {
            this.skyObjectImage = skyObjectImage;
        }

        /**
         * Identity used by the SortedList callbacks. It returns the same value as getUUID.
         */
        public String getId() {
            return skyObjectImage.getUUID();
        }
        public Bitmap getBitmap() {
            return skyObjectImage.getThumbnailAsBitmap();
        }

        public String getDescription() {
            return skyObjectImage.getTargetName();
        }

        /**
         * Capture time used for newest-first sorting and the twelve-hour Recent tab. It may be
         * null.
         */
        public ZonedDateTime getDate() {
            return skyObjectImage.getImageCapturedDate();
        }

        /**
         * The date and time strings are both formatted from the same capture date, using localized
         * patterns supplied by SkyObjectImageFragment.
         */
        public String getDateStr() {

            return skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedDatePattern());
        }

        public Uri getGoogleMediaUri() {
            return skyObjectImage.getGoogleMediaUri();
        }

        public String getTimeStr() {

            return skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedTimePattern());
        }

        public String getUUID() {
            return skyObjectImage.getUUID();
        }

        /**
         * Returns a boxed Boolean. Callers that use it in a condition unbox it.
         */
        public Boolean isFavorite() {
            return skyObjectImage.isFavorite();
        }

        /************************************************************************/
        /** SELECTED *****************************************************/
        /************************************************************************/

        // Selection for checkboxes
        private boolean mIsSelected;
        /**
         * Per-model checkbox state, read by the adapter's selection queries and written by the
         * holder.
         */
        public boolean isSelected() {return mIsSelected;}
        public void setSelected(boolean selected) {mIsSelected = selected;}

        /************************************************************************/
        /** PROPERTIES *****************************************************/
        /************************************************************************/

        private SkyObjectImage skyObjectImage;
        private String googleMediaId;

        @Override
        public boolean equals(Object o) {
            // Two models are equal when their images match by unique id. This is what replaceAll's
            // contains check and areContentsTheSame depend on.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PhotoGalleryModel that = (PhotoGalleryModel) o;
            return skyObjectImage.matchesId(that.skyObjectImage.getUniqueId());
        }

        @Override
        public int hashCode() {
            // Hashes the unique id together with the image name.
            return Objects.hash(skyObjectImage.getUniqueId(), skyObjectImage.getName());
        }

        public SkyObjectImage getSkyObjectImage() {return skyObjectImage;}
    }

    /************************************************************************/
    /** SORTED LIST *************************************************************/
    /************************************************************************/

    private SortedList<PhotoGalleryModel> constructSortedList(RecyclerView.Adapter adapter) {

        // Builds the adapter's ordered store. compare places items newest-first, areItemsTheSame
        // decides whether two entries are the same photo, and areContentsTheSame decides whether
        // an update fires onChanged.
        return new SortedList<>(PhotoGalleryModel.class, new SortedList.Callback<PhotoGalleryModel>() {

            @Override
            public int compare(PhotoGalleryModel left, PhotoGalleryModel right) {
                return mComparatorDate.compare(left, right);
            }

            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                adapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(PhotoGalleryModel oldItem, PhotoGalleryModel newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(PhotoGalleryModel photoGalleryModel1, PhotoGalleryModel photoGalleryModel2) {
                return Objects.equals(photoGalleryModel1.getId(), photoGalleryModel2.getId());
            }
        });

    }

    /************************************************************************/
    /** SAVE AND REFRESH *****************************************************/
    /************************************************************************/

    public static Uri saveBitmapToPhoneGallery(@NonNull Context aContext, @NonNull Bitmap aBitmap, @NonNull Bitmap.CompressFormat aCompressFormat, @NonNull String aMimeType, @NonNull String aDisplayName) throws IOException {
        // Describes the new media row: display name, MIME type, and the relative folder that
        // places the file under DCIM.
        final ContentValues tDetails = new ContentValues();
        tDetails.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, aDisplayName);
        tDetails.put(MediaStore.Images.ImageColumns.MIME_TYPE, aMimeType);
        tDetails.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, GALLERY_RELATIVE_LOCATION);

        final ContentResolver tContentResolver = aContext.getContentResolver();
        Uri tContentURI = null;
        try
        {
            final Uri tWhere = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Creates the MediaStore row first, to obtain a content URI that the bitmap bytes can
            // be written to.
            tContentURI = tContentResolver.insert(tWhere, tDetails);
            if (tContentURI == null)
                throw new IOException("Failed to create new MediaStore record");

            // try-with-resources closes the stream even when compression fails.
            try (final OutputStream tOutputStream = tContentResolver.openOutputStream(tContentURI))
            {
                if (tOutputStream == null)
                    throw new IOException("Failed to open output stream");

                // Quality 95 applies to lossy formats; lossless formats such as PNG ignore it.
                int quality = 95;
                if (!aBitmap.compress(aCompressFormat, quality, tOutputStream))
                    throw new IOException("Failed to save bitmap");
            }

            // Returns the content URI of the finished image.
            return tContentURI;

        } catch (IOException e) {
            // Remove the incomplete MediaStore record
            if (tContentURI != null)
                tContentResolver.delete(tContentURI, null, null);
            // Any failure deletes the half-written row before rethrowing, so no empty entry is
            // left in the gallery.
            throw e;
        }
    }

    @Override
    public void handleDataEvent(String key) {
        // Only the SkyObjectImage update key triggers a reload.
        if (key.equals(SkyObjectImage.getDataUpdateKey())) {
            refreshPhotos(null);
        }
    }

    /**
     * Loads the image list off the main thread, resolves which images exist in MediaStore, and
     * hands the result back on the main thread. There it replaces unfilteredPhotos, refilters, and
     * updates the grid, then reports true to the optional completion handler.
     */
    private void refreshPhotos(CompletionHandler completionHandler) {

        // The busy indicator stays on until the posted main-thread block turns it off.
        SkySafariActivity.currentInstance.showActivity(true);
        // Each call creates a new single-thread executor, which runs this one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<PhotoGalleryModel> models = new ArrayList<>();

            ArrayList<SkyObjectImage> skyObjectImages = UserData.currentUserData().getSkyObjectImages();

            // With no images at all, models stays empty and the grid is cleared.
            if (skyObjectImages.size() > 0) {
                ContentResolver contentResolver = SkySafariActivity.currentActivity.getContentResolver();
                // Only _id is fetched; each id is turned into a content URI.
                String[] projection = {MediaStore.Images.Media._ID};
                ArrayList<String> mediaIDs = new ArrayList<>();

                // Use prefix to select by various ids at one time with selection parameter
                String selection = MediaStore.Images.Media._ID + " IN (";
                // Builds one IN clause with a placeholder per image that has a document id. For
                // example, two such images give "_id IN (?,?" before trimming and "_id IN (?,?)"
                // after the next step.
                for (SkyObjectImage skyObjectImage : skyObjectImages) {
                    if (skyObjectImage.getGoogleMediaDocumentID() != null && skyObjectImage.getGoogleMediaDocumentID().length() > 0) {
                        mediaIDs.add(skyObjectImage.getGoogleMediaDocumentID());
                        selection += "?,";
                    }
                }
                // If no image has a document id, the query is skipped and models stays empty.
                if (mediaIDs.size() > 0) {
                    selection = selection.substring(0, selection.length() - 1); // remove last comma
                    selection += ")";
                    // The ids are passed as selection arguments, in the same order as their
                    // placeholders.
                    String[] selectionArgs = mediaIDs.toArray(new String[mediaIDs.size()]);

                    ArrayList<Uri> mediaUris = new ArrayList<>();
                    // The cursor is closed automatically. A null cursor or an empty result leaves
                    // mediaUris empty.
                    try (Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            do {
                                long id = cursor.getLong(idColumnIndex);
                                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                if (uri != null) {
                                    mediaUris.add(uri);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                    // Every image gets a model here, whether or not MediaStore returned a row for
                    // it.
                    for (SkyObjectImage skyObjectImage : skyObjectImages) {
                        models.add(new PhotoGalleryModel(skyObjectImage));
                    }

                    // An image whose stored media id equals the text of a returned URI has that
                    // URI recorded on it, so its model passes the URI check when filtering.
                    for (Uri uri : mediaUris) {
                        for (SkyObjectImage skyObjectImage : skyObjectImages) {
                            if (skyObjectImage.getGoogleMediaID() != null && uri != null) {
                                if (skyObjectImage.getGoogleMediaID().equals(uri.toString())) {
                                    skyObjectImage.setGoogleMediaUri(uri);
                                }
                            }
                        }
                    }
                }
            }

            // UI fields and the adapter are touched only on the main thread, so the result is
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                SkySafariActivity.currentInstance.showActivity(false);
                // The model list is handed over whole, so filtering never sees a partly built
                // list.
                this.unfilteredPhotos = models;
                refreshPhotosWithCurrentScopeAndSearchString();
                photoGalleryAdapter.replaceAll(filteredPhotos);
                if (completionHandler != null) {
                    completionHandler.done(true);
                }
            });
        });
        executor.shutdown();
        // Runs right after scheduling the load, before the new models arrive, so the toolbar
        // reflects the selections still displayed.
        updateUIAfterSelectionsChanged();
    }

    private void refreshPhotosWithCurrentScopeAndSearchString() {
        // Falls back to the All tab and an empty query if the views do not exist yet.
        int scope = (mTabLayout == null) ? TAB_ALL : mTabLayout.getSelectedTabPosition();
        CharSequence searchString = (mSearchView == null) ? "" : mSearchView.getQuery();
        refreshPhotosWithScopeAndSearchString(scope, searchString);
    }

    /**
     * Narrows unfilteredPhotos into filteredPhotos in three stages: tab scope, search text, and
     * finally a check that a media URI is present.
     */
    private void refreshPhotosWithScopeAndSearchString(int scope, CharSequence searchString) {
        ArrayList<PhotoGalleryModel> scopedResults = new ArrayList<>();

        // The All tab copies everything. Favorites keeps favorite images. Recent keeps images
        // captured after the cutoff taken here, twelve hours before now: at 22:00 the cutoff is
        // 10:00, so a photo from 09:59 is dropped and one from 10:01 is kept.
        if (scope != TAB_ALL) {
            // Check Tab Scope
            ZonedDateTime twelveHoursAgo = ZonedDateTime.now().minusHours(12);
            for (PhotoGalleryModel model : unfilteredPhotos) {
                if (scope == TAB_FAVORITES && model.isFavorite()) {
                    scopedResults.add(model);
                } else if (scope == TAB_RECENT && model.getDate() != null && model.getDate().isAfter(twelveHoursAgo)) {
                    scopedResults.add(model);
                }
            }
        } else {
            scopedResults.addAll(unfilteredPhotos);
        }

        // An empty or null query skips searching and reuses the scoped list as it is.
        boolean doSearch = (searchString != null && (searchString.length() > 0));
        ArrayList<PhotoGalleryModel> searchedResults = doSearch ? new ArrayList<>() : scopedResults;
        if (doSearch) {
            // Check Search Scope
            String lowercaseSearchString = searchString.toString().toLowerCase();
            // A model can match only if its image has data available and a non-null
            // SkyObjectHashMap. All others are dropped while a search is active.
            for (PhotoGalleryModel result : scopedResults) {
                if (result != null) {
                    if (result.getSkyObjectImage() != null && result.getSkyObjectImage().isDataAvailable()) {
                        SkyObjectHashMap skyObjectHashMap = result.getSkyObjectImage().getSkyObjectHashMap();
                        if (skyObjectHashMap != null) {
                            // Validation info is added on demand, before the common names are
                            // read.
                            if (skyObjectHashMap.needsValidationInfo()) {
                                skyObjectHashMap.addValidationInfo();
                            }

                            // Case-insensitive substring match, first against the object's common
                            // names and then against the image's target name. The first hit adds
                            // the model once and moves on.
                            String commonNames = skyObjectHashMap.getCommonNames();
                            if (commonNames != null && commonNames.toLowerCase().contains(lowercaseSearchString)) {
                                searchedResults.add(result);
                                continue;
                            }
                            String name = result.getSkyObjectImage().getTargetName();
                            if (name != null && name.toLowerCase().contains(lowercaseSearchString)) {
                                searchedResults.add(result);
                                continue;
                            }
                        }
                    }
                }
            }
        }

        // Store results for selected scope and search string
        filteredPhotos.clear();
        // Only models whose image has a media URI reach the grid.
        for (PhotoGalleryModel result : searchedResults) {
            if (result.getGoogleMediaUri() != null) {
                filteredPhotos.add(result);
            }
        }
    }

    /************************************************************************/
    /** SELECTION ELEMENTS                                                  */
    /************************************************************************/

    int numberOfSelections() {
        // Counts over the adapter's displayed items, not the unfiltered list.
        return photoGalleryAdapter.getNumberOfSelections();
    }

    /**
     * Flips select mode, shows or hides the checkboxes on visible cells, and swaps the two
     * toolbars so exactly one is visible.
     */
    void toggleSelectMode() {
        selectMode = !selectMode;
        photoGalleryAdapter.setSelecting(selectMode, recyclerView);
        selectionToolbar.setVisibility((selectMode) ? View.VISIBLE : View.GONE);
        mainToolbar.setVisibility((selectMode) ? View.GONE : View.VISIBLE);
    }

    /**
     * Enables share and delete only while at least one photo is selected, and sets the caption
     * text accordingly.
     */
    void updateUIAfterSelectionsChanged() {

        int totalSelectedImages = numberOfSelections();
        final boolean areItemsSelected = totalSelectedImages > 0;

        shareButton.setEnabled(areItemsSelected);
        trashButton.setEnabled(areItemsSelected);

        // The prompt text is the default for zero selections. One selection uses a fixed string,
        // and more than one formats the count: three selected gives the multiple-selections text
        // filled with 3.
        selectedItemsTv.setText(R.string.photogallery_bottom_panel_action_select);
        if (totalSelectedImages == 1) {
            selectedItemsTv.setText(getString(R.string.photogallery_1_selection));
        } else if (totalSelectedImages > 1) {
            selectedItemsTv.setText(String.format(getString(R.string.photogallery_multiple_selections), totalSelectedImages));
        }
    }

    /************************************************************************/
    /** SHARE *****************************************************************/
    /************************************************************************/

    void shareSelectedItems() {
        shareItems(photoGalleryAdapter.getSelectedItemList());
    }

    /**
     * Shares the media URIs of the given models in one multi-item send. Models without a URI are
     * left out, so the extra can be an empty list.
     */
    void shareItems(ArrayList<PhotoGalleryModel> shareImages) {
        ArrayList<Uri> arrayUris = new ArrayList<>();
        for (PhotoGalleryModel model : shareImages) {
            if (model.getGoogleMediaUri() != null) {
                arrayUris.add(model.getGoogleMediaUri());
            }
        }
        // ACTION_SEND_MULTIPLE carries the URIs as a parcelable list under EXTRA_STREAM, with a
        // generic image MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUris);
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.photogallery_share_images_subject), SkySafariApp.appName()));
        intent.setType("image/*");
        // Wrapping the intent in a chooser makes the system ask which app to use each time.
        SkySafariActivity.currentInstance.startActivity(Intent.createChooser(intent, getString(R.string.image_share_via)));
    }

    /************************************************************************/
    /** DELETE *****************************************************************/
    /************************************************************************/

    public boolean deleteItem(int position) {
        // position indexes filteredPhotos, not the adapter's SortedList. Both are newest-first,
        // but filteredPhotos keeps its own order.
        SkyObjectImage skyObjectImage = filteredPhotos.get(position).getSkyObjectImage();
        // Images already flagged deleted are skipped, and the method still returns true.
        if (!skyObjectImage.getDeleted()) {
            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(skyObjectImage, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);

                    // On success the entry is removed from filteredPhotos by the same position. On
                    // failure an alert shows the Parse error message.
                    if (e == null) {
                        filteredPhotos.remove(position);
                    } else {
                        String title = getString(R.string.photogallery_delete_image_title);
                        String message = getString(R.string.photogallery_unable_to_delete_image) + "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), title, message, null);
                    }
                }
            });
        }
        // Returns true whether or not a delete was started; the outcome arrives later in the
        // callback.
        return true;
    }

    /**
     * Deletes whatever is selected among the displayed items, after confirmation.
     */
    void deleteSelectedItems() {
        deleteItems(photoGalleryAdapter.getSelectedItemList());
    }

    void deleteItems(ArrayList<PhotoGalleryModel> deleteImages) {

        // Only the underlying SkyObjectImage objects are needed for removal.
        ArrayList<SkyObjectImage> deleteSkyObjectImages = new ArrayList<>();
        for (PhotoGalleryModel model : deleteImages) {
            deleteSkyObjectImages.add(model.skyObjectImage);
        }

        // Singular wording for one photo, plural for more.
        String message = getString(R.string.origin_gallery_delete_this_photo);
        if (deleteImages.size() > 1) {
            message = getString(R.string.photogallery_delete_these_photos);
        }

        // Nothing is removed until the user confirms; cancel or dismiss does nothing.
        Utility.showAlertOKCancel(getContext(), message, null, getString(R.string.generic_app_delete), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SkySafariActivity.currentInstance.showActivity(true);

                    // Removes all chosen images in one call, with the busy indicator shown until
                    // its callback runs.
                    UserData.currentUserData().removeObjects(deleteSkyObjectImages, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            SkySafariActivity.currentInstance.showActivity(false);

                            if (e == null) {
                                // On success the current fragment is popped.
                                CommonFragment.popFragment();
                            } else {
                                // The error title also follows the singular or plural count of the
                                // images that were to be deleted.
                                String errorTitle = getString(R.string.imagedetail_unable_to_delete_image);
                                if (deleteImages.size() > 1) {
                                    errorTitle = getString(R.string.photo_gallery_unable_to_delete_images);
                                }
                                Utility.showAlert(getActivity(), errorTitle, e.getLocalizedMessage(), null);
                            }
                        }
                    });
                }
            }
        });
    }
}
