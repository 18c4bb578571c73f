// Stand-in for Parse LiveQuery (com.parse:parse-livequery-android, not served by Maven Central). No live-query server
// is reachable from this build, so the client keeps its subscriptions but no server ever sends it an event.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ParseLiveQueryClient {
    private final List<SubscriptionHandling<?>> subscriptions = new ArrayList<>();
    private final List<ParseQuery<?>> queries = new ArrayList<>();

    private ParseLiveQueryClient() {
    }

    public static class Factory {
        private static ParseLiveQueryClient client;

        public static synchronized ParseLiveQueryClient getClient() {
            if (client == null) client = new ParseLiveQueryClient();
            return client;
        }
    }

    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
        subscriptions.add(handling);
        queries.add(query);
        return handling;
    }

    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        for (int i = queries.size() - 1; i >= 0; i--) {
            if (queries.get(i) == query) {
                queries.remove(i);
                subscriptions.remove(i);
            }
        }
    }
}
