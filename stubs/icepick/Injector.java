// Replacement for the icepick library: the base classes that the generated $$Icepick injectors
// extend, and the helper they store each field with.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class Injector {

    /**
     * Base of the injectors for activities and fragments; it has no fields of its own to keep.
     */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Base of the injectors for views; the state passes through unchanged.
     */
    public static class View<T> extends Injector {
        public Parcelable restore(T target, Parcelable state) {
            return state;
        }

        public Parcelable save(T target, Parcelable state) {
            return state;
        }
    }

    /**
     * Stores each field under its key with the injector's prefix, so classes don't clash.
     */
    public static class Helper {
        private static final String PARENT = "$$PARENT";
        private final String mPrefix;

        public Helper(String prefix) {
            mPrefix = prefix;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(mPrefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(mPrefix + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(mPrefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(mPrefix + key, value);
        }

        public long getLong(Bundle state, String key) {
            return state.getLong(mPrefix + key);
        }

        public void putLong(Bundle state, String key, long value) {
            state.putLong(mPrefix + key, value);
        }

        public String getString(Bundle state, String key) {
            return state.getString(mPrefix + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(mPrefix + key, value);
        }

        @SuppressWarnings("unchecked")
        public <S extends Serializable> S getSerializable(Bundle state, String key) {
            return (S) state.getSerializable(mPrefix + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(mPrefix + key, value);
        }

        /**
         * Returns the parent view's state that putParent nested in the bundle.
         */
        public Parcelable getParent(Bundle state) {
            return state.getParcelable(mPrefix + PARENT);
        }

        /**
         * Returns a new bundle holding the parent view's state, for the view's own fields.
         */
        public Bundle putParent(Parcelable parentState) {
            Bundle state = new Bundle();
            state.putParcelable(mPrefix + PARENT, parentState);
            return state;
        }
    }
}
