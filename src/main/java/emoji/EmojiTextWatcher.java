package emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runs EmojiCompat over text newly inserted into an EditText. If EmojiCompat is not loaded yet, it
 * registers a callback that reprocesses the whole text later.
 */
final class EmojiTextWatcher implements TextWatcher {

    private final EditText editText;
    private final boolean fallbackAllowed;
    /**
     * Passed as the maximum emoji count, so the count is effectively unlimited.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiReplaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
    private EmojiCompat.InitCallback initCallback;
    private boolean enabled;

    /**
     * Default constructor.
     *
     * @param editText EditText instance
     * @param fallbackAllowed whether emoji are processed even when EmojiCompat is not configured
     */
    EmojiTextWatcher(final EditText editText, final boolean fallbackAllowed) {
        this.editText = editText;
        this.fallbackAllowed = fallbackAllowed;
        this.enabled = true;
    }

    /**
     * @return the lazily created init callback
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new WeakEditTextCallback(this.editText);
        }
        return initCallback;
    }

    /**
     * Update given EditText with fresh emoji if emojiCompatState is loaded.
     */
    static void processEditText(final EditText pEditText, final int pEmojiCompatState) {
        // Only a finished load is processed, and only for a view that still exists and is
        // attached. A cleared weak reference arrives here as null.
        if ((pEmojiCompatState == EmojiCompat.LOAD_STATE_SUCCEEDED) && pEditText != null && pEditText.isAttachedToWindow()) {

            final Editable editable = pEditText.getEditableText();
            // The selection is saved before processing and put back afterwards, so the cursor
            // stays where it was.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);

            EmojiCompat.get().process(editable);
            EmojiFilter.updateSelection(editable, selectionStart, selectionEnd);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.editText.isInEditMode()) {
            return;
        }
        if (shouldSkipProcessing()) {
            return;
        }
        // An edit that removes more than it inserts needs no processing.
        if (before > count) {
            return;
        }
        if (!(s instanceof Spannable)) {
            // EmojiCompat expects Spannable instances
            return;
        }

        final int emojiCompatState = EmojiCompat.get().getLoadState();
        switch (emojiCompatState) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                final Spannable spannable = (Spannable) s;
                // Only the inserted range is processed, e.g. typing 2 characters at index 5
                // processes 5 to 7.
                final int newCursor = start + count;
                EmojiCompat.get().process(spannable, start, newCursor, this.maxEmojiCount,
                        this.emojiReplaceStrategy);
                break;
            // A load still running or not started waits for the init callback. Any other state is
            // ignored.
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                EmojiCompat.get().registerInitCallback(getInitCallback());
                break;
            default:
                // noop
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Updates the enable state.
     */
    public void setEnabled(boolean enable) {
        // Any change drops a pending init callback. Enabling then processes the full current text
        // right away.
        if (this.enabled != enable) {
            if (this.initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }
            this.enabled = enable;
            if (enable) {
                processEditText(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * @return true if emoji processing should be skipped
     */
    private boolean shouldSkipProcessing() {
        // Skips when disabled, or when EmojiCompat is not configured and the constructor's
        // fallback flag is false.
        return !this.enabled || (!this.fallbackAllowed && !EmojiCompat.isConfigured());
    }

    /**
     * Holds the EditText weakly, so a pending EmojiCompat callback does not keep the view alive.
     */
    private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
        private final Reference<EditText> editTextRef;

        WeakEditTextCallback(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // Passes a finished load because this callback runs only after initialization.
            processEditText(this.editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

}
