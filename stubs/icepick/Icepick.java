// Replacement for the icepick library: finds the generated $$Icepick injector of a class, or of
// its nearest superclass that has one, and runs its save or restore.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up a class's $$Icepick injector by reflection, falls back to each superclass in turn, and
 * caches the result per class, null included; with no injector, the Bundle methods do nothing and
 * the Parcelable methods return the given state.
 */
public final class Icepick {

    private static final Map<Class<?>, Injector> INJECTORS = new HashMap<Class<?>, Injector>();

    private Icepick() {
    }

    /**
     * Returns null for a class with no injector in its hierarchy.
     */
    private static synchronized Injector getInjector(Class<?> cls) {
        if (INJECTORS.containsKey(cls)) {
            return INJECTORS.get(cls);
        }
        Injector injector = null;
        try {
            injector = (Injector) Class.forName(cls.getName() + "$$Icepick", true, cls.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            if (cls.getSuperclass() != null) {
                injector = getInjector(cls.getSuperclass());
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to create the injector of " + cls.getName(), e);
        }
        INJECTORS.put(cls, injector);
        return injector;
    }

    @SuppressWarnings("unchecked")
    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = (Injector.Object<T>) getInjector(target.getClass());
        if (injector != null && state != null) {
            injector.save(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = (Injector.Object<T>) getInjector(target.getClass());
        if (injector != null && state != null) {
            injector.restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
        Injector.View<T> injector = (Injector.View<T>) getInjector(target.getClass());
        return injector == null ? state : injector.save(target, state);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
        Injector.View<T> injector = (Injector.View<T>) getInjector(target.getClass());
        return injector == null || state == null ? state : injector.restore(target, state);
    }
}
