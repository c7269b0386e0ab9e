/*
 * Drives the delivery-address screens against the in-process server and checks what was stored
 * through Addresses, not only through the UI. The first test adds an address by walking the area
 * selector four levels deep and edits it. It then makes a second, server-added address the default
 * and deletes the first. Each stage reopens MyGoodsListActivity through list, so the screen
 * reloads current server data. The second test checks the form's own refusals, the area subset
 * endpoint, and the server's validation and ownership rules. The helpers poll with until because
 * saves and loads finish asynchronously.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.server.Addresses;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.SelectGoodActivity;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.EditAddressActivity;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v.MyGoodsListActivity;
import com.lorsalia.sp.utils.UI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses: add with areas picked level by level, edit, set default, delete; and their rules. */
public class AddressTest extends ProfileTest {

    /**
     * Reads the user's addresses straight from server state, so assertions see what was stored;
     * indexes 0 and 1 follow the order this list returns.
     */
    private static List<Addresses.Address> saved(State.User me) {
        return Addresses.of(state()).list(me.id);
    }

    /** Picks the named area in the selector's list once it shows. */
    private static void pick(SelectGoodActivity select, final String name) {
        final RecyclerView list = select.findViewById(R.id.rc);
        // A one-slot array carries the matching row out of the anonymous Condition, which can only
        // capture effectively final locals.
        final View[] found = new View[1];
        // The area name doubles as the failure message, so a level that never appears is named;
        // levels show one after another, hence the wait of up to 10000 for each name.
        assertTrue(name, until(new Condition() {
            @Override
            public boolean holds() {
                // The adapter is rechecked on every pass because it may not be set when polling
                // starts; a null adapter just yields false and the poll retries.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    View row = row(list, i);
                    if (name.equals(text(row, R.id.tv_city))) {
                        found[0] = row;
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
        // The tap goes to ll_root inside the row, the view the selector listens on.
        found[0].findViewById(R.id.ll_root).performClick();
    }

    /** The list screen, once it shows n addresses (the first being the one named). */
    private static RecyclerView list(final int n, final String first) {
        // A fresh list screen is opened on each call, and it waits until exactly n rows exist with
        // row 0 titled first; for example, list(2, ...) keeps waiting while a single stale row is
        // shown.
        final RecyclerView rows = open(MyGoodsListActivity.class, null).findViewById(R.id.recyclerView);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == n && first.equals(text(row(rows, 0), R.id.tv_title));
            }
        }, 5000));
        return rows;
    }

    /**
     * Returns whether the stored count reaches n within 10000, without asserting, so callers wrap
     * it in assertTrue.
     */
    private static boolean count(final State.User me, final int n) {
        return until(new Condition() {
            @Override
            public boolean holds() {
                return saved(me).size() == n;
            }
        }, 10000);
    }

    @Test
    public void addEditSetDefaultAndDelete() throws Exception {
        final State.User me = user("收货", "13833330001");
        signIn(me, false);
        MyGoodsListActivity list = open(MyGoodsListActivity.class, null);
        // A new user has no addresses, so the empty-state view must show before anything is added.
        final View empty = list.findViewById(R.id.tv_not_data);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return empty.getVisibility() == View.VISIBLE;
            }
        }, 5000));

        click(list, R.id.lin_right);
        EditAddressActivity add = started(EditAddressActivity.class);
        type(add, R.id.et_receive_goods_name, "张三");
        type(add, R.id.et_phone_num, "13900001111");
        type(add, R.id.et_details_content, "文三路100号2幢");
        click(add, R.id.region);
        // The region tap starts the selector for a result; its intent is replayed into a real
        // SelectGoodActivity, and returnResult hands the picks back to the form.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        SelectGoodActivity select = open(SelectGoodActivity.class, request.intent);
        pick(select, "浙江省");
        pick(select, "杭州市");
        pick(select, "西湖区");
        pick(select, "西溪街道");
        returnResult(add, select, request.intent);
        // The four picked levels come back joined by tabs.
        assertEquals("浙江省\t杭州市\t西湖区\t西溪街道", text(add.getWindow().getDecorView(), R.id.tv_region_content));
        click(add, R.id.lin_right);
        assertTrue(count(me, 1));
        Addresses.Address first = saved(me).get(0);
        assertEquals("330106002", first.addressId);
        // The user's first address is stored as default although the default switch was never
        // touched.
        assertTrue(first.isDefault);

        View row = row(list(1, "张三"), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_default_symbol).getVisibility());
        // The list shows the region levels and the street detail in one tab-separated line.
        assertEquals("浙江省\t杭州市\t西湖区\t西溪街道\t文三路100号2幢", text(row, R.id.tv_details));
        row.findViewById(R.id.tv_edit).performClick();
        EditAddressActivity edit = started(EditAddressActivity.class);
        type(edit, R.id.et_receive_goods_name, "张三丰");
        click(edit, R.id.lin_right);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "张三丰".equals(saved(me).get(0).name);
            }
        }, 10000));
        // Changing only the name keeps the region id unchanged.
        assertEquals("330106002", saved(me).get(0).addressId);

        // a second one (added on another device) becomes the default here
        assertEquals(200, call(me, "POST", "address", "{\"name\":\"李四\",\"mobile\":\"13900002222\",\"addressId\":\"110101001\","
                + "\"address\":\"东华门大街1号\",\"defaultAddress\":0}"));
        // While the first address is still default, the server-added one sits at row 1.
        row(list(2, "张三丰"), 1).findViewById(R.id.tv_edit).performClick();
        edit = started(EditAddressActivity.class);
        // The default switch is the sw view nested inside the sc_default_address row.
        edit.findViewById(R.id.sc_default_address).findViewById(R.id.sw).performClick();
        click(edit, R.id.lin_right);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return saved(me).get(1).isDefault;
            }
        }, 10000));
        // Making one address default clears the flag on the other, so only one stays default.
        assertFalse(saved(me).get(0).isDefault);

        // back on the list the default comes first; delete the other
        row(list(2, "李四"), 1).findViewById(R.id.tv_edit).performClick();
        edit = started(EditAddressActivity.class);
        // The new default now comes first, so row 1 is the original address, as the name in the
        // form confirms.
        assertEquals("张三丰", text(edit.getWindow().getDecorView(), R.id.et_receive_goods_name));
        click(edit, R.id.delete_the_address);
        // Deleting asks for confirmation; ll_submit inside the dialog confirms it.
        edit.findViewById(R.id.dialog).findViewById(R.id.ll_submit).performClick();
        assertTrue(count(me, 1));
        assertEquals("李四", saved(me).get(0).name);
    }

    @Test
    public void formAndServerRules() throws Exception {
        State.User me = user("规则", "13833330002");
        signIn(me, false);
        // The form is opened directly in add mode with extras action 1 and default true, skipping
        // the list.
        EditAddressActivity add = open(EditAddressActivity.class, new Intent().putExtra("action", 1).putExtra("default", true));
        type(add, R.id.et_receive_goods_name, "王五");
        type(add, R.id.et_phone_num, "12345");
        click(add, R.id.lin_right);
        // A too-short mobile is refused on the device with a toast before any request is sent.
        assertTrue(toasted(UI.getString(R.string.please_input_correct_the_phone)));
        type(add, R.id.et_phone_num, "13900003333");
        click(add, R.id.lin_right);
        // A valid mobile without an area is refused as well, and nothing reaches the server.
        assertTrue(toasted(UI.getString(R.string.please_selcect_your_location)));
        assertEquals(0, saved(me).size());

        // areas level by level; a street has none below it
        assertTrue(answer(me, "GET", "address/subset?parentId=0", null).contains("浙江省"));
        String streets = answer(me, "GET", "address/subset?parentId=330106", null);
        // Children of a district carry level 4, and asking for children of a street gives an empty
        // data array.
        assertTrue(streets, streets.contains("\"level\":4") && streets.contains("北山街道"));
        assertTrue(answer(me, "GET", "address/subset?parentId=330106001", null).contains("\"data\":[]"));

        String ok = "{\"name\":\"王五\",\"mobile\":\"13900003333\",\"addressId\":\"440305001\",\"address\":\"科技园一路\",\"defaultAddress\":1}";
        // The server checks on its own: a shortened mobile and an unknown addressId are each
        // answered 10000.
        assertEquals(10000, call(me, "POST", "address", ok.replace("13900003333", "1390000")));
        assertEquals(10000, call(me, "POST", "address", ok.replace("440305001", "999")));
        assertEquals(200, call(me, "POST", "address", ok));
        // The id is taken from the stored address so that another user can try to act on it.
        int id = saved(me).get(0).id;
        State.User other = user("别人", "13833330003");
        // Inserting the id as the first field turns the body into an update, e.g. "{" becomes
        // "{\"id\":5," for id 5; another user's update and delete both get 10001, while the
        // owner's delete gets 200.
        assertEquals(10001, call(other, "PUT", "address", ok.replace("{", "{\"id\":" + id + ",")));
        assertEquals(10001, call(other, "DELETE", "address/" + id, null));
        assertEquals(200, call(me, "DELETE", "address/" + id, null));
    }
}
