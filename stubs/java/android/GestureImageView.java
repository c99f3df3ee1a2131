// Stand-in for the gesture-imageview library's GestureImageView (an ImageView for the full-screen picture viewer).
package android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch zoom or panning here, unlike the library's view.
 */
public class GestureImageView extends ImageView {
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
