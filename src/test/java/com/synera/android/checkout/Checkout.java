package com.synera.android.checkout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.andexert.library.RippleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synera.android.testing.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the checkout and payment tests share: a cart and addresses the server holds, taps, dialogs. */
public final class Checkout {

    private Checkout() {
    }

    /** Gives the user a cart of (design id, quantity) pairs, line ids from 1. */
    public static void seedCart(String uid, int... designQuantities) {
        JsonArray lines = new JsonArray();
        for (int i = 0; i < designQuantities.length; i += 2) {
            JsonObject line = new JsonObject();
            line.addProperty("id", i / 2 + 1);
            line.addProperty("design_id", designQuantities[i]);
            line.add("variant_id", null);
            line.addProperty("quantity", designQuantities[i + 1]);
            line.add("line_item_addons", new JsonArray());
            lines.add(line);
        }
        JsonObject cart = new JsonObject();
        cart.add("line_items", lines);
        cart.add("coupon", null);
        TestSupport.server().store("carts").getAsJsonObject().add(uid, cart);
    }

    /** The user's cart as the server holds it, or null. */
    public static JsonObject cart(String uid) {
        return (JsonObject) TestSupport.server().store("carts").getAsJsonObject().get(uid);
    }

    /** The user's addresses kept on the device, as the product screen stores them from the server. */
    public static void keepAddresses(String uid) {
        JsonObject addresses = new JsonObject();
        addresses.add("addresses", TestSupport.server().store("addresses").getAsJsonObject().get(uid));
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", Context.MODE_PRIVATE).edit()
                .putString("addresses", addresses.toString()).commit();
    }

    /** Picks an entry of the list dialog on screen. */
    public static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.advance(Duration.ofMillis(100));
    }
}
