// Stand-in for the store helper library: opens Play Store pages with ordinary ACTION_VIEW intents.
package com.helper.admob.aoa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class StoreHelper {

    private StoreHelper() {
    }

    /** Opens market://dev?id=devName (packageName is not part of the link). */
    public static void openDeveloperPage(Context context, String devName, String packageName) {
        view(context, "market://dev?id=" + devName);
    }

    /** Opens the link itself. */
    public static void openLink(Context context, String link) {
        view(context, link);
    }

    /** Opens market://search?q=words, with the words Uri-encoded. */
    public static void searchStore(Context context, String words) {
        view(context, "market://search?q=" + Uri.encode(words));
    }

    /** Opens market://details?id=packageName. */
    public static void rateApp(Context context, String packageName) {
        view(context, "market://details?id=" + packageName);
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
