/*
 * Robolectric test of PayDB. Orders added from a PayOrder, from a column map and from
 * PayOrder.getMap read back in the order they were added. delete removes every row with the given
 * bill number.
 */
package com.platform.pay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayDBTest {

    @Test
    public void keepsListsAndDeletesOrdersByBillno() {
        PayDB db = new PayDB(RuntimeEnvironment.getApplication());
        PayOrder order = new PayOrder();
        order.billno = "1000";
        order.amt = "60";
        order.openid = "A1";
        db.addOrder(order);
        Map<String, String> map = new HashMap<String, String>();
        map.put(PayDB.COLUMN_BILLNO, "1001");
        map.put(PayDB.COLUMN_ZONEID, "3");
        db.addOrder(map);
        // Adding the same order again stores a second row with bill number 1000, so deleting 1000
        // later removes two rows.
        db.addOrder(order.getMap());

        List<PayOrder> orders = db.query();
        assertEquals(3, orders.size());
        assertEquals("60", orders.get(0).amt);
        assertEquals("A1", orders.get(0).openid);
        // A PayOrder field that was never set reads back as "", while a column left out of the map
        // reads back as null.
        assertEquals("", orders.get(0).pf);
        assertEquals("3", orders.get(1).zoneid);
        assertNull(orders.get(1).amt);

        db.delete("1000");
        // A new PayDB on the same context sees the deletion, so it reached the database file.
        orders = new PayDB(RuntimeEnvironment.getApplication()).query();
        assertEquals(1, orders.size());
        assertEquals("1001", orders.get(0).billno);
    }
}
