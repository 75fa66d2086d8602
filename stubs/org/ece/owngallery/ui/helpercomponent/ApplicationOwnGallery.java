// Replacement for the gallery library's application class (outside code, not served): it keeps the
// screen size, read from the display when the app starts, and converts dp to pixels for the vault's
// folder grids.
package org.ece.owngallery.ui.helpercomponent;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class ApplicationOwnGallery extends Application {

    public static Point screenSize = new Point();

    @Override
    public void onCreate() {
        super.onCreate();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
