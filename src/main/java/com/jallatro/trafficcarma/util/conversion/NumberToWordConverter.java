/*
 * Spells out integers from string-array resources. ones is indexed directly for 0 to 19, and tens
 * is indexed from twenty upward.
 */
package com.jallatro.trafficcarma.util.conversion;

import com.jallatro.trafficcarmalib.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringArrayRes;

@EBean
public class NumberToWordConverter {

    @StringArrayRes(R.array.NumberToWordConverter_ones)
    protected String[] ones;

    @StringArrayRes(R.array.NumberToWordConverter_tens)
    protected String[] tens;

    /**
     * Spells out numbers from 0 to 99; other numbers are returned as digits.
     */
    public String convert(int number) {
        if (number < 0 || number > 99) {
            return "" + number;
        } else if (number <= 19) {
            return ones[number];
        } else {
            int ten = number / 10;
            int i = number % 10;
            if (i == 0) {
                // tens starts at twenty, so ten - 2 maps 20 to index 0. For 47 this gives tens[2]
                // + "-" + ones[7].
                return tens[ten - 2];
            } else {
                return tens[ten - 2] + "-" + ones[i];
            }
        }
    }
}
