/*
 * Stand-in for the push service's topic subscriptions (Google Play services, not served): it keeps
 * the topics subscribed to.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GcmPubSub {

    private static final GcmPubSub instance = new GcmPubSub();

    public final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("invalid topic or token: " + topic);
        }
        topics.add(topic);
    }
}
