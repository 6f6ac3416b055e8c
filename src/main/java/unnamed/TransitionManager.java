package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class manages the set-up and tear-down of transitions on view groups
 */
public class TransitionManager
{
    /**
     * Used when no transition is given. It is cloned in beginTransition, so this shared instance
     * is never run itself.
     */
    private static Transition defaultTransition = new PreferenceList();

    /**
     * Each thread has its own map, held weakly. Once it is collected, getRunningTransitions starts
     * a new empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup,
            ArrayList<Transition>>>> runningTransitions = new ThreadLocal<>();

    /**
     * Scene roots that began a transition but have not reached their pre-draw yet. A root on this
     * list ignores further beginTransition calls.
     */
    static ArrayList<ViewGroup> pendingGroups = new ArrayList<>();

    /**
     * Start a transition
     *
     * @param sceneRoot Root ViewGroup of the layout for which the scene is to
     *                  be replaced
     * @param transition Transition to use to move between scenes
     */
    public static void beginTransition(ViewGroup sceneRoot, Transition transition)
    {
        // Return early if we're already updating targets
        if (pendingGroups.contains(sceneRoot) || !ViewCompat.isLaidOut(sceneRoot)) {
            // Does nothing while this root is still pending or before it has been laid out.
            return;
        }

        Transition localTransition = transition == null ? defaultTransition : transition;
        localTransition = localTransition.clone();

        // The root is marked pending before anything runs. onPreDraw and onViewDetachedFromWindow
        // are the only places that remove it.
        pendingGroups.add(sceneRoot);

        // Order matters. Running transitions are paused and the first transitionStart call (with
        // true) happens before the scene is cleared. The second call (with false) comes in
        // onPreDraw, after the layout change.
        runTransition(sceneRoot, localTransition);
        sceneRoot.setTag(androidx.transition.R.id.transition_current_scene, null);
        addListeners(sceneRoot, localTransition);
    }

    /**
     * Return the map of currently-running transitions
     *
     * @return ArrayMap<ViewGroup,ArrayList<Transition>> of currently-
     *         running transitions
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions()
    {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions =
                TransitionManager.runningTransitions.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions;

        if (runningTransitions != null) {
            transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }

        transitions = new ArrayMap<>();
        WeakReference<ArrayMap<ViewGroup,
                ArrayList<Transition>>> transitionWrapper = new WeakReference<>(transitions);
        TransitionManager.runningTransitions.set(transitionWrapper);

        return transitions;
    }

    /**
     * Add a listener to wait for scene layout to be measured
     *
     * @param sceneRoot ViewGroup that is to display the scene
     * @param transition Transition in question
     */
    private static void addListeners(ViewGroup sceneRoot, Transition transition)
    {
        // Add a listener to wait for further work we can do when the sceneRoot is laid out
        if (transition != null && sceneRoot != null) {
            ViewTreeObserver vto = sceneRoot.getViewTreeObserver();
            PreDrawListener listener = new PreDrawListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            vto.addOnPreDrawListener(listener);
        }
    }

    /**
     * Initiate the transition
     *
     * @param sceneRoot Root ViewGroup of the layout
     * @param transition Transition object implementing the animation
     */
    private static void runTransition(ViewGroup sceneRoot, Transition transition)
    {
        // Transitions already running on this root are paused here and resumed in onPreDraw after
        // the new one starts.
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);

        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }

        if (transition != null) {
            TransitionInternals.captureValues(transition, sceneRoot, true);
        }

        Scene scene = Scene.getCurrentScene(sceneRoot);

        if (scene != null) {
            scene.exit();
        }
    }

    private static class PreDrawListener
            implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
    {
        ViewGroup sceneRoot;
        Transition transition;


        PreDrawListener(Transition transition, ViewGroup sceneRoot)
        {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Remove this object as pre-draw listener of the ViewTreeObserver and as
         * attach-state listener of the ViewGroup
         */
        private void removeListeners()
        {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw()
        {
            // Listeners are removed first, so this body runs once per beginTransition.
            removeListeners();

            // If the root is no longer pending, for example after a detach, nothing runs and the
            // frame still draws.
            if (!pendingGroups.remove(sceneRoot)) {
                return true;
            }

            // Paused transitions to resume after executing the current transition
            final ArrayMap<ViewGroup, ArrayList<Transition>> map = getRunningTransitions();
            ArrayList<Transition> currentTransitions = map.get(sceneRoot);
            ArrayList<Transition> oldTransitions = null;

            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                map.put(sceneRoot, currentTransitions);

            } else if (currentTransitions.size() > 0) {
                // The copy is taken before the new transition is added, so only the earlier ones
                // are resumed.
                oldTransitions = new ArrayList<>(currentTransitions);
            }

            currentTransitions.add(transition);

            transition.addListener(new TransitionListenerAdapter()
            {
                @Override
                public void onTransitionEnd(Transition transition)
                {
                    // When the transition ends it leaves the running list and unregisters this
                    // listener.
                    ArrayList<Transition> currentTransitions = map.get(sceneRoot);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });

            TransitionInternals.captureValues(transition, sceneRoot, false);

            // Resume paused transitions
            if (oldTransitions != null) {
                for (Transition oldTransition : oldTransitions) {
                    oldTransition.resume(sceneRoot);
                }
            }

            TransitionInternals.playTransition(transition, sceneRoot);

            // Returning true lets the frame draw.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            // On detach the root stops being pending, its paused transitions resume, and the new
            // transition is cancelled.
            removeListeners();

            pendingGroups.remove(sceneRoot);

            ArrayList<Transition> currentTransitions = getRunningTransitions().get(sceneRoot);

            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition transition : currentTransitions) {
                    transition.resume(sceneRoot);
                }
            }

            TransitionInternals.clearValues(transition, true);
        }
    }
}
