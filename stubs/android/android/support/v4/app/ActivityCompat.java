// Stand-in for android.support.v4.app.ActivityCompat.requestPermissions, which support-v4 r7
// lacks: it asks the platform activity for the permissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The support library version also works below API 23, answering through checkPermission;
        // this one calls an API 23 method directly.
        activity.requestPermissions(permissions, requestCode);
    }
}
