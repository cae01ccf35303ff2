/*
 * Drives the main screen through the whole pay flow. Once the home data loads, it checks the
 * rent-type radio buttons, the banner pager and the flipper. It then edits the amount and the rent
 * type, waiting each time for the fee note to recompute. A valid amount makes the pay button start
 * SubPageAct hosting MonthPayFragment, with the term and amount as string extras, while an empty
 * or zero amount only shows a toast.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrora.android.quzufang.fagment.MonthPayFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** The main screen loads mobindex, asks gettip for amounts and terms, and the pay button opens the month-pay form. */
    @Test
    public void homePageLoadsTipsAndPays() {
        QuZhuFang main = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        RadioGroup types = main.findViewById(R.id.rentTypeLayout);
        // The radio buttons appear only after the home data arrives, so the test waits for three
        // of them rather than asserting right after setup.
        TestSupport.waitFor(() -> types.getChildCount() == 3);
        assertTrue(((RadioButton) types.getChildAt(0)).isChecked());
        assertEquals("季付租金（元）", ((TextView) main.findViewById(R.id.per_rentTv)).getText().toString());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.ad_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.flipper)).getChildCount());
        TextView note = main.findViewById(R.id.noteTv);
        assertTrue(note.getText().toString().contains("半年付服务费 3%"));
        View pay = main.findViewById(R.id.payBtn);
        assertEquals(View.VISIBLE, pay.getVisibility());

        EditText amount = main.findViewById(R.id.totleRentEdt);
        amount.setText("3000");
        // First type, amount 3000: the fee is 0 and the amount is split over 3 months, so 3000 / 3
        // = 1000.00 a month.
        TestSupport.waitFor(() -> note.getText().toString().contains("服务费 0.00 元，分 3 个月支付，每月 1000.00 元"));
        types.getChildAt(1).performClick();
        // The second type charges 3% over 6 months: 3000 × 3% = 90.00, and (3000 + 90) / 6 =
        // 515.00 a month.
        TestSupport.waitFor(() -> note.getText().toString().contains("服务费 90.00 元，分 6 个月支付，每月 515.00 元"));
        amount.setText("6000");
        // Same type with 6000: 6000 × 3% = 180.00, and (6000 + 180) / 6 = 1030.00 a month.
        TestSupport.waitFor(() -> note.getText().toString().contains("服务费 180.00 元，分 6 个月支付，每月 1030.00 元"));

        pay.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubPageAct.class.getName(), started.getComponent().getClassName());
        assertEquals(MonthPayFragment.class.getName(), started.getStringExtra("className"));
        assertEquals("6", started.getStringExtra("rent_deadline"));
        // The amount is passed as the text of a double, so a typed "6000" arrives as "6000.0".
        assertEquals("6000.0", started.getStringExtra("rent_pay"));

        // Empty and zero amounts fail different checks, so each is expected to show its own hint
        // string.
        amount.setText("");
        pay.performClick();
        assertEquals(main.getString(R.string.hint_per_rent), ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        pay.performClick();
        assertEquals(main.getString(R.string.hint_per_rent2), ShadowToast.getTextOfLatestToast());
    }
}
