package ng.echurch.mobile.host;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: framework drawables named by class (such as the progress spinner) are loaded from
 * the sandbox's Android classes, not from the class path's uninstrumented copy.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws Exception {
        return Class.forName(className, true, Drawable.class.getClassLoader()).asSubclass(Drawable.class)
                .getDeclaredConstructor().newInstance();
    }
}
