/*
 * A stateless helper that gives a toolbar the primary colour as its background and white title
 * text.
 */
package com.nortedor.npca.utilities;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.nortedor.npca.R;

public class ToolbarStyler {
    public static void style(Toolbar toolbar) {
        toolbar.setBackgroundColor(ContextCompat.getColor(toolbar.getContext(), R.color.colorPrimary));
        toolbar.setTitleTextColor(Color.WHITE);
    }
}
