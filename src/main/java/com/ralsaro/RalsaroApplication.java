/*
 * Does application-wide setup once per process: ItunesApiHelper, crash reporting through Fabric
 * and Crashlytics, billing resources with a key and managed and unmanaged SKU lists, the Facebook
 * configuration and a shared Picasso instance.
 */
package com.ralsaro;

import android.app.Application;
import android.graphics.Bitmap;

import com.billingmaster.billing.BillingResources;
import com.ralsaro.components.VideoFrameRequestHandler;
import com.ralsaro.data.ItunesApiHelper;
import com.ralsaro.model.Pattern;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.Executors;

public final class RalsaroApplication extends Application {
    /**
     * Static, mutable pattern shared across the process, starting as H1V1.
     */
    public static Pattern sPattern = Pattern.H1V1;
    @Override
    public void onCreate() {
        super.onCreate();

        ItunesApiHelper.init(getApplicationContext());
        Fabric.with(this, new Crashlytics());
        BillingResources.getInstance(R.string.api_key_64)
                .addProducts(BillingResources.SkuType.MANAGED, R.array.managed_sku)
                .addProducts(BillingResources.SkuType.UNMANAGED, R.array.unmanaged_sku);
        setupFacebook();
        setupPicasso();
    }

    private void setupPicasso() {
        // Picasso gets a handler for video-frame requests, a pool of 4 threads and RGB_565 bitmaps
        // at 2 bytes per pixel. The singleton must be set before other code obtains the default
        // instance.
        Picasso picasso = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(new VideoFrameRequestHandler())
                .executor(Executors.newFixedThreadPool(4))
                .defaultBitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Picasso.setSingletonInstance(picasso);
    }

    private void setupFacebook() {
        // Asks for email and publish permissions under the app id from resources.
        Permission[] permissions = new Permission[]{
                Permission.EMAIL,
                Permission.PUBLISH_ACTION
        };

        // set the configuration
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.app_id))
                .setNamespace("ralsaro")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }
}
