/*
 * Implements the fragment framework's transition hooks on AndroidX Transition objects, so fragment
 * enter, exit and shared-element animations run through that library. Transitions arrive as Object
 * and are cast at each call. A TransitionSet is handled by recursing into its children, so target
 * changes reach every leaf transition. Targets are assigned only to leaves that name no ids, names
 * or types of their own, and addTargets also skips leaves that already have target views.
 * scheduleHideFragmentView and scheduleRemoveTargets attach self-removing listeners that undo
 * state when the transition starts or ends.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransitionImpl;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts Transition and TransitionSet to FragmentTransitionImpl. Object arguments are cast
 * directly, so any other type throws ClassCastException.
 */
@SuppressLint("RestrictedApi")
public class TransitionSupport extends FragmentTransitionImpl {

    // True when the transition targets any ids, names or types
    private static boolean hasSimpleTarget(Transition transition) {
        // Explicit target views are not checked here. addTargets checks getTargets separately.
        return !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetIds()) ||
                !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetNames()) ||
                !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetTypes());
    }

    @Override
    public void swapSharedElementTargets(Object transition, ArrayList<View> old, ArrayList<View> newViews) {
        // The set's own targets become newViews. Its leaf transitions then swap old for new
        // through replaceTargets.
        TransitionSet set = (TransitionSet) transition;
        // A null argument casts to null without error and skips the swap.
        if (set != null) {
            set.getTargets().clear();
            set.getTargets().addAll(newViews);
            replaceTargets(set, old, newViews);
        }
    }

    @Override
    public Object wrapTransitionInSet(Object transition) {
        // A null transition stays null rather than becoming an empty set.
        if (transition == null) return null;
        TransitionSet set = new TransitionSet();
        set.addTransition((Transition) transition);
        return set;
    }

    @Override
    public void addTarget(Object transition, View view) {
        if (transition != null)
            ((Transition) transition).addTarget(view);
    }

    @Override
    public void addTargets(Object transitionObj, ArrayList<View> views) {
        Transition transition = (Transition) transitionObj;
        if (transition == null) return;

        // A set is never targeted directly. Each child is visited, including children of nested
        // sets.
        if (transition instanceof TransitionSet) {
            TransitionSet group = (TransitionSet) transition;
            int count = group.getTransitionCount();
            for (int i = 0; i < count; i++)
                addTargets(group.getTransitionAt(i), views);
        } else if (!hasSimpleTarget(transition) && FragmentTransitionImpl.isNullOrEmpty(transition.getTargets())) {
            // A leaf receives every view only when it has no target of any kind yet. For example,
            // an untargeted Fade gets all the views, while a transition that already targets an id
            // gets none.
            int vcount = views.size();
            for (int i = 0; i < vcount; i++)
                transition.addTarget(views.get(i));
        }
    }

    @Override
    public void beginDelayedTransition(ViewGroup sceneRoot, Object transition) {
        TransitionManager.beginTransition(sceneRoot, (Transition) transition);
    }

    @Override
    public boolean canHandle(Object transition) {
        // Only Transition instances are accepted.
        return transition instanceof Transition;
    }

    @Override
    public Object cloneTransition(Object transition) {
        // Transition.clone returns a separate copy, so the caller can change its targets without
        // touching the source.
        return transition != null ? ((Transition) transition).clone() : null;
    }

    @Override
    public Object mergeTransitionsInSequence(Object first, Object second, Object last) {
        Transition firstT = (Transition) first, secondT = (Transition) second, lastT = (Transition) last;
        // If first and second are both present, they form a sequential set. If only second is
        // present, it is used alone. If only first is present, it is used alone. If neither is
        // present, the result is null.
        Transition result = firstT;
        if (firstT != null && secondT != null) {
            // Both present - play them one after another.
            TransitionSet sequence = new TransitionSet();
            sequence.addTransition(firstT);
            sequence.addTransition(secondT);
            sequence.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
            result = sequence;
        } else if (firstT == null) {
            result = secondT;
        }
        // When last is present, it joins the earlier result in a new TransitionSet. That set's
        // default ordering is together, so last plays alongside the rest.
        if (lastT != null) {
            TransitionSet set = new TransitionSet();
            if (result != null) set.addTransition(result);
            set.addTransition(lastT);
            return set;
        }
        // Without last, the result is null when first and second are both null.
        return result;
    }

    @Override
    public Object mergeTransitionsTogether(Object enter, Object exit, Object overlap) {
        // Always returns a set, which is empty when all three arguments are null. Its children
        // play together under the default ordering.
        TransitionSet set = new TransitionSet();
        if (enter != null) set.addTransition((Transition) enter);
        if (exit != null) set.addTransition((Transition) exit);
        if (overlap != null) set.addTransition((Transition) overlap);
        return set;
    }

    @Override
    public void removeTarget(Object transition, View view) {
        if (transition != null)
            ((Transition) transition).removeTarget(view);
    }

    @Override
    public void replaceTargets(Object transitionObj, ArrayList<View> old, ArrayList<View> newViews) {
        Transition transition = (Transition) transitionObj;
        // Recurses through sets in the same way as addTargets. Only leaves without id, name or
        // type targets are changed.
        if (transition instanceof TransitionSet) {
            TransitionSet group = (TransitionSet) transition;
            int count = group.getTransitionCount();
            for (int i = 0; i < count; i++)
                replaceTargets(group.getTransitionAt(i), old, newViews);
        } else if (!hasSimpleTarget(transition)) {
            List<View> targets = transition.getTargets();
            // The swap happens only when the leaf's targets match the old views exactly, in count
            // and membership. With old [A,B] and targets [B,A], the swap proceeds. With targets
            // [A] alone, the method returns.
            if (targets.size() != old.size() || !targets.containsAll(old))
                return;
            // A null newViews only removes the old views; scheduleRemoveTargets relies on this.
            int count = newViews == null ? 0 : newViews.size();
            for (int i = 0; i < count; i++)
                transition.addTarget(newViews.get(i));
            for (int i = old.size() - 1; i >= 0; i--)
                transition.removeTarget(old.get(i));
        }
    }

    @Override
    public void scheduleHideFragmentView(Object transitionObj, final View view,
                  final ArrayList<View> visibleViews) {
        final Transition transition = (Transition) transitionObj;
        // When the transition ends, the fragment view becomes GONE and each view in visibleViews
        // becomes VISIBLE again.
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener unregisters itself, so it fires once per attachment.
                transition.removeListener(this);
                view.setVisibility(View.GONE);
                int count = visibleViews.size();
                for (int i = 0; i < count; i++) {
                    View entry = visibleViews.get(i);
                    entry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionStart(Transition transition) {
                // not used
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                // not used
            }

            @Override
            public void onTransitionPause(Transition transition) {
                // not used
            }

            @Override
            public void onTransitionResume(Transition transition) {
                // not used
            }
        });
    }

    @Override
    public void scheduleRemoveTargets(Object transition,
                  final Object enterTransition, final ArrayList<View> enterViews,
                  final Object sharedTransition, final ArrayList<View> sharedViews,
                  final Object exitTransition, final ArrayList<View> exitViews) {
        final Transition transition2 = (Transition) transition;
        // When the merged transition starts, the enter, shared and exit views are removed from
        // their transitions via replaceTargets with null. The listener removes itself at the end.
        transition2.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                // A null enter, shared or exit transition is skipped on its own, and the others
                // are still processed.
                if (enterTransition != null)
                    TransitionSupport.this.replaceTargets(enterTransition, enterViews, null);
                if (sharedTransition != null)
                    TransitionSupport.this.replaceTargets(sharedTransition, sharedViews, null);
                if (exitTransition != null)
                    TransitionSupport.this.replaceTargets(exitTransition, exitViews, null);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
            }
        });
    }

    @Override
    public void setEpicenter(Object transitionObj, Rect rect) {
        Transition transition = (Transition) transitionObj;
        // A null transition gets no callback. The Rect is read each time the epicenter is
        // requested, so later changes to that Rect object take effect.
        if (transition != null) {
            transition.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    // An empty rect is no epicenter yet: the transition then picks its own.
                    return rect == null || rect.isEmpty() ? null : rect;
                }
            });
        }
    }

    @Override
    public void setEpicenter(Object transitionObj, View view) {
        // A null view leaves the epicenter as it was. The view's screen bounds are measured once,
        // now, and the same Rect is returned on every later query.
        if (view != null) {
            final Transition transition = (Transition) transitionObj;
            final Rect epicenter = new Rect();
            getBoundsOnScreen(view, epicenter);
            transition.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return epicenter;
                }
            });
        }
    }

    @Override
    public void setSharedElementTargets(Object transitionObj, View root, ArrayList<View> views) {
        // Unlike the other hooks, this one requires a TransitionSet, and any other Transition type
        // fails the cast.
        TransitionSet transition = (TransitionSet) transitionObj;
        List<View> targets = transition.getTargets();
        targets.clear();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            // Each shared view and its children are added to the set's own target list.
            FragmentTransitionImpl.bfsAddViewChildren(targets, views.get(i));
        }
        targets.add(root);
        // root is also appended to the caller's list before that list is passed to addTargets.
        views.add(root);
        // Leaves inside the set then receive the same views, including root, if they have no
        // targets of their own.
        addTargets(transition, views);
    }
}
