/*
 * Stand-in for the page change listener of the onboarding library that OnboarderActivity was
 * built on (not served by a registry).
 */
package unnamed;

public interface OnboarderPageListener {
    void onPageChanged(int position);
}
