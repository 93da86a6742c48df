/*
 * Plays two kinds of audio: one MediaPlayer for an object's spoken tour or name pronunciation, and
 * a SoundPool for short interface sounds. getSoundFilesForObject finds file paths from an object's
 * names. The play methods stop whatever is playing, start the file and duck the ambient sound.
 * onCompletion clears the playing flags, releases the player and undoes the ducking, whether
 * playback ended by itself or through stopAnyAudio. A shared instance comes from getInstance, and
 * onCreateInstance releases the previous SoundPool before replacing it.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.File;
import java.io.IOException;

class SkySafariAudio implements MediaPlayer.OnCompletionListener, Constants {
    private final String TAG = "SkySafariAudio";

    /**
     * The single player for tours and pronunciations; null before the first play and after
     * onCompletion releases it.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean objectAudioTourPlaying = false;
    /**
     * True from pauseAudioTour until resume, or until playSoundFile replaces the player.
     */
    private boolean objectAudioTourPaused = false;
    private boolean objectPronunciationPlaying = false;
    private String objectAudioTourFilePath = null;
    private String objectPronunciationFilePath = null;
    /**
     * One-shot callback: onCompletion calls it once and then clears it.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;
    /**
     * Object whose tour path was last found; compared in isCurrentAudioForObject.
     */
    private SkyObjectID skyObjectIDForAudio;

    private SoundPool soundPool;
    /**
     * Raw resource ID to SoundPool sample ID; a missing key reads as 0, which playInterfaceSound
     * treats as not yet loaded.
     */
    private SparseIntArray soundPoolMap;
    /**
     * Sample IDs still loading, each with the volume and loop its first request asked for.
     */
    private SparseArray<LoadCompleteListener> pendingLoads = new SparseArray<>();

    static private SkySafariAudio currentInstance;
    static public SkySafariAudio getInstance() {
        // Creates the instance lazily with the application as context when none exists.
        if(currentInstance == null) {
            onCreateInstance(SkySafariApp.getInstance());
        }
        return currentInstance;
    }
    static public void onCreateInstance(Context context) {
        destroyInstance();
        currentInstance = new SkySafariAudio(context);
    }
    static public void destroyInstance() {
        if (currentInstance != null) {
            currentInstance.onDestroy();
        }
        currentInstance = null;
    }
    void onDestroy() {
        // The listener is removed before release so a pending load's callback no longer reaches
        // this instance.
        soundPool.setOnLoadCompleteListener(null);
        soundPool.release();
    }

    public SkySafariAudio(Context context) {
        int streamType = 3; // 3 = AudioManager.STREAM_MUSIC;
        // Up to 12 simultaneous streams; the last argument is the sample-rate converter quality,
        // where 0 is the default.
        soundPool = new SoundPool(12, streamType, 0);
        soundPoolMap = new SparseIntArray(12);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is cleared after its call so it fires once; the player is released only if
        // mp is the current one.
        if (this.completionListener != null) {
            this.completionListener.onCompletion(mp);
            this.completionListener = null;
        }
        this.objectAudioTourPlaying = false;
        this.objectPronunciationPlaying = false;
        if (this.mediaPlayer != null && this.mediaPlayer == mp) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        AmbientSoundMgr.duck(false);
    }

    private void clearValuesForAudio() {
        objectAudioTourFilePath = null;
        objectPronunciationFilePath = null;
        SkyObjectID.setNullSkyObjectID(skyObjectIDForAudio);
    }

    /**
     * Returns false without playing for a null path or while the player is busy, so callers stop
     * first. An idle previous player, including a paused tour, is released and the paused flag
     * cleared. On an IOException the new player is released and false is returned with no ducking.
     */
    private boolean playSoundFile(String filePath) {
        if (filePath == null) return false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) return false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            objectAudioTourPaused = false;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        try {
            AssetFileDescriptor assetFileDescriptor = Utility.getAssetFileDescriptor(filePath);
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                // Closing the descriptor right after setDataSource is fine because the player
                // keeps its own reference to the data.
                assetFileDescriptor.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            AmbientSoundMgr.duck(true);
            return true;
        }
        catch(IOException ex) {
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
    }

    void getSoundFilesForSelectedObject() {
        SkyObject skyObject = SkyChart.getSelectedObject();
        getSoundFilesForObject(skyObject);
    }

    void getSoundFilesForObject(SkyObject skyObject) {
        objectAudioTourFilePath = null;
        objectPronunciationFilePath = null;
        // Tours are also offered to SKY_PORTAL, while pronunciations go only to the other four
        // editions; any other edition returns with both paths null.
        boolean canHaveAudioTour = SkySafariApp.SKY_PORTAL || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE;
        boolean canHavePronunciation = SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE;
        if (!canHaveAudioTour && !canHavePronunciation) return;
        if (skyObject == null) return;
        // Up to 16 names are checked in order; for each kind the first name with a file wins, and
        // the loop ends once both are found. If the first name has only a pronunciation and the
        // second has a tour, the pronunciation comes from the first and the tour from the second.
        final String[] names = new String[16];
        int count = SkyChart.getSkyObjectNameArray(skyObject.cSkyObjectPtr, names, 16);
        for(int i = 0; i < count; i += 1) {
            if (objectAudioTourFilePath != null && objectPronunciationFilePath != null) break;
            String name = names[i];
            if (objectAudioTourFilePath == null && canHaveAudioTour) {
                String filePath = ObjectInfoFragment.findFilenameForObjectInDirectory(name, 0, "SkyAudio", "", ".mp4");
                if (filePath != null) {
                    objectAudioTourFilePath = "SkyAudio" + File.separator + filePath;
                    // The ID stored is the chart's current selection, which
                    // isCurrentAudioForObject later compares against.
                    skyObjectIDForAudio = SkyChart.getSelectedObjectID();
                }
            }
            if (objectPronunciationFilePath == null && canHavePronunciation) {
                String filePath = ObjectInfoFragment.findFilenameForObjectInDirectory(name, 0, "Pronunciations", "", ".mp3");
                if (filePath != null) {
                    objectPronunciationFilePath = "Pronunciations" + File.separator + filePath;
                }
            }
        }
    }

    boolean isCurrentAudioForObject (SkyObjectID targetObjectID) {
        // False for a null or null-valued ID on either side, so two unset IDs never count as a
        // match.
        if (targetObjectID == null) return false;
        if (SkyObjectID.isNullSkyObjectID(targetObjectID)) return false;
        if (SkyObjectID.isNullSkyObjectID(skyObjectIDForAudio)) return false;
        return SkyObjectID.skyObjectIDsEqual(targetObjectID, skyObjectIDForAudio);
    }

    // Pronunciation
    // Selected object
    boolean hasPronunciationForCurrentObject() {
        return this.objectPronunciationFilePath != null;
    }

    boolean playPronunciationForCurrentObject() {
        stopAnyAudio();
        boolean result = playSoundFile(this.objectPronunciationFilePath);
        if (result) {
            this.objectPronunciationPlaying = true;
            return true;
        }
        return false;
    }

    /**
     * The listener is set after the first stop, so stopping the previous sound can't fire or clear
     * it; the stop inside playPronunciationForCurrentObject then finds nothing playing and leaves
     * the listener in place.
     */
    boolean playPronunciationWithCompletionListener(MediaPlayer.OnCompletionListener completedListener) {
        stopAnyAudio();
        this.completionListener = completedListener;
        return playPronunciationForCurrentObject();
    }

    // Audio Tour
    // Selected object
    boolean hasAudioTourForCurrentObject() {
        return this.objectAudioTourFilePath != null;
    }

    boolean playAudioTour() {
        stopAnyAudio();
        boolean result = playSoundFile(this.objectAudioTourFilePath);
        if (result) {
            this.objectAudioTourPlaying = true;
            return true;
        }
        return false;
    }

    /**
     * Same ordering of stop, listener and play as playPronunciationWithCompletionListener.
     */
    boolean playAudioTourWithCompletionListener(MediaPlayer.OnCompletionListener completedListener) {
        stopAnyAudio();
        this.completionListener = completedListener;
        return playAudioTour();
    }

    /**
     * Sets the pending listener without starting playback; it fires at the next completion or
     * stop.
     */
    void setAudioTourCompletionListener(MediaPlayer.OnCompletionListener completedListener) {
        this.completionListener = completedListener;
    }

    boolean isAudioTourPlaying() {
        // Needs a tour path, the tour flag and a live player; a paused player reports not playing.
        if (!hasAudioTourForCurrentObject()) return false;
        if (!this.objectAudioTourPlaying) return false;
        if (this.mediaPlayer == null) return false;
        return this.mediaPlayer.isPlaying();
    }

    boolean pauseAudioTour() {
        if (!isAudioTourPlaying()) return false;
        mediaPlayer.pause();
        objectAudioTourPaused = true;
        // Ambient sound is unducked while paused and ducked again on resume.
        AmbientSoundMgr.duck(false);
        return true;
    }

    /**
     * MediaPlayer.stop does not fire the completion callback, so onCompletion is called directly
     * to run the listener, reset the flags, release the player and unduck. A paused player isn't
     * playing and is left as it is.
     */
    private void stopAnyAudio() {
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                this.onCompletion(this.mediaPlayer);
            }
        }
    }

    void stopAudio() {
        this.stopAnyAudio();
        this.objectAudioTourPlaying = false;
        this.objectPronunciationPlaying = false;
        this.objectAudioTourPaused = false;
        this.completionListener = null;
        clearValuesForAudio();
        // After clearing, paths are looked up again for the current selection, so the has* checks
        // reflect it.
        getSoundFilesForSelectedObject();
    }

    boolean isAudioTourPaused() {
        if (!objectAudioTourPaused) return false;
        // Needs a live player as well as the flag; playSoundFile clears the flag when it replaces
        // the player.
        if (this.mediaPlayer == null) return false;
        return objectAudioTourPaused;
    }

    boolean resumePlayingAudioTour() {
        if (!isAudioTourPaused()) return false;
        mediaPlayer.start();
        objectAudioTourPaused = false;
        AmbientSoundMgr.duck(true);
        return true;
    }

    public void playInterfaceSound(Context context, int resource, float volume, Settings settings) {
        // Plays once (loop 0), and only when the sound effects setting is on.
        playInterfaceSound(context, resource, volume, settings, false, 0);
    }

    public void playInterfaceSound(Context context, int resource, float volume, Settings settings, boolean doIt, int loop) {
        // doIt forces playback regardless of the sound effects setting
        if (!doIt && (resource == 0 || settings == null || !settings.isSoundEffects())) return;
        // The first request for a resource, for example ZOOM_IN_SND, finds 0 here, so it starts
        // the load and returns; once loaded, later requests play the cached sample at once.
        int soundID = soundPoolMap.get(resource);
        if (soundID != 0) {
            // Still loading; the load listener plays it once the load completes.
            if (pendingLoads.indexOfKey(soundID) >= 0) return;
            soundPool.play(soundID, volume, volume, 1, loop, 1f);
        }
        else {
            LoadCompleteListener listener = new LoadCompleteListener().initWithVolumeAndLoop(volume, loop);
            // The pool keeps only the latest listener, but onLoadComplete looks each sample up in
            // pendingLoads, so every sample plays with the volume and loop of its own first
            // request.
            soundPool.setOnLoadCompleteListener(listener);
            soundID = soundPool.load(context, resource, 1);
            soundPoolMap.put(resource, soundID);
            pendingLoads.put(soundID, listener);
        }
    }

    // Interface Sounds
    public static final int SCOPE_CONNECTED_SND     = com.norvelin.skysafari.R.raw.scope_connect;
    /**
     * Raw resource IDs passed as the resource argument; each also keys its cached sample in
     * soundPoolMap.
     */
    public static final int SCOPE_DISCONNECTED_SND  = com.norvelin.skysafari.R.raw.scope_disconnect;
    public static final int SCOPE_GOTO_SND          = com.norvelin.skysafari.R.raw.scope_go_to;
    public static final int SCOPE_ERROR_SND         = com.norvelin.skysafari.R.raw.scope_error;
    public static final int ZOOM_IN_SND             = com.norvelin.skysafari.R.raw.zoom_in;
    public static final int ZOOM_OUT_SND            = com.norvelin.skysafari.R.raw.zoom_out;
    public static final int LOCAL_NOTIFICATION_SND  = com.norvelin.skysafari.R.raw.local_notification;



    public static final int SELECT_OBJECT_SND  = com.norvelin.skysafari.R.raw.select_object;

    public static final int SELECT_OBJECT_SND_1  = com.norvelin.skysafari.R.raw.object_select_mod_1;
    public static final int SELECT_OBJECT_SND_2  = com.norvelin.skysafari.R.raw.object_select_mod_2;
    public static final int SELECT_OBJECT_SND_3  = com.norvelin.skysafari.R.raw.object_select_mod_3;
    public static final int SELECT_OBJECT_SND_4  = com.norvelin.skysafari.R.raw.object_select_mod_4;
    public static final int SELECT_OBJECT_SND_5  = com.norvelin.skysafari.R.raw.object_select_mod_5;
    public static final int SELECT_OBJECT_SND_6  = com.norvelin.skysafari.R.raw.object_select_mod_6;


    class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {

        private float volume;
        private int loop;

        LoadCompleteListener initWithVolumeAndLoop(float volume, int loop) {
            this.volume = volume;
            this.loop = loop;
            return this;
        }
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Falls back to this listener's own values when the sample isn't pending; the entry is
            // removed before playing, so later requests play directly.
            LoadCompleteListener request = pendingLoads.get(sampleId, this);
            pendingLoads.remove(sampleId);
            soundPool.play(sampleId, request.volume, request.volume, 1, request.loop, 1f);
        }
    }

}
