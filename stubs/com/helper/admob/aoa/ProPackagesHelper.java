// Stand-in for the in-app purchase helper library: the store reports every sku unpaid unless a test marks it paid.
package com.helper.admob.aoa;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ProPackagesHelper {

    private static final Set<String> PURCHASED = ConcurrentHashMap.newKeySet();

    private ProPackagesHelper() {
    }

    /** The store's answer: false unless setPurchased marked the sku paid. */
    public static boolean isPurchased(String sku) {
        return sku != null && PURCHASED.contains(sku);
    }

    /** For tests only: marks a sku paid or unpaid. The app never calls this. */
    public static void setPurchased(String sku, boolean paid) {
        if (sku == null) {
            return;
        }
        if (paid) {
            PURCHASED.add(sku);
        } else {
            PURCHASED.remove(sku);
        }
    }
}
