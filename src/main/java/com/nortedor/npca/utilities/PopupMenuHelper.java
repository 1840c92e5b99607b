/*
 * A PopupMenu subclass that adds no behaviour, plus an interface that only renames PopupMenu's
 * item click listener.
 */
package com.nortedor.npca.utilities;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuHelper extends PopupMenu {
    public interface MenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
    }

    public PopupMenuHelper(Context context, View anchor) {
        super(context, anchor);
    }
}
