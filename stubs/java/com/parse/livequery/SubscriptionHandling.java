package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Stand-in for com.parse.livequery.SubscriptionHandling of the Parse LiveQuery Android client
 * (com.parse:parse-livequery-android, not served): one subscription of a ParseLiveQueryClient,
 * holding the callbacks for each kind of event the server sends for its query.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    final ParseQuery<T> query;
    final String className;
    final int requestId;
    private final EnumMap<Event, List<HandleEventCallback<T>>> callbacks = new EnumMap<>(Event.class);

    SubscriptionHandling(ParseQuery<T> query, String className, int requestId) {
        this.query = query;
        this.className = className;
        this.requestId = requestId;
    }

    /**
     * Only per-event callbacks can be registered in this stub, unlike the library's
     * SubscriptionHandling, which also offers handleEvents, handleError, handleSubscribe and
     * handleUnsubscribe.
     */
    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        synchronized (callbacks) {
            List<HandleEventCallback<T>> list = callbacks.get(event);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(event, list);
            }
            list.add(callback);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    void didReceive(Event event, ParseObject object) {
        List<HandleEventCallback<T>> list;
        synchronized (callbacks) {
            list = callbacks.get(event) == null ? null : new ArrayList<>(callbacks.get(event));
        }
        if (list == null) {
            return;
        }
        for (HandleEventCallback<T> callback : list) {
            callback.onEvent(query, (T) object);
        }
    }
}
