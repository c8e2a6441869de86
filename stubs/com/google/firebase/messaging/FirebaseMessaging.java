// Stand-in for Firebase Cloud Messaging's topic calls: no server is here, so it keeps the set of
// subscribed topics on the device.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    public void subscribeToTopic(String topic)
    {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic)
    {
        topics.remove(topic);
    }

    public Set<String> getTopics()
    {
        return topics;
    }
}
