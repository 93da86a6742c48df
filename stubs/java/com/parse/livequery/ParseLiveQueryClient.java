package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.parse.ParseInstallation;
import com.parse.ParseLiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Stand-in for com.parse.livequery.ParseLiveQueryClient of the Parse LiveQuery Android client
 * (com.parse:parse-livequery-android, not served). It speaks the Parse LiveQuery JSON protocol
 * over okhttp3's WebSocket to the server Parse was initialised with: it opens the socket at the
 * first subscription, sends "connect" (application id, client key, session token, installation
 * id), then "subscribe" for each query (class name and where-clause) and "unsubscribe" when the
 * query is dropped, and closes the socket when no subscription is left. The create, enter, update,
 * leave and delete events the server sends are handed to the subscription's callbacks on the main
 * thread, as Parse hands its other callbacks.
 */
public class ParseLiveQueryClient {

    public static class Factory {
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClient();
        }
    }

    private static final String TAG = "ParseLiveQueryClient";
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new HashMap<>();
    private final Map<Integer, JSONObject> subscriptionQueries = new HashMap<>();
    private int nextRequestId = 1;
    private WebSocket webSocket;
    private boolean connected;

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        JSONObject queryJSON;
        try {
            queryJSON = ParseLiveQueryBridge.queryJSON(query);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query, queryJSON.optString("className"), nextRequestId++);
        subscriptions.put(subscription.requestId, subscription);
        subscriptionQueries.put(subscription.requestId, queryJSON);
        if (webSocket == null) {
            Request request = new Request.Builder().url(ParseLiveQueryBridge.serverURL()).build();
            webSocket = httpClient.newWebSocket(request, new Listener());
        } else if (connected) {
            sendSubscribe(subscription.requestId);
        }
        return subscription;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<Map.Entry<Integer, SubscriptionHandling<?>>> it = subscriptions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, SubscriptionHandling<?>> entry = it.next();
            if (entry.getValue().query == query) {
                it.remove();
                subscriptionQueries.remove(entry.getKey());
                if (connected) {
                    send(new JSONObjectBuilder().put("op", "unsubscribe").put("requestId", entry.getKey()).json);
                }
            }
        }
        if (subscriptions.isEmpty() && webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
            connected = false;
        }
    }

    private void sendSubscribe(int requestId) {
        JSONObjectBuilder message = new JSONObjectBuilder()
                .put("op", "subscribe")
                .put("requestId", requestId)
                .put("query", subscriptionQueries.get(requestId));
        String sessionToken = ParseLiveQueryBridge.sessionToken();
        if (sessionToken != null) {
            message.put("sessionToken", sessionToken);
        }
        send(message.json);
    }

    private void send(JSONObject message) {
        if (webSocket != null) {
            webSocket.send(message.toString());
        }
    }

    private synchronized void onConnected(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        connected = true;
        for (Integer requestId : subscriptions.keySet()) {
            sendSubscribe(requestId);
        }
    }

    private synchronized void onEvent(WebSocket socket, SubscriptionHandling.Event event, JSONObject message) {
        if (socket != webSocket) {
            return;
        }
        final SubscriptionHandling<?> subscription = subscriptions.get(message.optInt("requestId"));
        JSONObject objectJSON = message.optJSONObject("object");
        if (subscription == null || objectJSON == null) {
            return;
        }
        final ParseObject object = ParseLiveQueryBridge.decodeObject(objectJSON, subscription.className);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscription.didReceive(event, object);
            }
        });
    }

    private synchronized void onClosed(WebSocket socket) {
        if (socket == webSocket) {
            webSocket = null;
            connected = false;
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            JSONObjectBuilder message = new JSONObjectBuilder()
                    .put("op", "connect")
                    .put("applicationId", ParseLiveQueryBridge.applicationId())
                    .put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
            if (ParseLiveQueryBridge.clientKey() != null) {
                message.put("clientKey", ParseLiveQueryBridge.clientKey());
            }
            String sessionToken = ParseLiveQueryBridge.sessionToken();
            if (sessionToken != null) {
                message.put("sessionToken", sessionToken);
            }
            socket.send(message.json.toString());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String op = message.optString("op");
                if (op.equals("connected")) {
                    onConnected(socket);
                } else if (op.equals("error")) {
                    // Server errors are only logged here, unlike the library's client, which
                    // passes an error carrying a request id to that subscription's handleError
                    // callbacks.
                    Log.w(TAG, "server error " + message.optInt("code") + ": " + message.optString("error"));
                } else if (!op.equals("subscribed") && !op.equals("unsubscribed")) {
                    // The "subscribed" and "unsubscribed" replies are dropped on the branch above,
                    // so no subscribe or unsubscribe callback ever runs, unlike the library, which
                    // calls the subscription's handleSubscribe and handleUnsubscribe callbacks.
                    onEvent(socket, SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US)), message);
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.w(TAG, "unreadable message: " + text, e);
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            ParseLiveQueryClient.this.onClosed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.w(TAG, "connection failed", t);
            ParseLiveQueryClient.this.onClosed(socket);
        }
    }

    private static class JSONObjectBuilder {
        final JSONObject json = new JSONObject();

        JSONObjectBuilder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
