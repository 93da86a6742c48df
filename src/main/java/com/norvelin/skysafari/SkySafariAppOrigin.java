/*
 * Message hub between the Origin connection in the native engine and the app's Origin screens.
 * The engine hands each message the Origin sends over its websocket to originMessageReceived,
 * which splits the header with OriginApi (type, module, command, error code and text) and passes
 * it to onOriginMessage. That dispatches on the main thread to the listeners registered for the
 * message's command id or module id, as a notification or as a response; module id -1 registers
 * for every module. Downloaded Origin images are passed on to the file-downloaded listeners. The
 * URL helpers build addresses on the connected Origin's HTTP server from the address of the open
 * connection, and the version members keep the scope's model and version and the update server's
 * version list in the default SharedPreferences.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.OriginApiBase;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkySafariAppOrigin implements Origin.OnMessageListener {

    private static final String TAG = "SkySafariAppOrigin";

    private static final ExecutorService versionQueryExecutor = Executors.newSingleThreadExecutor();

    /**
     * Preference holding the update server's version list: one object per update channel, each
     * with its "public" flag and "version", plus "updatedAt".
     */
    static final String ORIGIN_LATEST_CORE_VERSION_INFO_KEY = "KeyOriginLatestCoreVersionInfo";

    private static SkySafariAppOrigin instance;

    public static synchronized SkySafariAppOrigin getInstance() {
        if (instance == null) {
            instance = new SkySafariAppOrigin();
        }
        return instance;
    }

    /**
     * Set when the user chose to enter the Origin's location by hand instead of using GPS; the
     * connection's location check then tests the coordinates the scope will get.
     */
    public boolean usingManualLocationForOrigin;

    /**
     * Listeners keyed by command id or module id. All four maps are guarded by this object.
     */
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> commandNotificationListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> commandResponseListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> moduleNotificationListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> moduleResponseListeners = new HashMap<>();
    private final ArrayList<Origin.OnFileDownloadedListener> fileDownloadedListeners = new ArrayList<>();

    /**
     * Whether messages from the engine are passed on: set by resumeOriginMessageListening and
     * cleared by pauseOriginMessageListening, which the connection's open and close call.
     */
    private boolean listening;
    /**
     * Whether the hub receives the engine's message callback and websocket open, error and close
     * callbacks; each is turned on by its add...CallbackListener before or after connecting.
     */
    private boolean messageCallbackAdded;
    private boolean websocketOpenedCallbackAdded;
    private boolean websocketErrorCallbackAdded;
    private boolean websocketClosedCallbackAdded;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //region Listener registries

    private void addListener(HashMap<Integer, ArrayList<Origin.OnMessageListener>> map, Origin.OnMessageListener listener, int id) {
        synchronized (this) {
            ArrayList<Origin.OnMessageListener> listeners = map.get(id);
            if (listeners == null) {
                listeners = new ArrayList<>();
                map.put(id, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void removeListener(HashMap<Integer, ArrayList<Origin.OnMessageListener>> map, Origin.OnMessageListener listener, int id) {
        synchronized (this) {
            ArrayList<Origin.OnMessageListener> listeners = map.get(id);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    public void addOriginCommandNotificationListener(Origin.OnMessageListener listener, int commandID) {
        addListener(commandNotificationListeners, listener, commandID);
    }

    public void removeOriginCommandNotificationListener(Origin.OnMessageListener listener, int commandID) {
        removeListener(commandNotificationListeners, listener, commandID);
    }

    public void addOriginCommandResponseListener(Origin.OnMessageListener listener, int commandID) {
        addListener(commandResponseListeners, listener, commandID);
    }

    public void removeOriginCommandResponseListener(Origin.OnMessageListener listener, int commandID) {
        removeListener(commandResponseListeners, listener, commandID);
    }

    public void addOriginModuleNotificationListener(Origin.OnMessageListener listener, int moduleID) {
        addListener(moduleNotificationListeners, listener, moduleID);
    }

    public void removeOriginModuleNotificationListener(Origin.OnMessageListener listener, int moduleID) {
        removeListener(moduleNotificationListeners, listener, moduleID);
    }

    public void addOriginModuleResponseListener(Origin.OnMessageListener listener, int moduleID) {
        addListener(moduleResponseListeners, listener, moduleID);
    }

    public void removeOriginModuleResponseListener(Origin.OnMessageListener listener, int moduleID) {
        removeListener(moduleResponseListeners, listener, moduleID);
    }

    public void addOriginFileDownloadedListener(Origin.OnFileDownloadedListener listener) {
        synchronized (this) {
            if (!fileDownloadedListeners.contains(listener)) {
                fileDownloadedListeners.add(listener);
            }
        }
    }

    public void removeOriginFileDownloadedListener(Origin.OnFileDownloadedListener listener) {
        synchronized (this) {
            fileDownloadedListeners.remove(listener);
        }
    }

    /**
     * Tells every file-downloaded listener about an image from the Origin; the file name is null
     * when the image was only decoded, not saved.
     */
    public void callOriginFileDownloadedListeners(String downloadedFileName, OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        ArrayList<Origin.OnFileDownloadedListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(fileDownloadedListeners);
        }
        for (Origin.OnFileDownloadedListener listener : listeners) {
            listener.onOriginFileDownloaded(downloadedFileName, payload);
        }
    }

    //endregion

    //region Messages from the engine

    public void addOriginMessageCallbackListener() {
        messageCallbackAdded = true;
    }

    public void addOriginOnWebsocketOpenedCallbackListener() {
        websocketOpenedCallbackAdded = true;
    }

    public void addOriginOnWebsocketErrorCallbackListener() {
        websocketErrorCallbackAdded = true;
    }

    public void addOriginOnWebsocketClosedCallbackListener() {
        websocketClosedCallbackAdded = true;
    }

    /**
     * Called by the engine, on its own thread, with each JSON message the Origin sends while the
     * engine listens. The header gives the type (Notification or Response), the source module and
     * the command; the whole message is handed on as the payload.
     */
    public static void originMessageReceived(String messageJSON) {
        SkySafariAppOrigin hub = getInstance();
        if (!hub.messageCallbackAdded) {
            return;
        }
        JSONObject message = OriginApiBase.JSONObjectFromString(messageJSON);
        if (message == null) {
            return;
        }
        String source = message.optString("Source", null);
        int messageType = OriginApi.CommandType.fromStringVal(message.optString("Type", null));
        int moduleID = OriginApi.CommandModule.fromStringVal(source);
        int commandID = OriginApi.Command.fromStringVal(source, message.optString("Command", null));
        int errorCode = message.optInt("ErrorCode", 0);
        String errorMessage = message.optString("ErrorMessage", null);
        hub.onOriginMessage(messageType, moduleID, commandID, errorCode, errorMessage, messageJSON);
    }

    /**
     * Called by the engine when the websocket to the Origin opens, fails or closes.
     */
    public static void originWebsocketOpened() {
        if (getInstance().websocketOpenedCallbackAdded) {
            Log.d(TAG, "Origin websocket opened");
        }
    }

    public static void originWebsocketError(String error) {
        if (getInstance().websocketErrorCallbackAdded) {
            Log.w(TAG, "Origin websocket error: " + error);
            getInstance().updateUIForOriginStateOnMainThread();
        }
    }

    public static void originWebsocketClosed() {
        if (getInstance().websocketClosedCallbackAdded) {
            Log.d(TAG, "Origin websocket closed");
            getInstance().updateUIForOriginStateOnMainThread();
        }
    }

    private void updateUIForOriginStateOnMainThread() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.updateUIForOriginState();
                }
            }
        });
    }

    /**
     * Passes a message on, on the main thread, to every listener registered for its command or
     * its module (or for all modules) under its type; a listener registered several ways hears
     * it once. Messages arriving while listening is paused are dropped.
     */
    @Override
    public void onOriginMessage(final int messageType, final int moduleID, final int commandID, final int errorCode, final String errorMessage, final String messageJSON) {
        if (!listening) {
            return;
        }
        HashMap<Integer, ArrayList<Origin.OnMessageListener>> commandListeners;
        HashMap<Integer, ArrayList<Origin.OnMessageListener>> moduleListeners;
        if (messageType == OriginApi.CommandType.Notification) {
            commandListeners = commandNotificationListeners;
            moduleListeners = moduleNotificationListeners;
        } else if (messageType == OriginApi.CommandType.Response) {
            commandListeners = commandResponseListeners;
            moduleListeners = moduleResponseListeners;
        } else {
            return;
        }
        final LinkedHashSet<Origin.OnMessageListener> listeners = new LinkedHashSet<>();
        synchronized (this) {
            if (commandListeners.get(commandID) != null) {
                listeners.addAll(commandListeners.get(commandID));
            }
            if (moduleListeners.get(moduleID) != null) {
                listeners.addAll(moduleListeners.get(moduleID));
            }
            if (moduleListeners.get(-1) != null) {
                listeners.addAll(moduleListeners.get(-1));
            }
        }
        if (listeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Origin.OnMessageListener listener : listeners) {
                    listener.onOriginMessage(messageType, moduleID, commandID, errorCode, errorMessage, messageJSON);
                }
            }
        });
    }

    @Override
    public void pauseOriginMessageListening() {
        listening = false;
        Origin.listenForMessages(false);
    }

    @Override
    public void resumeOriginMessageListening() {
        listening = true;
        Origin.listenForMessages(true);
    }

    //endregion

    //region Addresses on the connected Origin

    /**
     * The address of the Origin the open connection reached, or null with no connection.
     */
    public String originIPAddressString() {
        if (!Telescope.isTelescopeOpen()) {
            return null;
        }
        String address = Origin.originIPAddressName();
        return (address != null && address.length() > 0) ? address : null;
    }

    /**
     * The URL of a file on the connected Origin's HTTP server, such as an image's FileLocation or
     * a log download link; null with no connection or no path.
     */
    public Uri originImageURLWithPath(String path) {
        String address = originIPAddressString();
        if (address == null || path == null) {
            return null;
        }
        return Uri.parse("http://" + address + ":" + Origin.ORIGIN_HTTP_PORT + (path.startsWith("/") ? "" : "/") + path);
    }

    /**
     * The websocket URL of the Origin the engine was last pointed at (an address or the
     * simulator), which the telescope connection then opens.
     */
    public String originWebSocketURLString() {
        return Origin.getWebSocketURL();
    }

    //endregion

    //region Versions

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
    }

    /**
     * Keeps the model and version the connected Origin last reported, so the version screen can
     * show them while no Origin is connected.
     */
    public void storeCelestronOriginModelAndVersion() {
        String model = OriginApi.SystemGetModelResponsePayload.getValueFromCache();
        String version = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
        SharedPreferences.Editor editor = preferences().edit();
        if (model != null) {
            editor.putString(ScopeOriginVersionFragment.ORIGIN_MODEL_KEY, model);
        }
        if (version != null) {
            editor.putString(ScopeOriginVersionFragment.ORIGIN_VERSION_KEY, version);
        }
        editor.apply();
    }

    /**
     * Fetches the update server's version list on a worker thread and keeps it when it is valid
     * JSON; a failed fetch keeps the list from before.
     */
    public void queryRemoteCelestronOriginVersion() {
        final File cacheDir = SkySafariApp.getInstance().getCacheDir();
        versionQueryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File versionFile = File.createTempFile("OriginCoreVersions", ".json", cacheDir);
                    try {
                        if (Utility.downloadURL(Origin.ORIGIN_UPDATE_SERVER_URL, versionFile.getAbsolutePath(), 30 * 1000, null)) {
                            String json = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8);
                            new JSONObject(json);
                            preferences().edit().putString(ORIGIN_LATEST_CORE_VERSION_INFO_KEY, json).apply();
                        }
                    } finally {
                        versionFile.delete();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "queryRemoteCelestronOriginVersion: " + e);
                }
            }
        });
    }

    /**
     * The version the update server offers on the update channel the Origin is set to (stable
     * when it has not said), or null when the list or the channel's version is unknown.
     */
    public String remoteVersionOfOriginCoreAvailableForUserChosenChannel() {
        String json = preferences().getString(ORIGIN_LATEST_CORE_VERSION_INFO_KEY, null);
        if (json == null) {
            return null;
        }
        String channel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
        if (channel == null || channel.length() == 0) {
            channel = Origin.ORIGIN_DEFAULT_UPDATE_CHANNEL;
        }
        JSONObject versions = OriginApiBase.JSONObjectFromString(json);
        JSONObject channelInfo = (versions != null) ? versions.optJSONObject(channel) : null;
        return (channelInfo != null) ? channelInfo.optString("version", null) : null;
    }

    /**
     * Whether the connected Origin reported, from its last update check, that a newer core is
     * available online.
     */
    public boolean isNewerVersionOfOriginCoreAvailableForUpdate() {
        return Telescope.isTelescopeOpen() && Boolean.TRUE.equals(OriginApi.SystemHasUpdateAvailableResponsePayload.getIsAvailableOnlineFromCache());
    }

    /**
     * As above; with askOrigin the Origin is also told to check its update channel online again,
     * and its answer refreshes the cached state for the next call.
     */
    public boolean isNewerVersionOfOriginCoreAvailableForUpdate(boolean askOrigin) {
        if (askOrigin && Telescope.isTelescopeOpen()) {
            OriginApi.send_SystemHasUpdateAvailable(true, true);
        }
        return isNewerVersionOfOriginCoreAvailableForUpdate();
    }

    //endregion
}
