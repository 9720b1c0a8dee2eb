/*
 * Wraps a TextView's transformation method so the displayed text also gets EmojiCompat processing,
 * and passes focus changes on to the wrapped method.
 */
package emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Runs EmojiCompat over what the wrapped transformation method gives, or over the plain text when
 * it wraps none.
 */
class EmojiTransformationWrapper implements TransformationMethod {

    private final TransformationMethod original;

    EmojiTransformationWrapper(TransformationMethod original) {
        this.original = original;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor the text is returned untouched, without even the wrapped
        // transformation.
        if (view.isInEditMode()) {
            return source;
        }

        CharSequence text = this.original == null ? source : this.original.getTransformation(source, view);
        // Processing happens only once EmojiCompat has loaded. Before that, or when the wrapped
        // method gives null, its result is returned as is.
        if (text != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(text);
        }
        return text;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.original != null) {
            this.original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    public TransformationMethod getOriginal() {
        return this.original;
    }
}
