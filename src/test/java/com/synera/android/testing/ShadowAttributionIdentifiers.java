package com.synera.android.testing;

import android.content.Context;

import com.facebook.internal.AttributionIdentifiers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Facebook's SDK asks Google Play services for the advertising id by binding to their service and
 * waiting for it forever; a JVM has no Play services, so here, as on a phone without them, there is
 * no id (otherwise every app start leaves a worker thread waiting, and the pool runs dry).
 */
@Implements(AttributionIdentifiers.class)
public class ShadowAttributionIdentifiers {

    @Implementation
    protected static AttributionIdentifiers getAndroidIdViaService(Context context) {
        return null;
    }
}
