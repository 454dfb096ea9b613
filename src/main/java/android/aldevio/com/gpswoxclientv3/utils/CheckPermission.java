/*
 * Static helpers for the fine-location runtime permission: checkPermission only reports whether it
 * is already granted, while requestPermission shows the system prompt without waiting, so the
 * answer arrives later in the activity's onRequestPermissionsResult tagged with the given code.
 */
package android.aldevio.com.gpswoxclientv3.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CheckPermission {

    public static  boolean  checkPermission(Activity context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    public static void requestPermission(Activity context, int PERMISSION_CODE) {
        ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_CODE);
    }
}
