/*
 * Shows the details of one captured image: a title from its target name, a thumbnail, capture date
 * and time, J2000 center coordinates, size and rotation in degrees, and a list of all other
 * metadata entries sorted by key. skyObjectImage must be set before onCreateView runs; when it is
 * null, only the bare layout is returned, with no titlebar or list.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scparse.SkyObjectImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageMetaDataFragment extends CustomTitleFragment {
    private static final String TAG = "ImageMetaDataFragment";
    SkyObjectImage skyObjectImage;
    String rootFragmentName;
    private RecyclerView mainList;
    private Adapter adapter;

    public ImageMetaDataFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.image_metadata_layout, container, false);
        if (skyObjectImage == null) {return mainView;}

        String targetName = skyObjectImage.getTargetName();
        // A null or empty target name falls back to the generic metadata title.
        if (targetName == null || targetName.length() <= 0) {
            initializeTitlebar(getString(R.string.image_metadata_title));
        } else {
            initializeTitlebar(skyObjectImage.getTargetName());
        }

        SSImageView thumbnail =  mainView.findViewById(R.id.imageMetadata_thumbnail);
        if (thumbnail != null) {
            thumbnail.setImageBitmap(skyObjectImage.getThumbnailAsBitmap());
        }

        // Date and time come from the same capture-date accessor, formatted once with the
        // localized date pattern and once with the time pattern.
        String formatString = SkyObjectImageFragment.getLocalizedDatePattern();
        SSTextView dateTv =  mainView.findViewById(R.id.imageMetadata_dateTv);
        String dateStr = skyObjectImage.getImageCapturedDateStr(formatString);
        dateTv.setText(dateStr);

        formatString = SkyObjectImageFragment.getLocalizedTimePattern();
        SSTextView timeTv =  mainView.findViewById(R.id.imageMetadata_TimeTv);
        String timeStr = skyObjectImage.getImageCapturedDateStr(formatString);
        timeTv.setText(timeStr);

        SSTextView centerTv =  mainView.findViewById(R.id.imageMetadata_centerTv);
        double raRadians = skyObjectImage.getCenterRaJ2000();
        double decRadians = skyObjectImage.getCenterDecJ2000();
        // Center coordinates are in radians and are formatted by SkyChart into the localized
        // RA/Dec template.
        centerTv.setText(String.format(getString(R.string.image_metadata_radeccenter),SkyChart.formatRightAscension(raRadians),SkyChart.formatDeclination(decRadians)));

        SSTextView heightTv =  mainView.findViewById(R.id.imageMetadata_heightDegsTV);
        // Radians are turned into degrees with one decimal, for example 0.0175 radians shows as
        // "1.0".
        double imageHeightDegs = AstroLib.RAD_TO_DEG(skyObjectImage.getHeightRadians());
        heightTv.setText(String.format("%.1f",imageHeightDegs));

        SSTextView widthTv =  mainView.findViewById(R.id.imageMetadata_widthDegsTv);
        double imageWidthDegs = AstroLib.RAD_TO_DEG(skyObjectImage.getWidthRadians());
        widthTv.setText(String.format("%.1f",imageWidthDegs));

        SSTextView rotationTv =  mainView.findViewById(R.id.imageMetadata_RotationTv);
        double imageRotationDegs = AstroLib.RAD_TO_DEG(skyObjectImage.getRotationRadians());
        rotationTv.setText(String.format("%.1f",imageRotationDegs));

        mainList =  mainView.findViewById(R.id.imageMetadata_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter();
        adapter.setImageMetadata(skyObjectImage.getImageMetadata());
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return mainView;
        }


    /**
     * Shows one row per metadata key in alphabetical order, with the key as text and the value
     * flattened to a single line.
     */
    private static class Adapter extends RecyclerView.Adapter<SSViewHolder> {
        private Map<String, Object> imageMetadata = null;
        private ArrayList<String> sortedKeys = null;

        public Adapter() {
        }


        @SuppressWarnings("rawtypes")
        public void setImageMetadata(Map rowData) {
            // Copies into a new map keyed by toString, leaving out the "Xmp" entry; a null map
            // gives an empty list.
            imageMetadata = new HashMap<String, Object>();
            if (rowData != null) {
                for (Object key : rowData.keySet()) {
                    Log.d(TAG, "key = " + key + " val = " + rowData.get(key));
                    if (!key.equals("Xmp")) {
                        imageMetadata.put(key.toString(), rowData.get(key));
                    }
                }
            }
        }


        @Override
        public int getItemCount() {
            return imageMetadata != null ? imageMetadata.keySet().size() : 0;
        }

        private String keyForPosition(int position) {
            if (sortedKeys == null) {
                // The sorted key list is built on the first bind and then cached; setImageMetadata
                // does not reset it, so the data must be set before the list first binds.
                sortedKeys = new ArrayList<String>(imageMetadata.keySet());
                Collections.sort(sortedKeys);
            }
            // A position past the end gives an empty key, which is not in the map, so that row's
            // value text is left unchanged.
            if (position < sortedKeys.size()) {
                Log.d(TAG, "keyForPosition " + position + " " + sortedKeys.get(position));
                return sortedKeys.get(position);
            } else {
                return "";
            }
        }


        @Override
        public SSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent, R.layout.image_metadata_viewholder);
        }

        @Override
        public void onBindViewHolder(@NonNull SSViewHolder holder, int position) {
            String key = keyForPosition(position);
            holder.text.setText(key);
            // A null value shows as empty text, and newlines are replaced with spaces, so "a\nb"
            // shows as "a b".
            if (imageMetadata.containsKey(key)) {
                Object object = imageMetadata.get(key);
                if (object != null) {
                    String dataString = object.toString();
                    dataString = dataString.replace("\n", " ");
                    holder.detailText.setText(dataString);
                } else {
                    holder.detailText.setText("");
                }
            }
        }
    }

}
