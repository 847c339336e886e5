// Stand-in for the Answers CustomEvent (not served): a named event with its attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        if (eventName == null) throw new NullPointerException("eventName must not be null");
        name = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        if (key == null) throw new NullPointerException("key must not be null");
        // Unlike Answers, this stub limits neither attribute count nor value length.
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + attributes;
    }
}
