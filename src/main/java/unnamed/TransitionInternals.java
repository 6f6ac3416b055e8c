/*
 * Calls Transition methods by name through reflection, looking each one up on Transition with
 * exact parameter types and opening its access first. Lookup or access failures surface as
 * IllegalStateException. An exception thrown inside the invoked method is rethrown as a
 * RuntimeException whose cause is that exception.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.transition.Transition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The steps of androidx.transition's Transition that TransitionManager runs and that the library
 * keeps package-private: capturing the start or end values, dropping them, and playing.
 */
final class TransitionInternals {
    private TransitionInternals() {
    }

    private static Object call(Transition transition, String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod searches only Transition itself, so subclasses still work as
            // receivers while their overrides are reached by normal dispatch.
            Method method = Transition.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(transition, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    static void captureValues(Transition transition, ViewGroup sceneRoot, boolean start) {
        // boolean.class, not Boolean.class, is required to match the primitive parameter.
        call(transition, "captureValues", new Class<?>[] {ViewGroup.class, boolean.class}, sceneRoot, start);
    }

    static void clearValues(Transition transition, boolean start) {
        call(transition, "clearValues", new Class<?>[] {boolean.class}, start);
    }

    static void playTransition(Transition transition, ViewGroup sceneRoot) {
        call(transition, "playTransition", new Class<?>[] {ViewGroup.class}, sceneRoot);
    }
}
