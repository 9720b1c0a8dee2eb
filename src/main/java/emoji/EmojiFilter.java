package emoji;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runs EmojiCompat over the text newly put into a TextView. While EmojiCompat is still loading,
 * the text passes unchanged and the whole text of the view is processed once it has loaded.
 */
final class EmojiFilter implements InputFilter {

    private final TextView textView;
    private EmojiCompat.InitCallback initCallback;

    EmojiFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // null keeps the new text as it is
        if (this.textView.isInEditMode() || !EmojiCompat.isConfigured()) {
            return null;
        }

        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                return EmojiCompat.get().process(source.subSequence(start, end));
            case EmojiCompat.LOAD_STATE_DEFAULT:
            case EmojiCompat.LOAD_STATE_LOADING:
                EmojiCompat.get().registerInitCallback(getInitCallback());
                return null;
            default:
                return null;
        }
    }

    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new WeakTextViewCallback(this.textView);
        }
        return this.initCallback;
    }

    /**
     * Puts the selection back after processing. A negative position means there was none.
     */
    static void updateSelection(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }

    /**
     * Holds the TextView weakly, so a pending EmojiCompat callback does not keep the view alive.
     */
    private static class WeakTextViewCallback extends EmojiCompat.InitCallback {
        private final Reference<TextView> textViewRef;

        WeakTextViewCallback(TextView textView) {
            this.textViewRef = new WeakReference<>(textView);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            TextView textView = this.textViewRef.get();
            if (textView != null && textView.isAttachedToWindow()) {
                CharSequence text = textView.getText();
                int start = Selection.getSelectionStart(text);
                int end = Selection.getSelectionEnd(text);
                CharSequence result = EmojiCompat.get().process(text);
                textView.setText(result);
                if (textView.getText() instanceof Spannable) {
                    updateSelection((Spannable) textView.getText(), start, end);
                }
            }
        }
    }
}
