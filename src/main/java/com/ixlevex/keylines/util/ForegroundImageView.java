package com.ixlevex.keylines.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * <p/>
 * The image view that the color swatches are; the screens color it through its background.
 */
public class ForegroundImageView extends AppCompatImageView {

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
