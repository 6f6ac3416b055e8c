/*
 * Forwards each setter to the view's ViewPropertyAnimator and returns itself for chaining; cancel
 * and start return nothing. setListener adapts an androidx listener to a platform Animator
 * listener. Below API 16 it instead stores the caller's listener as a view tag and installs
 * CompatAnimatorListener. That listener runs the pending start and end actions and the layer-type
 * change held in this object's package-private fields, then forwards to the tagged listener.
 * setUpdateListener has an effect only from API 19 on.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Chainable wrapper over a view's animate() builder. The view is held weakly, so a pending setup
 * does not keep a discarded view alive. Once the view is collected, every call does nothing, and
 * getDuration returns 0.
 */
public final class ViewAnimatorCompat {
    private WeakReference<View> viewRef;
    /**
     * -1 means no layer type is pending. A value above -1 is applied in onAnimationEnd and then
     * reset to -1.
     */
    int layerType = -1;
    /**
     * Each action runs at most once, because the listener clears the field before running it.
     */
    Runnable startAction = null;
    Runnable endAction = null;

    ViewAnimatorCompat(View view) {
        viewRef = new WeakReference<View>(view);
    }

    public ViewAnimatorCompat alpha(float value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().alpha(value);
        }
        return this;
    }

    /**
     * A null listener clears any listener on the animator instead of leaving an older one
     * attached.
     */
    private void applyListener(final View view, final androidx.core.view.ViewPropertyAnimatorListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }

    }

    public void cancel() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public long getDuration() {
        View view = viewRef.get();
        return view != null ? view.animate().getDuration() : 0L;
    }

    public ViewAnimatorCompat setDuration(long value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setDuration(value);
        }
        return this;
    }

    public ViewAnimatorCompat setInterpolator(Interpolator value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(value);
        }
        return this;
    }

    public ViewAnimatorCompat setListener(androidx.core.view.ViewPropertyAnimatorListener listener) {
        View view = viewRef.get();
        if (view != null) {
            if (android.os.Build.VERSION.SDK_INT < 16) {
                // The caller's listener is kept on the view under this tag key, and
                // CompatAnimatorListener reads it back from there on each callback.
                view.setTag(2113929216, listener);
                listener = new CompatAnimatorListener(this);
            }

            applyListener(view, listener);
        }

        return this;
    }

    public ViewAnimatorCompat setStartDelay(long value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(value);
        }

        return this;
    }

    public ViewAnimatorCompat setUpdateListener(final androidx.core.view.ViewPropertyAnimatorUpdateListener listener) {
        final View view = viewRef.get();
        // Below API 19 this call has no effect.
        if (view != null && android.os.Build.VERSION.SDK_INT >= 19) {
            ValueAnimator.AnimatorUpdateListener updateListener;
            if (listener != null) {
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        listener.onAnimationUpdate(view);
                    }
                };
            } else {
                updateListener = null;
            }

            view.animate().setUpdateListener(updateListener);
        }

        return this;
    }

    public void start() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().start();
        }
    }

    public ViewAnimatorCompat translationY(float value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().translationY(value);
        }
        return this;
    }

    static class CompatAnimatorListener implements androidx.core.view.ViewPropertyAnimatorListener {
        /**
         * Cleared on start and set at the end of onAnimationEnd. Below API 16, a second end
         * callback with no start in between skips the end action and the listener.
         */
        boolean wasStarted;
        ViewAnimatorCompat owner;

        CompatAnimatorListener(ViewAnimatorCompat owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationCancel(View view) {
            // The listener is read from the view tag, so a cancel reaches whichever listener was
            // set last on that view.
            Object animatorTag = view.getTag(2113929216);
            androidx.core.view.ViewPropertyAnimatorListener listener = null;
            if (animatorTag instanceof androidx.core.view.ViewPropertyAnimatorListener) {
                listener = (androidx.core.view.ViewPropertyAnimatorListener) animatorTag;
            }
            if (listener != null) {
                listener.onAnimationCancel(view);
            }

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onAnimationEnd(View view) {
            // Runs before the API check, so a pending layer type is restored on every end
            // callback.
            if (owner.layerType > -1) {
                view.setLayerType(owner.layerType, null);
                owner.layerType = -1;
            }

            if (android.os.Build.VERSION.SDK_INT < 16 && wasStarted) {
                return;
            }

            if (owner.endAction != null) {
                // The field is cleared before the Runnable runs, so an endAction the Runnable sets
                // for the next run is neither wiped out nor run twice.
                Runnable endAction = owner.endAction;
                owner.endAction = null;
                endAction.run();
            }

            Object nextTag = view.getTag(2113929216);
            androidx.core.view.ViewPropertyAnimatorListener listener = null;
            if (nextTag instanceof androidx.core.view.ViewPropertyAnimatorListener) {
                listener = (androidx.core.view.ViewPropertyAnimatorListener) nextTag;
            }

            if (listener != null) {
                listener.onAnimationEnd(view);
            }
            wasStarted = true;
        }

        @Override
        public void onAnimationStart(View view) {
            // Reset here so the next end callback is treated as the end of this run.
            wasStarted = false;
            if (owner.layerType > -1) {
                // While a layer type is pending, the view uses layer type 2 for the animation.
                // onAnimationEnd then applies the stored type.
                view.setLayerType(2, null);
            }


            if (owner.startAction != null) {
                Runnable startAction = owner.startAction;
                owner.startAction = null;
                startAction.run();
            }

            Object nextTag = view.getTag(2113929216);
            androidx.core.view.ViewPropertyAnimatorListener listener = null;
            if (nextTag instanceof androidx.core.view.ViewPropertyAnimatorListener) {
                listener = (androidx.core.view.ViewPropertyAnimatorListener) nextTag;
            }

            if (listener != null) {
                listener.onAnimationStart(view);
            }
        }
    }
}
