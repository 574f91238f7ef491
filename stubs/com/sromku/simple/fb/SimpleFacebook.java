// Stand-in for the Facebook sign-in and upload service, which is not rebuilt: login always signs
// in with the configured permissions, and publish reads the video file and answers with a new id.
package com.sromku.simple.fb;

import android.app.Activity;

import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

public final class SimpleFacebook {

    private static SimpleFacebookConfiguration sConfiguration;
    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private String mAccessToken;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    public boolean isLogin() {
        return mAccessToken != null;
    }

    public void login(OnLoginListener listener) {
        mAccessToken = UUID.randomUUID().toString();
        listener.onLogin(mAccessToken, sConfiguration.getPermissions(), Collections.<Permission>emptyList());
    }

    public void publish(Video video, OnPublishListener listener) {
        try {
            InputStream in = new FileInputStream(video.getFile());
            try {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the upload is not rebuilt: the bytes are only read
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            listener.onFail(e.getMessage());
            return;
        }
        listener.onComplete(UUID.randomUUID().toString());
    }
}
