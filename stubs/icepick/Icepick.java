// Stand-in for the Icepick 3 runtime (library not served): finds the *$$Icepick injector written
// for a class (or its nearest superclass that has one) and lets it save and restore the fields.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {

    private static final Map<Class<?>, Injector> INJECTORS = new HashMap<>();
    private static final Injector.Object<Object> NO_STATE = new Injector.Object<>();
    private static final Injector.View<Object> NO_VIEW_STATE = new Injector.View<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        objectInjector(target).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        objectInjector(target).restore(target, state);
    }

    public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
        return viewInjector(target).save(target, state);
    }

    public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
        return viewInjector(target).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> objectInjector(T target) {
        Injector injector = injectorFor(target.getClass());
        return (Injector.Object<T>) (injector instanceof Injector.Object ? injector : NO_STATE);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.View<T> viewInjector(T target) {
        Injector injector = injectorFor(target.getClass());
        return (Injector.View<T>) (injector instanceof Injector.View ? injector : NO_VIEW_STATE);
    }

    /** The injector of the class itself or of its nearest superclass that has one; null if none. */
    private static synchronized Injector injectorFor(Class<?> cls) {
        if (INJECTORS.containsKey(cls)) {
            return INJECTORS.get(cls);
        }
        Injector injector = null;
        for (Class<?> c = cls; c != null && injector == null && !isFramework(c); c = c.getSuperclass()) {
            try {
                Class<?> injectorClass = Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader());
                injector = (Injector) injectorClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no injector for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create the state injector of " + c.getName(), e);
            }
        }
        INJECTORS.put(cls, injector);
        return injector;
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
