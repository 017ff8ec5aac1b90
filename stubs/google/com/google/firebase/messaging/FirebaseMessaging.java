// Stand-in for Firebase (com.google.firebase), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the topics the app subscribes to; no message ever arrives.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
