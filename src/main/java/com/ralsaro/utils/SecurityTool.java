/*
 * Turns strings into Base64 text with AES and back, first cutting or padding any passphrase to a
 * 16-character key. It also carries a small task runner that executes a Task on the shared thread
 * pool and reports through CheckCallback on the main thread. encryptData and decryptData derive
 * the key with getKet, call the private encrypt or decrypt, and swallow any failure.
 */
package com.ralsaro.utils;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityTool {

    public static final String ENCRYPTED = "en_";
    public static final String DECRYPTED = "de_";

    public static final String TRANSFORMATION_MODE_1 = "AES/ECB/ZeroBytePadding";
    public static final String TRANSFORMATION_MODE_2 = "AES/ECB/PKCS7Padding";

    private static final String keyValue2 = "YOUR_SECRET_KEY_"; // 16 bytes

    /**
     * Encodes the text as UTF-8, encrypts it with the PKCS7-padded transformation and returns
     * Base64 with default flags, which can include line breaks; decrypt expects that same Base64
     * form.
     */
    private static String encrypt(String value, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_MODE_2);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        String encryptedValue = Base64.encodeToString(cipher
                .doFinal(value.getBytes("UTF-8")), Base64.DEFAULT);

        return encryptedValue;
    }

    private static String decrypt(String encStr, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_MODE_2);
        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] decordedValue = Base64.decode(encStr, Base64.DEFAULT);
        byte[] decValue = cipher.doFinal(decordedValue);
        String decryptedValue = new String(decValue);

        return decryptedValue;
    }

    /**
     * Builds a 16-character key: longer passphrases are cut to their first 16 characters and
     * shorter ones padded with x, e.g. abc runs the loop 13 times and becomes abc followed by 13 x
     * characters.
     */
    private static Key getKet(String yourKey) {
        Key key = null;

        String res = "";

        if (yourKey.length() >= 16) {
            res = yourKey.substring(0, 16);
        } else {
            for (int i = 0; i < 16 - yourKey.length(); i++) {
                if (i == 0) {
                    res = res + yourKey;
                }
                res = res + "x";
            }
        }

        try {
            key = new SecretKeySpec(res.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (key == null) {
            byte[] bytes = new byte[0];
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
    }

    /**
     * On any failure the input comes back as a string, so the return value alone does not tell
     * encrypted output from plain input.
     */
    public static String encryptData(String data, String key) {

        String encvalue = "" + data;

        try {
            encvalue = encrypt(data, getKet(key));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encvalue;
    }

    /**
     * Returns an empty string when decoding or decryption fails, so an empty result can mean
     * either an empty plaintext or an error.
     */
    public static String decryptData(String data, String key) {

        String dncvalue = "";

        try {
            dncvalue = decrypt(data, getKet(key));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dncvalue;
    }

    //-------------------------------------------------------------------------------------------//
    //--                                      Task API                                         --//
    //-------------------------------------------------------------------------------------------//

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1, then flushes and closes both streams,
        // so the caller must not use either stream afterwards.
        byte[] buffer = new byte[1024 << 2];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * A Task with a callback runs on the thread pool via postAsync; one without runs synchronously
     * on the calling thread, and any exception reaches that caller.
     */
    private static void doWork(Task task) {
        if (task.mCallback != null) {
            postAsync(task);
        } else {
            task.run();
        }
    }

    public static void postAsync(final Task run) {
        // doInBackground runs on a pool thread and turns any exception from the task into its
        // error flag; onPostExecute then runs on the main thread and calls error with the task
        // name, or ok. THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of
        // queueing.
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    run.run();
                } catch (Exception e) {
                    run.setError(true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (run.mCallback != null) {
                    if (run.isError()) {
                        run.getCallback().error(run.getName());
                    } else {
                        run.getCallback().ok();
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Subclasses supply run(); the error flag is written on the worker thread and read in
     * onPostExecute, and the name is only what error() receives.
     */
    private abstract static class Task implements Runnable {

        private CheckCallback mCallback;
        private boolean mError = false;
        private String name;

        public Task(CheckCallback callback) {
            mCallback = callback;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isError() {
            return mError;
        }

        public void setError(boolean error) {
            mError = error;
        }

        public CheckCallback getCallback() {
            return mCallback;
        }
    }

    public interface CheckCallback {

        void ok();

        void error(String name);
    }
}
