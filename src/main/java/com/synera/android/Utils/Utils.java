package com.synera.android.Utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.synera.android.R;
import com.synera.android.Synera;
import com.synera.android.managers.EventManager;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.json.JSONObject;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Small helpers shared by the screens: snackbars and the keyboard, currency symbols, dates,
 * navigation to home and web pages, the notification badge and the device's accounts.
 */
public class Utils {
    /** Sent (locally) whenever the count of unseen notifications changes; extra "count". */
    public static final String ACTION_NOTIFICATION_COUNT = "notification_count_changed";
    private static final String SUPPORT_EMAIL = "support@synera.com";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showSnackbar(String message, Activity activity) {
        showSnackBar(message, activity, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackBar(String message, Activity activity, int duration) {
        if (activity == null) return;
        Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
    }

    public static Toast makeCustomToast(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideSoftKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Image and page links from the server may come without a scheme ("//host/x" or "host/x"). */
    public static String addHttpSchemeIfMissing(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return "https://" + url;
    }

    /**
     * The symbol from its hexadecimal code point ("20B9" is the rupee sign); without a readable
     * one, the string symbol unless it is empty, then the plain symbol.
     */
    public static String getCurrencySymbol(String hexSymbol, String stringSymbol, String symbol) {
        try {
            return String.valueOf(Character.toChars((char) Integer.parseInt(hexSymbol, 16)));
        } catch (Exception e) {
            return TextUtils.isEmpty(stringSymbol) ? symbol : stringSymbol;
        }
    }

    /** Remote config keys are kept apart per build: a staging build reads "staging_" + key. */
    public static String getFirebaseRemoteConfigKey(String key) {
        return Synera.getAppContext().getPackageName().endsWith(".staging") ? "staging_" + key : key;
    }

    /** The designer build shows one designer's shop. */
    public static boolean isDesignerApp(Context context) {
        return context.getPackageName().contains(".designer");
    }

    /** The main build, not one of its sub-apps (gifts, designer, ...). */
    public static boolean isMainApp(Context context) {
        return context.getPackageName().equals("com.synera.android");
    }

    public static void startTabbedHomeActivityWithTarget(Activity activity, String target) {
        Intent intent = new Intent(activity, TabbedHomeActivity.class);
        intent.putExtra("target", target);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** Opens an in-app page; the bundle carries the page ("url" or "webLink"). */
    public static void openWebView(Activity activity, Bundle bundle, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /** The account the payment gateways keep stored cards under: the user's email. */
    public static String getAccountableId() {
        String email = EventManager.getEmailIdValue();
        return TextUtils.isEmpty(email) ? null : email;
    }

    /** The colour with its alpha scaled by factor (0 transparent, 1 unchanged). */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static double round(double value, int places) {
        return Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
    }

    /** The value under key in a JSON error body, or the body itself when it has none. */
    public static String trimVolleyErrorMessage(String body, String key) {
        try {
            return new JSONObject(body).getString(key);
        } catch (Exception e) {
            return body;
        }
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new Date(milliSeconds));
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) Synera.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Tells the open screens (the home badge) the new count of unseen notifications. */
    public static void applyNotificationCount(Boolean countChanged, Integer count) {
        if (countChanged) {
            Intent intent = new Intent(ACTION_NOTIFICATION_COUNT);
            intent.putExtra("count", count);
            LocalBroadcastManager.getInstance(Synera.getAppContext()).sendBroadcast(intent);
        }
    }

    public static void setClipboard(Context context, String text) {
        copyToClipboard(context, text, text);
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /** Opens the app's store page, or its web page when no store app is there. */
    public static void rateTheApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void contactSupport(Activity activity) {
        sendFeedback(activity, "Support");
    }

    public static void sendFeedback(Activity activity, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(Intent.createChooser(intent, "Send email"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static ConnectionQuality getConnectionBandwidth() {
        return ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
    }

    /** The device email saved by saveDeviceEmails, or "" before that. */
    public static String getEmailFromDevice() {
        return new SharedPreferencesManager(Synera.getAppContext()).getDeviceEmail();
    }

    /** Saves the first email account of the device (needs the accounts permission). */
    public static void saveDeviceEmails() {
        Set<String> emails = getDeviceEmails();
        if (!emails.isEmpty()) {
            new SharedPreferencesManager(Synera.getAppContext()).setDeviceEmail(emails.iterator().next());
        }
    }

    private static Set<String> getDeviceEmails() {
        Set<String> emails = new HashSet<>();
        try {
            for (Account account : AccountManager.get(Synera.getAppContext()).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // Without the accounts permission there is nothing to read.
        }
        return emails;
    }

    /** Shares the app's store link with an invitation to join and earn (Share and Earn). */
    public static void shareAppUs(Activity activity) {
        shareText(activity, activity.getString(R.string.share_and_earn_text, getStoreLink(activity)));
    }

    /**
     * Shares a Branch link to the app. The link is made by Branch; when it cannot make one (no
     * session or network), the store link is shared instead.
     */
    public static void shareAppByBranch(final Activity activity) {
        new BranchUniversalObject()
                .setCanonicalIdentifier("app")
                .setTitle(activity.getString(R.string.app_name))
                .generateShortUrl(activity, new LinkProperties().setChannel("app").setFeature("sharing"),
                        new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                String link = error == null && !TextUtils.isEmpty(url) ? url : getStoreLink(activity);
                                shareText(activity, activity.getString(R.string.share_app_text, link));
                            }
                        });
    }

    private static String getStoreLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    private static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /** Asked for by shareProduct when the product's picture could not be saved for other apps. */
    public static final int SHARE_PERMISSION_REQUEST = 1002;

    /**
     * The picture an ImageView shows, saved as a PNG in the shared Pictures folder (named after the
     * image's address) so other apps can read it; null when it cannot be drawn or saved (no
     * storage permission).
     */
    public static Uri getLocalBitmapUri(ImageView imageView, Uri imageUri) {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            directory.mkdirs();
            File file = new File(directory, "share_" + imageUri.getLastPathSegment() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /** The moment (epoch ms) that lies the given number of days (null: none) plus extraDays ahead. */
    public static Long getDeliveryMillis(Integer days, int extraDays) {
        int totalDays = (days != null ? days : 0) + extraDays;
        return System.currentTimeMillis() + totalDays * 24L * 60 * 60 * 1000;
    }

    /** "2d 03h 04m 05s", or "03h 04m 05s" under a day. */
    public static String getTimeRemaining(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02dh %02dm %02ds", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * Shares a product's picture (imageUri) with its title and link through the apps listed in the
     * bottom sheet. Without a picture saved for other apps the storage permission is asked for
     * (SHARE_PERMISSION_REQUEST); the activity then shares again or shares only the link.
     */
    public static void shareProduct(Activity activity, File imageFile, String title, String shareUrl, String imageUrl,
                                    BottomSheetDialog bottomSheet, Uri imageUri) {
        if (imageUri == null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    SHARE_PERMISSION_REQUEST);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareUrl);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        showShareSheet(activity, intent, bottomSheet);
    }

    /** Shares a product's title and link through the apps listed in the bottom sheet. */
    public static void shareProductWithoutImage(Activity activity, String title, String shareUrl, BottomSheetDialog bottomSheet) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + shareUrl);
        showShareSheet(activity, intent, bottomSheet);
    }

    /** Lists the apps that take the intent in the bottom sheet; a tap sends it to that app. */
    private static void showShareSheet(final Activity activity, final Intent intent, final BottomSheetDialog bottomSheet) {
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        if (apps.isEmpty()) {
            Toast.makeText(activity, "No app to share with", Toast.LENGTH_SHORT).show();
            return;
        }
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityInfo app = apps.get(position).activityInfo;
                intent.setComponent(new ComponentName(app.packageName, app.name));
                bottomSheet.dismiss();
                activity.startActivity(intent);
            }
        });
        bottomSheet.setContentView(listView);
        bottomSheet.show();
    }
}
