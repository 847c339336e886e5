// Stand-in for the Fabric SDK (not served): holds the kits it is started with, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static volatile Fabric sSingleton;

    private final List<Object> mKits;

    Fabric(Object[] kits) {
        mKits = Arrays.asList(kits);
    }

    /** The first call starts Fabric; later calls return the running instance. */
    public static synchronized Fabric with(Fabric fabric) {
        if (sSingleton == null) sSingleton = fabric;
        return sSingleton;
    }

    /** The started kit of the given type, or null before Fabric.with. */
    public static <T> T getKit(Class<T> type) {
        Fabric fabric = sSingleton;
        if (fabric == null) return null;
        for (Object kit : fabric.mKits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }

    public static class Builder {
        private Object[] mKits = new Object[0];

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            mKits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(mKits);
        }
    }
}
