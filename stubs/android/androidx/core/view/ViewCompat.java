// Stand-in for androidx.core's ViewCompat (served only as an Android archive): hands on to View.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
