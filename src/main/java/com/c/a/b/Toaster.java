/*
 * Shows a short toast of a string resource through the promoter's context; it has no instances.
 */
package com.c.a.b;

import android.widget.Toast;
import com.c.a.AppPromoter;

/**
 * Shows short toasts. Uses the context set by init, so init must run first.
 */
public class Toaster {

    private Toaster() {
    }

    public static void show(int resId) {
        Toast.makeText(AppPromoter.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
