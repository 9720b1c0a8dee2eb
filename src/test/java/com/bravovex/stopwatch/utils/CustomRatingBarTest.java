/*
 * Checks that CustomRatingBar measures five stars wide plus its left and right padding and one
 * star high, even though it is set to three stars and offered an exact width of 10.
 */
package com.bravovex.stopwatch.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomRatingBarTest {

    @Test
    public void measuresFiveStarsPlusItsPadding() {
        CustomRatingBar bar = new CustomRatingBar(RuntimeEnvironment.getApplication(), null);
        bar.setNumStars(3);
        bar.setPadding(3, 7, 4, 9);
        bar.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // drawable/ratingbar is a 24 x 24 pixel star
        assertEquals(5 * 24 + 3 + 4, bar.getMeasuredWidth());
        // The height is one star; the top and bottom padding of 7 and 9 are not added.
        assertEquals(24, bar.getMeasuredHeight());
    }
}
