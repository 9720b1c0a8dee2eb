/* Stand-in for the spotlight overlay library (not served here): a target: its anchor, shape, overlay view and listener. */
package i6;

import android.graphics.PointF;
import android.view.View;

public class e_2 {

    final PointF anchor;
    final k6.a_2 shape;
    final View overlay;
    final b_2 listener;

    private e_2(a_2 builder) {
        anchor = builder.anchor;
        shape = builder.shape;
        overlay = builder.overlay;
        listener = builder.listener;
    }

    public static class a_2 {
        private PointF anchor;
        private k6.a_2 shape;
        private View overlay;
        private b_2 listener;

        public a_2 b(PointF anchor) {
            this.anchor = anchor;
            return this;
        }

        public a_2 e(k6.a_2 shape) {
            this.shape = shape;
            return this;
        }

        public a_2 d(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public a_2 c(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
