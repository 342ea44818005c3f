package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * AppCompat 27.0.2 (DrawableUtils, AppCompatProgressBarHelper) checks drawables against this interface
 * of support-compat 27; support-compat 28.0.0, which the build needs, renamed it WrappedDrawable.
 */
public interface DrawableWrapper {

    /**
     * These signatures must stay as they are, because drawables are checked against this exact
     * interface type.
     */
    Drawable getWrappedDrawable();

    void setWrappedDrawable(Drawable drawable);
}
