package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging (see {@link FirebaseMessagingService}): keeps the topics
 * subscribed to, read back by a run with {@link #getSubscribedTopics()}.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> TOPICS = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic name is kept, with no format check.
        TOPICS.add(topic);
        return Tasks.forResult(null);
    }

    public static Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(TOPICS);
    }
}
