package com.norvelin.skysafari.scparse;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.norvelin.skysafari.SkySafariActivity;

/**
 * Follows the server's ObservingStatusStatistics for OneSky: fetches the record, then keeps it
 * current through a live query subscription until following stops.
 */
public class UserObservingStatusStatistics
{
    /**
     * The highlighted-list name under which the chart shows the OneSky objects.
     */
    public static final String OBSERVING_STATUS_STATS_LIST_NAME = "ObservingStatusStatistics";

    private SCParseUser user;                   // The user this data applies to
    public ObservingStatusStatistics observingStatusStatistics;    // Valid once following has fetched it, null otherwise

    // Non-Persistent data
    ParseLiveQueryClient statisticsLiveQueryClient;
    ParseQuery<ObservingStatusStatistics> statisticsQuery;
    SubscriptionHandling<ObservingStatusStatistics> statisticsLiveQuerySubscription;

    public UserObservingStatusStatistics(SCParseUser user)
    {
        this.user = user;
    }

    public boolean hasObservingStatusStatistics()
    {
        return observingStatusStatistics != null;
    }

    // true from beginFollowingObservingStatusStatistics until stopFollowingObservingStatusStatistics
    public boolean queryingForObservingStatusStatistics()
    {
        return statisticsQuery != null;
    }

    /**
     * The callback gets null once the statistics are fetched. On failure following stops and the
     * callback gets the error.
     */
    public void beginFollowingObservingStatusStatistics(final SaveCallback resultCallback)
    {
        statisticsQuery = ParseQuery.getQuery(ObservingStatusStatistics.class);
        statisticsQuery.orderByAscending("createdAt");
        statisticsLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        statisticsLiveQuerySubscription = statisticsLiveQueryClient.subscribe(statisticsQuery);
        SubscriptionHandling.HandleEventCallback<ObservingStatusStatistics> updateCallback = new SubscriptionHandling.HandleEventCallback<ObservingStatusStatistics>() {
            @Override
            public void onEvent(ParseQuery<ObservingStatusStatistics> query, ObservingStatusStatistics statistics) {
                // Events that arrive after following stopped are dropped.
                if (query != statisticsQuery)
                    return;
                observingStatusStatistics = statistics;
                if (SkySafariActivity.currentInstance != null)
                    SkySafariActivity.currentInstance.updateUIForObservingStatusStatistics();
            }
        };
        statisticsLiveQuerySubscription.handleEvent(SubscriptionHandling.Event.CREATE, updateCallback);
        statisticsLiveQuerySubscription.handleEvent(SubscriptionHandling.Event.UPDATE, updateCallback);

        final ParseQuery<ObservingStatusStatistics> query = statisticsQuery;
        statisticsQuery.getFirstInBackground(new GetCallback<ObservingStatusStatistics>() {
            @Override
            public void done(ObservingStatusStatistics object, ParseException e) {
                if (query != statisticsQuery)
                    return;
                if (e == null)
                {
                    observingStatusStatistics = object;
                    if (resultCallback != null)
                        resultCallback.done(null);
                }
                else
                {
                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "fetching ObservingStatusStatistics", e);
                    stopFollowingObservingStatusStatistics(null);
                    if (resultCallback != null)
                        resultCallback.done(e);
                }
            }
        });
    }

    /**
     * Drops the subscription and the statistics. Nothing is sent to the server, and the callback
     * always gets success.
     */
    public void stopFollowingObservingStatusStatistics(final SaveCallback resultCallback)
    {
        if (statisticsLiveQueryClient != null && statisticsQuery != null)
            statisticsLiveQueryClient.unsubscribe(statisticsQuery);

        statisticsLiveQuerySubscription = null;
        statisticsQuery = null;
        statisticsLiveQueryClient = null;
        observingStatusStatistics = null;

        if (resultCallback != null)
            resultCallback.done(null);
    }
}
