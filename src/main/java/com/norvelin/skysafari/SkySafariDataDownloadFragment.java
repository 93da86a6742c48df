/*
 * Shows the list of data locations being downloaded, with a pause button and a resume button whose
 * visibility follows the download state. The inner adapter registers itself as a download listener
 * with the SkySafariData singleton whenever it is attached to the list, and unregisters on detach,
 * so attaching and detaching the adapter is how the screen subscribes. The start callback supplies
 * the map of locations, which the adapter sorts by download order into an array of keys. Progress
 * callbacks then update only the rows currently on screen, found through stable ids equal to their
 * positions.
 */
package com.norvelin.skysafari;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class SkySafariDataDownloadFragment extends CustomTitleFragment implements View.OnClickListener {

    private final static String TAG = "EquipmentSettingsListFragment";

    private RecyclerView mainList;
    private Adapter adapter;

    private SSButton pauseBtn;
    private SSButton resumeBtn;

    @Override
    public void onClick(View v) {
        // Pausing cancels the running asset download and swaps the buttons, leaving only resume
        // visible.
        if (v == this.pauseBtn) {
            SkySafariData.getInstance().assetDownloadCancel();
            this.pauseBtn.setVisibility(View.GONE);
            this.resumeBtn.setVisibility(View.VISIBLE);
        }
        else if (v == this.resumeBtn) {
            // Detaching the adapter first unregisters it as a listener for the duration of the
            // start call. Reattaching registers it again and makes the list rebind its rows.
            this.mainList.setAdapter(null);
            SkySafariData.getInstance().assetDownloadStartIfNecessary(true);
            this.mainList.setAdapter(this.adapter);
            this.resumeBtn.setVisibility(View.GONE);
            this.pauseBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainView = inflater.inflate(R.layout.skysafaridatadownload, container, false);

        this.installCustomTitle(this.getString(R.string.assetupdater_downloadingdata));

        this.mainList = this.mainView.findViewById(R.id.equipmentSettingsList_mainList);

        this.pauseBtn = this.mainView.findViewById(R.id.skySafariDataDownload_pauseBtn);
        this.resumeBtn = this.mainView.findViewById(R.id.skySafariDataDownload_resumeBtn);
        this.pauseBtn.setOnClickListener(this);
        this.resumeBtn.setOnClickListener(this);
        // Which button appears depends on whether assets are downloading when the view is built;
        // later changes arrive through the adapter's callbacks.
        this.pauseBtn.setVisibility(SkySafariData.getInstance().isDownloadingAssets() ? View.VISIBLE : View.GONE);
        this.resumeBtn.setVisibility(SkySafariData.getInstance().isDownloadingAssets() ? View.GONE : View.VISIBLE);

        this.mainList = this.mainView.findViewById(R.id.skySafariDataDownload_mainList);
        this.mainList.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        this.adapter = new Adapter();
        // Stable ids are needed because onProgress finds rows with findViewHolderForItemId, and
        // getItemId returns the position, so id i is row i.
        this.adapter.setHasStableIds(true);
        // Setting the adapter triggers onAttachedToRecyclerView, which subscribes to download
        // events.
        this.mainList.setAdapter(this.adapter);

        return this.mainView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter removes it as a SkySafariData listener.
        this.mainList.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the location map from the latest download start and a parallel array of its keys in
     * display order. Both stay null until onPreExecuteAllFiles runs, so the list is empty before
     * then.
     */
    private class Adapter extends RecyclerView.Adapter<DownloadViewHolder> implements SkySafariData.SkySafariDataDownloadListener  {

        String[] filePaths;
        HashMap<String, SkySafariDataLocation> files;

        RecyclerView recyclerView;

        /**
         * Despite its name it orders only by getDownloadOrder, ascending, so a location reporting
         * -1 comes before one reporting 0. Every key compared comes from files.keySet(), so both
         * lookups find a location.
         */
        class SortByDownloadStatusAndName implements Comparator<String> {

            // Sorts in ascending order of download order
            public int compare(String a, String b)
            {
                SkySafariDataLocation aLocation = Adapter.this.files.get(a);
                SkySafariDataLocation bLocation = Adapter.this.files.get(b);
                return aLocation.getDownloadOrder() - bLocation.getDownloadOrder();
            }
        }

        @Override
        public int getItemCount() {
            if (this.filePaths == null) {
                return 0;
            }
            return this.filePaths.length;
        }

        /**
         * The map's own iteration order is unspecified, so this sort is what fixes row order.
         * List.sort is stable, so locations with equal download orders keep their relative key-set
         * order.
         */
        public void setFilePathsFromFiles() {
            ArrayList<String> keys = new ArrayList<String>(this.files.keySet());
            keys.sort(new SortByDownloadStatusAndName());

            this.filePaths = new String[keys.size()];
            this.filePaths = keys.toArray(this.filePaths);
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.datadownload_viewholder, parent, false));
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder vh, int index) {
            // A position outside the array leaves the holder as it was.
            if (this.filePaths != null && this.filePaths.length > index) {
                SkySafariDataLocation ssdl = this.files.get(filePaths[index]);
                vh.setupViewsForSSDL(ssdl);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            SkySafariData.getInstance().addListener(this);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            SkySafariData.getInstance().removeListener(this);
            // Clears the stored list only if it is the one being detached, so a later attach to
            // another list is not undone.
            if (recyclerView == this.recyclerView) {
                this.recyclerView = null;
            }
        }

        @Override
        public void onPostExecuteAllFiles(Boolean success) {
            // On failure resume is offered. On success both buttons hide, and a progress call with
            // an empty file name redraws each visible row whose location is ready.
            if (!success) {
                SkySafariDataDownloadFragment.this.resumeBtn.setVisibility(View.VISIBLE);
                SkySafariDataDownloadFragment.this.pauseBtn.setVisibility(View.GONE);
            }
            else {
                this.onProgress("", 0, 0L, 0L, 0L);
                SkySafariDataDownloadFragment.this.resumeBtn.setVisibility(View.GONE);
                SkySafariDataDownloadFragment.this.pauseBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecuteAllFiles(HashMap<String, SkySafariDataLocation> files) {
            // Replaces the map and row order wholesale, then redraws every row; requestLayout is
            // possible only once the adapter knows its list.
            this.files = files;
            this.setFilePathsFromFiles();
            this.notifyDataSetChanged();

            if (this.recyclerView != null) {
                this.recyclerView.requestLayout();
            }
        }

        @Override
        public void onProgress(String file, long totalFileDownloadProgress, long totalFileDownloadSize, long totalDownloadProgress, long totalDownloadSize) {
            if (this.recyclerView == null || this.filePaths == null || this.files == null ||
                    SkySafariDataDownloadFragment.this.getActivity() == null) {
                // we can be getting messages *before* being set up.
                return;
            }

            // if we're called before we've installed ourselves as the adapter,
            // findViewHolderFor* will return null
            for (int i = 0; this.filePaths != null && i < this.filePaths.length; ++i) {
                // Item ids equal positions, so id i finds row i if it is on screen. Rows off
                // screen get their state from onBindViewHolder when they scroll in.
                DownloadViewHolder vh =
                        (DownloadViewHolder)this.recyclerView.findViewHolderForItemId(i);
                if (vh != null) {
                    SkySafariDataLocation ssdl = this.files.get(this.filePaths[i]);
                    // Ready locations are redrawn in their finished state, whatever file the event
                    // is about.
                    if (ssdl.isReady()) {
                        vh.setupViewsForSSDL(ssdl);
                    }
                    else if (this.filePaths[i] == file) {
                        // got progress on our file
                        long size = ssdl.getFileSize();
                        // Once the reported bytes reach the expected size, the location is told to
                        // initialize itself. A negative size means unknown, so it never triggers
                        // this.
                        if (totalFileDownloadProgress >= size && size >= 0) {
                            // got to the end of the file
                            ssdl.initialize();
                        }
                        // Non-negative progress is a normal update; a negative value marks the
                        // file as failed and shows the error text instead.
                        if (totalFileDownloadProgress >= 0) {
                            // we're reporting progress normally
                            long prog, tot;
                            // Sizes are shown in whole mebibytes by integer division: with size
                            // 5,242,880 and progress 2,621,440 the text gets 2 of 5 and the bar 50
                            // percent. The percentage is computed in long before the cast, so
                            // large files do not overflow int.
                            tot = size / (1024 * 1024);
                            prog = totalFileDownloadProgress / (1024 * 1024);
                            final String text = (size > 0) ? String.format(SkySafariDataDownloadFragment.this.getActivity().getString(R.string.assetupdater_amountdownloaded), prog, tot) :
                                    String.format(SkySafariDataDownloadFragment.this.getActivity().getString(R.string.assetupdater_amountdownloadednototal), prog);

                            // Restores the normal color in case an earlier event painted this row
                            // as an error.
                            vh.detailText.setTextColor(vh.defaultDetailColors);
                            vh.detailText.setText(text);
                            vh.progress.setVisibility(View.VISIBLE);
                            vh.progress.setProgress(size > 0 ? (int)((100*totalFileDownloadProgress)/size) : 0);
                            vh.inError = false;
                            vh.setEnabled(true);
                        }
                        else {
                            // we're in error
                            vh.detailText.setTextColor(Utility.colorFromAttr(R.attr.colorOnError));
                            vh.detailText.setText("Error Downloading");
                            vh.inError = true;
                            vh.progress.setVisibility(View.GONE);
                            vh.setEnabled(true);
                        }
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, which is what lets onProgress map ids back to
            // rows.
            return position;
        }

    }

    /**
     * Adds a progress bar and an error flag to the inherited row views.
     */
    private class DownloadViewHolder extends SSViewHolder {

        public final LinearProgressIndicator progress;
        public boolean inError = false;
        private final ColorStateList defaultDetailColors;

        public DownloadViewHolder(View v) {
            super(v);
            this.progress = v.findViewById(R.id.datadownloadviewholder_progress);
            // The detail text's original colors are saved here so that rows reused after an error
            // can be reset to them.
            this.defaultDetailColors = this.detailText.getTextColors();
        }

        /**
         * Draws the idle state of a row. Ready locations show the icon and no detail; others show
         * the pending size, or an empty detail while the size is still unknown (negative). For
         * 9,987,002 bytes the text gets 9, because the division truncates. The progress bar is
         * hidden here; only onProgress shows it.
         */
        public void setupViewsForSSDL(SkySafariDataLocation ssdl) {
            this.text.setText(ssdl.getDisplayName());
            this.detailText.setTextColor(this.defaultDetailColors);

            this.text.setEnabled(ssdl.isReady());
            if (ssdl.isReady()) {
                this.detailText.setVisibility(View.GONE);
                this.rightIcon.setVisibility(View.VISIBLE);
            }
            else {
                if (ssdl.getFileSize() < 0) {
                    this.detailText.setText("");
                    this.detailText.setVisibility(View.VISIBLE);
                    this.detailText.setEnabled(false);
                    this.rightIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    long size = ssdl.getFileSize() / (1024 * 1024);
                    final String text = String.format(SkySafariDataDownloadFragment.this.getActivity().getString(R.string.assetupdater_amountpending), size);
                    this.detailText.setText(text);
                    this.detailText.setVisibility(View.VISIBLE);
                    this.detailText.setEnabled(false);
                    this.rightIcon.setVisibility(View.INVISIBLE);
                }
            }
            this.progress.setVisibility(View.GONE);
        }


    }
}
