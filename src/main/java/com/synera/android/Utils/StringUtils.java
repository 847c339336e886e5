/*
 * Stateless string helpers for display text, version checks and titles derived from URLs.
 * generateTitle builds on titleize, which in turn uses removeUnderscores and capitalize, so
 * changing those lower helpers also changes generated titles. Some failures while deriving a title
 * are sent to the logger and both crash services.
 */
package com.synera.android.Utils;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.sharedresources.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static String removeUnderscores(String string){
        String result = "";
        // A null input is returned as null and a string with no underscore is returned unchanged;
        // otherwise every underscore becomes a space, so a_b becomes a b.
        if (string != null && string.contains("_")) {
            result += string.replaceAll("_", " ");
        } else {
            result = string;
        }
        return result;
    }

    public static int ordinalIndexOf(String str, String substr, int n) {
        // n is zero-based: for "a.b.c" with "." and n = 1, the first match is at 1 and the next
        // search from 2 finds 3. Searching from pos+1 counts overlapping matches, and -1 comes
        // back when there are fewer than n+1 occurrences.
        int pos = str.indexOf(substr, 0);
        while (n-- > 0 && pos != -1)
            pos = str.indexOf(substr, pos+1);
        return pos;
    }

    public static String capitalize(String string){
        if (string == null || string.isEmpty()) {
            return "";
        }

        // Only the first character is uppercased and the rest is left as it is, so "hello World"
        // becomes "Hello World".
        return string.length() == 1 ? string.toUpperCase() :
                string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public static boolean hasString(ArrayList<String> list, String match){
        boolean hasString = false;
        for(String string: list){
            // Tests whether match contains any list entry, ignoring case, rather than whether they
            // are equal; an empty entry in the list matches every string, and match must not be
            // null.
            if(match.toLowerCase().contains(string.toLowerCase())){
                hasString = true;
                break;
            }
        }
        return hasString;
    }

    public static boolean isStringZero(String string){
        // Parses as a double, so "0.00" and "-0" both count as zero, while a non-numeric string
        // throws NumberFormatException.
        Double result = Double.parseDouble(string.trim());
        if(result == 0){
            return true;
        }else{
            return false;
        }
    }

    public static boolean updateAvailable(String installedApp, String latestApp){
        Boolean updateAvailable = true;
        String[] latest = latestApp.split("\\.");
        String[] version = installedApp.split("\\.");
        // True only when both versions have exactly three dot-separated parts and the installed
        // one is lower, compared part by part: installed 0.57.2 against 0.58.0 stays true at the
        // minor part, while 1.0.0 against 0.9.9 turns false at the major part. A part that is not
        // an integer throws NumberFormatException.
        if(latest.length == version.length && latest.length == 3){
            if(Integer.parseInt(version[0]) >= Integer.parseInt(latest[0])){
                if(Integer.parseInt(version[0]) == Integer.parseInt(latest[0])){
                    if(Integer.parseInt(version[1]) >= Integer.parseInt(latest[1])){
                        if(Integer.parseInt(version[1]) == Integer.parseInt(latest[1])){
                            if(Integer.parseInt(version[2]) >= Integer.parseInt(latest[2])){
                                updateAvailable = false;
                            }
                        }else{
                            updateAvailable = false;
                        }
                    }
                }else{
                    updateAvailable = false;
                }
            }
        }else{
            updateAvailable = false;
        }
        return updateAvailable;
    }

    public static boolean isBlank(String value){
        // True for null, empty or whitespace-only values.
        if(value != null && !value.trim().isEmpty()){
            return false;
        }else{
            return true;
        }
    }

    public static String titleize(String title){
        String titleize = "";

        if (title == null) {
            return titleize;
        } else {
            title = title.trim();
            if (title.isEmpty()) {
                return titleize;
            }
        }

        title = removeUnderscores(title);

        // Splitting on single spaces keeps runs of spaces, because an empty token capitalizes to
        // an empty string and still gets a trailing space; gift_cards for_her becomes Gift Cards
        // For Her.
        String[] split = title.split(" ");
        for(String string: split){
            if(string != null){
                titleize += (capitalize(string) + " ");
            }
        }

        return titleize.trim();
    }

    public static String generateTitle(String url){
        String title = "";

        if (url == null) {
            return title;
        } else {
            url = url.trim();
            if (url.isEmpty()) {
                return title;
            }
        }

        Uri uri = Uri.parse(url);

        try{
            //Get the last segment. If empty it picks up the second last segment.
            List<String> list = uri.getPathSegments();
            if (list != null && !list.isEmpty()) {
                // The last path segment is used when it is non-empty, otherwise the
                // second-to-last.
                if (list.get(list.size() - 1) != null && !list.get(list.size() - 1).equalsIgnoreCase(""))
                {
                    title = list.get(list.size() - 1);
                }
                else if (list.size() > 1 && list.get(list.size() - 2) != null && !list.get(list.size() -2).equalsIgnoreCase("")) {
                    title = list.get(list.size() - 2);
                }
            }

            //Replace title with search term if it is not null
            if (uri.getQueryParameter("q") != null && !uri.getQueryParameter("q").isEmpty()) {
                // A non-empty q query parameter overrides the path, so a search URL is titled by
                // its search term.
                if (uri.getQueryParameter("q") != null && !uri.getQueryParameter("q").equalsIgnoreCase("")) {
                    title = uri.getQueryParameter("q");
                }
            }

            if (title.isEmpty()) {
                // An empty title becomes an exception so that the fallback in the catch block
                // runs; this bare Exception has no message, so it is not reported.
                throw new Exception();
            }
        } catch(Exception e){
            // Only exceptions that carry a message are logged and sent to Crashlytics and Firebase
            // Crash.
            if(e.getMessage() != null) {
                Logger.e("StringUtil", new Throwable("generateTitle Issue\n Url: "+url+"\n"+e.toString()).toString());
                Crashlytics.logException(new Throwable("StringUtil generateTitle Issue\n Url: "+url+"\n"+e.toString()));
                FirebaseCrash.report(new Throwable("StringUtil generateTitle Issue\n Url: "+url+"\n"+e.toString()));
            }

            //If fail then parse with this technique. This also includes the host part in the path.
            title = uri.getHost()+uri.getPath();

            //Start from last slash and pick substring.
            title = title.substring(title.lastIndexOf("/")+1);
        } finally {
            // Runs on both the normal and the fallback path: hyphens and plus signs become spaces
            // before titleize, so a path ending in birthday-gifts gives Birthday Gifts.
            if(!title.isEmpty()) {
                title = titleize(title.replaceAll("[-+]", " "));
            }
        }

        return title;
    }

    public static boolean regexValidation(String string, String format){
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(string);

        // matches() requires the whole string to match the pattern, not just part of it, and the
        // pattern is compiled again on every call.
        return matcher.matches();
    }

}
