/*
 * Checks the phone-contacts screen. DeviceContacts is registered as the contacts provider, so the
 * screen reads two fixed entries: one whose number belongs to a registered user and one that does
 * not. The test reaches the screen from AddFriendActivity and waits for both rows. It taps add on
 * the registered contact and checks the request with the server. It then taps invite on the other
 * and shares through WeChat with the user's invite code.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.addFriend.v.AddFriendActivity;
import com.lorsalia.sp.pages.contactList.ContactsTest;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone contacts: the device's two numbers, one registered (add), one not (invite). */
public class PhoneContactTest extends ContactsTest {

    /** The device's contacts (what ContactsContract answers on a phone). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever the uri, projection, selection or
            // order. The columns are display name, number and contact id.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
            // Written with spaces, while the registered user 吴九 has 13500000005. The first row is
            // expected to show both names and 添加.
            cursor.addRow(new Object[]{"吴老师", "135 0000 0005", 1});
            // No user is created with this number, so this row is expected to show 邀请.
            cursor.addRow(new Object[]{"郑十", "13400000006", 2});
            return cursor;
        }

        /**
         * The write and type methods answer null or 0, so the provider only serves reads.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void registeredNumberAddsOtherInvites() throws Exception {
        State.User me = user("我", "13800000010");
        final State.User wu = user("吴九", "13500000005");
        login(me, true);
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        AddFriendActivity add = open(AddFriendActivity.class, null);
        add.findViewById(R.id.tv_phone_contact).performClick();
        PhoneContactActivity contacts = started(PhoneContactActivity.class);
        final RecyclerView rows = contacts.findViewById(R.id.rl);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                // The test waits for 添加 as well as the row count, because the registered state can
                // show after the rows first appear.
                return rows.getAdapter().getItemCount() == 2 && texts(row(rows, 0)).contains("添加");
            }
        }, 5000));
        List<String> first = texts(row(rows, 0));
        assertTrue(first.toString(), first.contains("吴老师") && first.contains("吴九"));
        assertTrue(texts(row(rows, 1)).toString(), texts(row(rows, 1)).contains("郑十") && texts(row(rows, 1)).contains("邀请"));

        row(rows, 0).findViewById(R.id.tv_accept).performClick();
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "已发送好友申请".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        }, 10000));
        // Repeats the add request the tap should have made and expects code 20021 back.
        assertEquals(20021, call(me, "POST", "rosters", "{\"parallelId\":\"" + wu.id + "\",\"source\":2}"));

        row(rows, 1).findViewById(R.id.tv_accept).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Set before the share tap, because the share link is formatted from the current user's QR
        // code.
        Cache.userData.setQrCode("qr10"); // the login's invite code
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        // The recorded share is the platform name followed by the download URL filled with the
        // code.
        assertEquals("WEIXIN " + String.format(h5Url.APK_DOWNLOAD_URL, "qr10"), ShareAction.getLastShare());
    }
}
