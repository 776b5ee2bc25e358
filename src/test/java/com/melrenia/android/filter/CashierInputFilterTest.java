package com.melrenia.android.filter;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge amount field: digits with at most two decimals. */
@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

	@Test
	public void keepsAnAmountWithTwoDecimalsAtMost() {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.setFilters(new InputFilter[] { new CashierInputFilter() });
		et.append("12.3");
		et.append("4");
		assertEquals("12.34", et.getText().toString());
		et.append("5");
		et.append(".");
		et.append("a");
		assertEquals("12.34", et.getText().toString());
		// An edit in the middle is checked against the whole text it would give.
		et.getText().insert(0, "9");
		assertEquals("912.34", et.getText().toString());
		et.getText().insert(1, ".");
		assertEquals("912.34", et.getText().toString());
	}
}
