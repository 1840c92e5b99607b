/*
 * Routes the toolbar's navigation click to the activity's back handling and writes a debug line
 * first.
 */
package com.nortedor.npca.utilities;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ToolbarSetup {
    /**
     * The toolbar's navigation (up) button acts as back.
     */
    public void setup(final Activity activity, Toolbar toolbar, final Logger logger) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("toolbar back");
                // Going through onBackPressed means any back handling the activity overrides also
                // applies to this button.
                activity.onBackPressed();
            }
        });
    }
}
