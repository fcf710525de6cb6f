// Stand-in for EasyPermissions (served only as an Android archive): hands on to the framework's
// permission calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        // The rationale is ignored here, whereas EasyPermissions may show it in a dialog before
        // asking.
        host.requestPermissions(perms, requestCode);
    }
}
