/*
 * Hides the soft keyboard through the activity's InputMethodManager whenever the view receives a
 * touch.
 */
package com.nortedor.npca.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHider {
    /**
     * Hides the soft keyboard whenever the given view is touched.
     */
    public void hideKeyboardOnTouch(View view, final Activity activity) {
        // setOnTouchListener replaces any touch listener the view already had.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the event unconsumed, so the view still handles its own
                // clicks, focus and scrolling.
                return false;
            }
        });
    }
}
