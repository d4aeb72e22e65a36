// Stand-in for the APK Expansion downloader library (DownloaderClientMarshaller / licensing): no store here.
package d.c.b.e.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class c_2 {

    private static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int DOWNLOAD_REQUIRED = 2;

    private c_2() {
    }

    /**
     * Checks for main.<versionCode>.<packageName>.obb in the OBB directory. When it is missing,
     * starts serviceClass and returns 2 (download required); otherwise returns 0.
     */
    public static int d(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        @SuppressWarnings("deprecation")
        int versionCode = info.versionCode;
        File obbDir = context.getObbDir();
        if (obbDir != null && new File(obbDir, "main." + versionCode + "." + packageName + ".obb").isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /** The store's licence server: always refuses. */
    public static boolean isLicensed(Context context) {
        return false;
    }
}
