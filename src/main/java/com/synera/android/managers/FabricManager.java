/*
 * Sends events to Fabric Answers as custom events, with their string properties as custom
 * attributes, but only for a short whitelist of names. The name is trimmed before matching. Blank
 * or unlisted events are dropped without logging.
 */
package com.synera.android.managers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FabricManager {
    private static final String TAG = FabricManager.class.getSimpleName();

    private static boolean isFabricAnswersEvent(String event){
        return event.equalsIgnoreCase("Return Products") || event.equalsIgnoreCase("Save Return Tracking") || event.equalsIgnoreCase("Bank Details Load") || event.equalsIgnoreCase("Return Clicked") || event.equalsIgnoreCase("Return Products Clicked") || event.equalsIgnoreCase("Clevertap Gcm Registraion");
    }

    public static void tagFabricAnswersEvent(String event, HashMap<String, String> propertyMap){
        // Because of the trim, " Return Clicked " matches and is sent as "Return Clicked". A null
        // event throws here.
        event = event.trim();
        if(!event.isEmpty()) {
            if(isFabricAnswersEvent(event)){
                Answers answers = Answers.getInstance();
                CustomEvent customEvent = new CustomEvent(event);
                // An exception while adding attributes is reported but does not stop the event,
                // which is still logged with the attributes added before the failure.
                try {
                    Set<Map.Entry<String, String>> propertySet = propertyMap.entrySet();
                    for (Map.Entry<String, String> entry : propertySet) {
                        Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() : event : " + event);
                        customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    CrashReportManager.logException(TAG + " : tagFabricAnswersEvent() : Some exception in putting Custom Attrributes in Crashlytics\n" + e.toString());
                }
                Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() : event : " + event + ", properties : " + propertyMap.toString());
                answers.logCustom(customEvent);
            }
        }
    }
}
