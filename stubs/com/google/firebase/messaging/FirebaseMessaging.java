// Stands in for Firebase's FirebaseMessaging: keeps the subscribed topics and delivers topic messages.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * No name check here, unlike Firebase, which rejects invalid topic names.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public static Set<String> getTopics() {
        return instance.topics;
    }

    /** Sends a message to a topic; the given service receives it only if the app subscribed to that topic. */
    public static boolean deliver(FirebaseMessagingService service, String topic, String body, Map<String, String> data) {
        if (!instance.topics.contains(topic)) {
            return false;
        }
        service.onMessageReceived(new RemoteMessage("/topics/" + topic, body, data));
        return true;
    }
}
