// Stand-in for the APK Expansion zip library (APKExpansionSupport): opens the app's main expansion file.
package d.a.c.a.b;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class a {

    private a() {
    }

    /**
     * Opens main.<mainVersion>.<packageName>.obb in the app's OBB directory, or returns null
     * when that file does not exist. Only the main file is read; patchVersion is ignored.
     */
    public static b_2 b(Context context, int mainVersion, int patchVersion) throws IOException {
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            return null;
        }
        File main = new File(obbDir, "main." + mainVersion + "." + context.getPackageName() + ".obb");
        if (!main.isFile()) {
            return null;
        }
        return new b_2(main);
    }
}
