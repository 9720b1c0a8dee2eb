package com.bravovex.stopwatch.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;

import com.bravovex.stopwatch.R;

/**
 * This class is for customizing the rating bar stars (using different drawable res)
 *
 */
public class CustomRatingBar extends AppCompatRatingBar {
    private Drawable drawable; // the star drawable resource

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set the drawable stars
        drawable = ContextCompat.getDrawable(context, R.drawable.ratingbar);
    }

    /**
     * Width is always five intrinsic star widths plus horizontal padding, regardless of
     * getNumStars. Height ignores vertical padding, and both measure specs go unused.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // calculate the custom width and set the layout
        setMeasuredDimension(drawable.getIntrinsicWidth() * 5 + getPaddingLeft()
                        + getPaddingRight(),
                drawable.getIntrinsicHeight()); // Assumes all star drawables are of the same size
    }
}
