/* Stand-in for the spotlight overlay library (not served here): l() lays a tinted layer holding the target's
 * overlay view over the activity, and i() removes it. */
package i6;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class c_2 {

    private final Activity activity;
    private final e_2 target;
    private final int color;
    private final long duration;
    private FrameLayout layer;

    private c_2(a_2 builder) {
        activity = builder.activity;
        target = builder.target;
        color = builder.color;
        duration = builder.duration;
    }

    /**
     * Only a tinted layer holding the overlay fades in; the target's anchor and shape are never
     * read, so no circle is cut out around the target.
     */
    public void l() {
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(color);
        layer.addView(target.overlay);
        layer.setAlpha(0f);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer);
        layer.animate().alpha(1f).setDuration(duration);
        target.listener.a();
    }

    public void i() {
        if (layer != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
            target.listener.b();
        }
    }

    public static class a_2 {
        private final Activity activity;
        private e_2 target;
        private int color;
        private long duration;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public a_2 d(e_2 target) {
            this.target = target;
            return this;
        }

        public a_2 b(int color) {
            this.color = color;
            return this;
        }

        public a_2 c(long duration) {
            this.duration = duration;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
