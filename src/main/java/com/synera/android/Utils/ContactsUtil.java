/*
 * Adds the shop's WhatsApp numbers to the device's contacts, one contact per number, all shown
 * under the app's name. For each number, three insert operations are queued in one list: a raw
 * contact with no account, a name row and a mobile-number row. The two data rows point back to
 * their raw contact by its position in the list. All operations then go to the contacts provider
 * in one applyBatch call.
 */
package com.synera.android.Utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.synera.android.R;
import com.synera.android.models.productDetail.WhatsappContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the shop's WhatsApp numbers into the device's contacts, so that a chat with the shop can
 * be picked in WhatsApp.
 */
public class ContactsUtil {

    /**
     * One raw contact per number, named after the app, in a single batch: either all are written
     * or the batch throws.
     */
    public static void addSyneraContacts(Context context, List<WhatsappContact> contacts) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String name = context.getString(R.string.app_name);
        for (WhatsappContact contact : contacts) {
            // This is the position the raw contact takes, read before it is added. For the second
            // number it is 3, because the first number used operations 0 to 2.
            int rawContactIndex = operations.size();
            // With a null account type and name, the contact is stored locally rather than under a
            // synced account.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // When the batch runs, the back reference fills RAW_CONTACT_ID with the id made by the
            // insert at rawContactIndex.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getMobileNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // An empty contact list gives an empty batch, so nothing is inserted.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }
}
