package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransitionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts Transition2 and PreferenceGroup2 to FragmentTransitionImpl. Object arguments are cast
 * directly, so any other type throws ClassCastException.
 */
@SuppressLint("RestrictedApi")
public class TransitionSupport extends FragmentTransitionImpl {

    // True when the transition targets any ids, names or types
    private static boolean hasEmptyTargets(Transition2 transition) {
        return !FragmentTransitionImpl.l(transition.getTargetIds()) ||
                !FragmentTransitionImpl.l(transition.getTargetNames()) ||
                !FragmentTransitionImpl.l(transition.getTargetTypes());
    }

    @Override
    public void A(Object transition, ArrayList<View> old, ArrayList<View> newViews) {
        // The set's own targets become newViews. Its leaf transitions then swap old for new
        // through q.
        PreferenceGroup2 set = (PreferenceGroup2) transition;
        if (set != null) {
            set.getTargets().clear();
            set.getTargets().addAll(newViews);
            q(set, old, newViews);
        }
    }

    @Override
    public Object B(Object transition) {
        // Wraps one transition in a new set. Null stays null.
        if (transition == null) return null;
        PreferenceGroup2 set = new PreferenceGroup2();
        set.addTransition((Transition2) transition);
        return set;
    }

    @Override
    public void a(Object transition, View view) {
        if (transition != null)
            ((Transition2) transition).addTarget(view);
    }

    @Override
    public void b(Object tr, ArrayList<View> views) {
        Transition2 transition = (Transition2) tr;
        if (transition == null) return;

        // Sets are walked recursively, so views land only on leaf transitions, and only on leaves
        // that pass both target checks.
        if (transition instanceof PreferenceGroup2) {
            PreferenceGroup2 group = (PreferenceGroup2) transition;
            int count = group.getTransitionCount();
            for (int i = 0; i < count; i++)
                b(group.getTransitionAt(i), views);
        } else if (!hasEmptyTargets(transition) && FragmentTransitionImpl.l(transition.getTargets())) {
            int vcount = views.size();
            for (int i = 0; i < vcount; i++)
                transition.addTarget(views.get(i));
        }
    }

    @Override
    public void c(ViewGroup sceneRoot, Object transition) {
        TransitionManager.beginTransition(sceneRoot, (Transition2) transition);
    }

    @Override
    public boolean e(Object transition) {
        // Only Transition2 instances are accepted.
        return transition instanceof Transition2;
    }

    @Override
    public Object g(Object transition) {
        return transition != null ? ((Transition2) transition).clone() : null;
    }

    @Override
    public Object m(Object first, Object second, Object last) {
        Transition2 firstT = (Transition2) first, secondT = (Transition2) second, lastT = (Transition2) last;
        // first and second together form a sequence. Only first gives first, only second gives
        // second, neither gives null. A non-null last is then grouped with that result in a new
        // set, so three nulls give null.
        Transition2 result = firstT;
        if (firstT != null && secondT != null) {
            // Both present - play them one after another.
            PreferenceGroup2 sequence = new PreferenceGroup2();
            sequence.addTransition(firstT);
            sequence.addTransition(secondT);
            sequence.setOrdering(1);
            result = sequence;
        } else if (firstT == null) {
            result = secondT;
        }
        if (lastT != null) {
            PreferenceGroup2 set = new PreferenceGroup2();
            if (result != null) set.addTransition(result);
            set.addTransition(lastT);
            return set;
        }
        return result;
    }

    @Override
    public Object n(Object enter, Object exit, Object overlap) {
        // Returns a set even when all three arguments are null.
        PreferenceGroup2 set = new PreferenceGroup2();
        if (enter != null) set.addTransition((Transition2) enter);
        if (exit != null) set.addTransition((Transition2) exit);
        if (overlap != null) set.addTransition((Transition2) overlap);
        return set;
    }

    @Override
    public void p(Object transition, View view) {
        if (transition != null)
            ((Transition2) transition).removeTarget(view);
    }

