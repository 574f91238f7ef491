// Stand-in for the billing library (no store here): keeps the key id and the SKU array ids that
// the application registers.
package com.billingmaster.billing;

import java.util.HashMap;
import java.util.Map;

public final class BillingResources {

    public enum SkuType {
        MANAGED,
        UNMANAGED
    }

    private static BillingResources sInstance;
    private final int mKeyId;
    private final Map<SkuType, Integer> mProducts = new HashMap<SkuType, Integer>();

    private BillingResources(int keyId) {
        mKeyId = keyId;
    }

    public static synchronized BillingResources getInstance(int keyId) {
        sInstance = new BillingResources(keyId);
        return sInstance;
    }

    public BillingResources addProducts(SkuType skuType, int skuArrayId) {
        mProducts.put(skuType, skuArrayId);
        return this;
    }
}
