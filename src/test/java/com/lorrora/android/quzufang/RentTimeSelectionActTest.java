/*
 * Checks the rent-term picker, which gets a comma-separated list in the "data" extra and shows one
 * row per term. A tapped row is returned as its raw term in "renttime" with RESULT_OK, and the
 * page finishes. Without data the list stays empty and the back button closes the page with
 * RESULT_CANCELED.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RentTimeSelectionActTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private RentTimeSelectionAct launch(String data) {
        Intent intent = new Intent().putExtra("data", data);
        return Robolectric.buildActivity(RentTimeSelectionAct.class, intent).setup().get();
    }

    @Test
    public void tappedRowIsReturned() {
        RentTimeSelectionAct act = launch("3,6,12");
        ListView list = (ListView) act.findViewById(R.id.publish_home_selection_listview);
        // populateItems lays out the rows, so getChildAt finds them; without it the list would
        // have no child views.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        // The term "6" is shown as "6个月", so the suffix is added only for display.
        assertEquals("6个月", ((TextView) list.getChildAt(1).findViewById(R.id.publish_home_selection_item_text)).getText().toString());

        shadowOf(list).performItemClick(2);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The returned value is the raw "12", not the label shown.
        assertEquals("12", shadowOf(act).getResultIntent().getStringExtra("renttime"));
    }

    @Test
    public void noDataLeavesListEmptyAndBackCloses() {
        RentTimeSelectionAct act = launch(null);
        ListView list = (ListView) act.findViewById(R.id.publish_home_selection_listview);
        // getCount reads the adapter, so it works with no layout pass.
        assertEquals(0, list.getCount());

        act.findViewById(R.id.action_bar_back).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }
}