    @Override
    public void q(Object tr, ArrayList<View> old, ArrayList<View> newViews) {
        Transition2 transition = (Transition2) tr;
        if (transition instanceof PreferenceGroup2) {
            PreferenceGroup2 group = (PreferenceGroup2) transition;
            int count = group.getTransitionCount();
            for (int i = 0; i < count; i++)
                q(group.getTransitionAt(i), old, newViews);
        } else if (!hasEmptyTargets(transition)) {
            List<View> targets = transition.getTargets();
            // A leaf changes only when its targets hold exactly the old views as a set. Otherwise
            // it is left untouched.
            if (targets.size() != old.size() || !targets.containsAll(old))
                return;
            // A null newViews only removes the old views; t relies on this.
            int count = newViews == null ? 0 : newViews.size();
            for (int i = 0; i < count; i++)
                transition.addTarget(newViews.get(i));
            for (int i = old.size() - 1; i >= 0; i--)
                transition.removeTarget(old.get(i));
        }
    }

    @Override
    public void r(Object transition, final View view,
                  final ArrayList<View> visibleViews) {
        final Transition2 transition2 = (Transition2) transition;
        // Removes itself at the end so it fires once. Then it hides view and shows each of
        // visibleViews.
        transition2.addListener(new Transition2.TransitionListener() {
            @Override
            public void onTransitionEnd(Transition2 transition) {
                transition.removeListener(this);
                view.setVisibility(View.GONE);
                int count = visibleViews.size();
                for (int i = 0; i < count; i++) {
                    View entry = visibleViews.get(i);
                    entry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionStart(Transition2 transition) {
                // not used
            }

            @Override
            public void onTransitionCancel(Transition2 transition) {
                // not used
            }

            @Override
            public void onTransitionPause(Transition2 transition) {
                // not used
            }

            @Override
            public void onTransitionResume(Transition2 transition) {
                // not used
            }
        });
    }

    @Override
    public void t(Object transition,
                  final Object enterTransition, final ArrayList<View> enterViews,
                  final Object sharedTransition, final ArrayList<View> sharedViews,
                  final Object exitTransition, final ArrayList<View> exitViews) {
        final Transition2 transition2 = (Transition2) transition;
        // When the merged transition starts, the enter, shared and exit views are removed from
        // their transitions via q with null. The listener removes itself at the end.
        transition2.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition2 transition) {
                if (enterTransition != null)
                    TransitionSupport.this.q(enterTransition, enterViews, null);
                if (sharedTransition != null)
                    TransitionSupport.this.q(sharedTransition, sharedViews, null);
                if (exitTransition != null)
                    TransitionSupport.this.q(exitTransition, exitViews, null);
            }

            @Override
            public void onTransitionEnd(Transition2 transition) {
                transition.removeListener(this);
            }
        });
    }

    @Override
    public void u(Object transitionObj, Rect rect) {
        Transition2 transition = (Transition2) transitionObj;
        if (transition != null) {
            transition.setEpicenterCallback(new Transition2.EpicenterCallback() {
            });
        }
    }

    @Override
    public void v(Object transitionObj, View view) {
        if (view != null) {
            final Transition2 transition = (Transition2) transitionObj;
            final Rect epicenter = new Rect();
            k(view, epicenter);
            transition.setEpicenterCallback(new Transition2.EpicenterCallback() {
            });
        }
    }

    @Override
    public void z(Object transitionObj, View root, ArrayList<View> views) {
        PreferenceGroup2 transition = (PreferenceGroup2) transitionObj;
        List<View> targets = transition.getTargets();
        // The set's targets are rebuilt from views, with root added last.
        targets.clear();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            FragmentTransitionImpl.d(targets, views.get(i));
        }
        targets.add(root);
        // root is also appended to the caller's list before that list is passed to b.
        views.add(root);
        b(transition, views);
    }
}
