/** Stand-in for the shrunk support-library ViewPropertyAnimatorListener name the app uses. */
package android.support.v4.view;

public interface aj extends ViewPropertyAnimatorListener {
}
