/*
 * Builds the object summary page: name, description text, rise/set/transit, magnitude, distance
 * and size values, a background image, an HTML description, and audio tour and pronunciation
 * buttons. onCreateView binds the views, defaults skyObjectID to the selected object, and calls
 * loadObjectInfo. loadObjectInfo asks SkySafariAudio for the object's sound files and fills in the
 * names. It also relies on loadPhonetics, which reads a pronunciation CSV into a map only once, to
 * label the pronounce button. onResume loads descriptionURL once and syncs the tour icon with the
 * player. updateObjectInfo fills the summary values by matching localized labels. Taps reach
 * handleAudioBtns or the delegate's pageRight through onClick.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ObjectInfoDescriptionFragment extends SSPagedFragment implements Constants, View.OnClickListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "ObjectInfoDescriptionFragment";

    private View summaryView;
    private TextView objectDescription;
    private TextView objectRiseValue;
    private TextView objectSetValue;
    private TextView objectTransitValue;
    private TextView objectMagnitudeValue;
    private TextView objectDistanceValue;
    private TextView objectSizeValue;
    private SSImageView backgroundImage;
    SkyObjectID skyObjectID;
    /**
     * Loaded in onResume only while the WebView has no URL, so it must be set before the fragment
     * resumes.
     */
    public String descriptionURL;
    private WebView descriptionWebView;
    private Button audioTourBtn;
    private Button pronounceBtn;
    private View descriptionHeaderView;
    /**
     * Ensures the image lookup in updateObjectInfo happens at most once.
     */
    private boolean objectImageLoadAttempted = false;
    /**
     * Stays null until loadPhonetics runs, and is non-null afterwards even when empty, so the CSV
     * is read at most once.
     */
    private HashMap<String,String> phonetics;

    private void handleAudioBtns(Button btn) {
        if (btn == pronounceBtn) {
            if (SkySafariAudio.getInstance().hasPronunciationForCurrentObject()) {
                setPronounceBtnPlaying(SkySafariAudio.getInstance().playPronunciationForCurrentObject());
                setPronounceBtnPlaying(false);
            }
        } else if (btn == audioTourBtn) {
            // Toggles the tour. If this object's audio is playing, it is paused so it can be
            // resumed. If another object's audio is playing, it is stopped instead. Either way the
            // icon goes back to the idle state.
            if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
                if (SkySafariAudio.getInstance().isCurrentAudioForObject(skyObjectID))
                    SkySafariAudio.getInstance().pauseAudioTour();
                else
                    SkySafariAudio.getInstance().stopAudio();
                setAudioTourBtnPlaying(false);
            }
            else {
                // A paused tour resumes. Otherwise a new tour starts with this fragment as
                // completion listener, so onCompletion resets the icon when playback ends.
                if (SkySafariAudio.getInstance().isAudioTourPaused())
                    setAudioTourBtnPlaying(SkySafariAudio.getInstance().resumePlayingAudioTour());
                else
                    setAudioTourBtnPlaying(SkySafariAudio.getInstance().playAudioTourWithCompletionListener(this));
            }
        }
    }

    private void loadPhonetics() {
        if (phonetics == null) {
            phonetics = new HashMap<>();
            // With no pronunciation for the current object, the map stays empty, the pronounce
            // button stays invisible and the CSV is never opened.
            if (!SkySafariAudio.getInstance().hasPronunciationForCurrentObject())
                return;

            pronounceBtn.setVisibility(View.VISIBLE);
            pronounceBtn.setText(String.format("( %s )", getString(R.string.objectinfo_pronounce)));

            BufferedReader br = null;
            FileInputStream fis;
            try {
                // If the asset cannot be opened, br stays null and the map remains empty.
                fis = Utility.getAssetFileDescriptor("file:///skysafaridata/Pronunciations/Pronunciations.csv").createInputStream();
                br = new BufferedReader(new InputStreamReader(fis));
            } catch (IOException ex)
            { // no file
            }

            if (br != null) {
                try {
                    // Any IOException from reset is swallowed, and reading continues from wherever
                    // the reader is.
                    br.reset();
                } catch (IOException e) {// some error
                }

                String line = new String("");
                while (line != null) {

                    try {
                        line = br.readLine();

                        if (line != null) {
                            String[] parts = null;
                            // Splits each line on commas, with the lowercased first field as key
                            // and the second field as phonetic text. For example, "Name,NAYM" maps
                            // "name" to "NAYM". Lines with a single field are skipped, extra
                            // fields are ignored, and later duplicate keys overwrite earlier ones.
                            parts = line.split(",");
                            if (parts.length > 1) {
                                phonetics.put(parts[0].toLowerCase(), parts[1]);
                            }
                        } else {
                            break;
                        }

                    } catch (IOException e) {
                        // A read error ends loading and keeps whatever entries were read so far.
                        break;
                    }
                }

                try {
                    br.close();
                } catch (IOException e) {// some error
                }
            }
        }
    }

    private void loadObjectInfo() {
        SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
        if (skyObject != null) {
            // Runs before the hasAudioTourForCurrentObject and pronunciation checks that follow,
            // which report on the current object.
            SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
            if (SkySafariAudio.getInstance().hasAudioTourForCurrentObject())
                audioTourBtn.setVisibility(View.VISIBLE);

            loadPhonetics();

            String[] nameBuf = new String[16];
            // Fills at most 16 names; numNames bounds the phonetic search below.
            int numNames = SkyChart.getSkyObjectNameArray(skyObject.cSkyObjectPtr, nameBuf, 16);

            objectName.setText(SkyChart.getSkyObjectName(skyObject.cSkyObjectPtr, false));

            String[] descBuf = new String[1];
            // The description comes back in descBuf[0].
            SkyChart.getSkyObjectDescription(skyObjectID, descBuf, false, false, false);

            objectDescription.setText(descBuf[0]);

            boolean nameFound = false;
            // Stops at the first name that has a phonetic entry. Slashes are removed and the name
            // is lowercased to match the CSV keys, so "A/B" looks up "ab". If no name matches, the
            // button keeps its generic pronounce label.
            for (int i = 0; i < numNames && !nameFound; i++) {
                String name = nameBuf[i];
                if (name == null)
                    continue;
                String key = name.replace("/", "");

                if (phonetics != null) {
                    String phonetic = phonetics.get(key.toLowerCase());
                    if (phonetic != null) {
                        pronounceBtn.setText(String.format("( %s )", phonetic));
                        nameFound = true;
                    }
                }
            }
        }
    }

    public void onClick(View view) {
        if (view == audioTourBtn)
            handleAudioBtns(audioTourBtn);
        else if (view == pronounceBtn)
            handleAudioBtns(pronounceBtn);
        else if (view == summaryView) {
            // Tapping the summary pages right only when a delegate is attached.
            if (delegate != null)
                delegate.pageRight();
        }
    }

    public void onCompletion(MediaPlayer mp) {
        setAudioTourBtnPlaying(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.object_info_description, container, false);
        initializePageButtons();

        summaryView = mainView.findViewById(R.id.objectInfoDescription_summaryView);
        objectDescription = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectDescription);
        objectRiseValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectRiseValue);
        objectSetValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectSetValue);
        objectTransitValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectTransitValue);
        objectMagnitudeValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectMagnitudeValue);
        objectDistanceValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectDistanceValue);
        objectSizeValue = (TextView)mainView.findViewById(R.id.objectInfoDescription_objectSizeValue);
        descriptionWebView = (WebView)mainView.findViewById(R.id.objectInfoDescription_descriptionWebView);
        descriptionHeaderView = mainView.findViewById(R.id.objectInfoDescription_descriptionHeader);
        audioTourBtn = (Button)mainView.findViewById(R.id.objectInfoDescription_audioBtn);
        pronounceBtn = (Button)mainView.findViewById(R.id.objectInfoDescription_pronounceBtn);
        backgroundImage = (SSImageView)mainView.findViewById(R.id.objectInfoDescription_backgroundImage);


        // The summary is made tappable in single-column layouts, or in two-column layouts whose
        // ObjectInfoFragment delegate has tips. Otherwise it is not clickable, and its disclosure
        // indicator is hidden if the layout has one.
        if (!ObjectInfoFragment.twoColumn() || (delegate instanceof ObjectInfoFragment && ((ObjectInfoFragment)delegate).hasTips())) {
            summaryView.setOnClickListener(this);
        }
        else {
            View disclosureBtn = mainView.findViewById(R.id.objectInfoDescription_summaryDisclosure);
            if (disclosureBtn != null) {
                disclosureBtn.setVisibility(View.GONE);
            }
        }

        audioTourBtn.setOnClickListener(this);
        pronounceBtn.setOnClickListener(this);

        // Both buttons start invisible but keep their space; loadObjectInfo and loadPhonetics show
        // them only when audio exists for the object.
        audioTourBtn.setVisibility(View.INVISIBLE);
        pronounceBtn.setVisibility(View.INVISIBLE);


        // JavaScript and file access are enabled so the localized description page and its local
        // files can load; the minimum font size keeps the text readable.
        descriptionWebView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()));
        descriptionWebView.setBackgroundColor(Color.BLACK);
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        descriptionWebView.getSettings().setAllowFileAccess(true);
        descriptionWebView.getSettings().setMinimumFontSize(16);

        // Falls back to the currently selected object when the caller did not supply one.
        if (skyObjectID == null)
            skyObjectID = SkyChart.getSelectedObjectID();

        Bitmap bitmap = Utility.findObjectInfoImageFor(skyObjectID, true);
        if (bitmap != null)
            backgroundImage.setImageBitmap(bitmap);

        loadObjectInfo();
        return mainView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        // Loads only the first time, so coming back to the page does not reload the description.
        if (descriptionWebView.getUrl() == null) {
            descriptionWebView.loadUrl(Utility.localizedUrl(descriptionURL));
        }

        // Resyncs the tour icon on resume, because playback may have stopped or paused while the
        // page was away.
        SkySafariAudio.getInstance().getSoundFilesForSelectedObject();
        if (SkySafariAudio.getInstance().hasAudioTourForCurrentObject()) {
            setAudioTourBtnPlaying(SkySafariAudio.getInstance().isAudioTourPlaying());
            setPronounceBtnPlaying(false);
        }
        super.onResume();
    }

    public void playAudioTour() {
        handleAudioBtns(audioTourBtn);
    }

    private void setPronounceBtnPlaying(boolean playing) {
        pronounceBtn.setEnabled(!playing);
    }

    private void setAudioTourBtnPlaying(boolean playing) {
        // Shows the mute icon while the tour plays and the sound icon otherwise.
        if (playing)
            audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_sound_mute, 0, 0, 0);
        else
            audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_sound, 0, 0, 0);
    }

    // ObjectInfoUpdate Listener
    @Override
    public void updateObjectInfo(int numPairs, SkyObjectInfoString[] infoPairs) {
        // A header height above zero means layout has happened; the image lookup is attempted once
        // from then on.
        if (objectImageLoadAttempted == false && descriptionHeaderView.getHeight() > 0) {
            objectImageLoadAttempted = true;
            Utility.findObjectInfoImageFor(skyObjectID, true);
        }

        HashMap<String,String>vals = new HashMap<String,String>();
        // A null array leaves the summary values as they were.
        if (infoPairs == null)
            return;
        // Builds a label-to-value map from the first numPairs entries, skipping null pairs; for a
        // repeated label the later value wins.
        for (int i = 0; i < numPairs; ++i) {
            SkyObjectInfoString pair = infoPairs[i];
            if (pair != null)
                vals.put(pair.label, pair.value);
        }
        // Looks up localized labels so matching works in any language; a missing label passes null
        // to setText, which blanks that field.
        objectRiseValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Rises")));
        objectSetValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Sets")));
        objectTransitValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Transits")));
        objectMagnitudeValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Visual Magnitude")));
        objectDistanceValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Distance")));
        objectSizeValue.setText(vals.get(SkySafariApp.getLocalizedStringCpp("Apparent Size")));
    }
}
