/*
 * Sets up emoji processing for one TextView through a delegate that is chosen once in the
 * constructor. EnabledTextHelper adds or removes an EmojiFilter in the view's input filters, and
 * wraps or unwraps its transformation method, according to its own enabled flag.
 * DisabledTextHelper forwards to an inner EnabledTextHelper only while EmojiCompat.isConfigured()
 * is true. Otherwise it passes its inputs back unchanged and only records the flag. The public
 * methods of EmojiTextHelper just forward to the delegate.
 */
package emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import util.Checks;

public final class EmojiTextHelper {

    private final TextHelperBase delegate;

    /**
     * A true processTextViewSettings gives the ungated helper. A false one gives the helper that
     * waits for EmojiCompat to be configured.
     */
    public EmojiTextHelper(TextView textView, boolean processTextViewSettings) {
        Checks.requireNotNull(textView, "textView cannot be null");
        if (processTextViewSettings) {
            this.delegate = new EnabledTextHelper(textView);
        } else {
            this.delegate = new DisabledTextHelper(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] inputFilters) {
        return this.delegate.filterInputs(inputFilters);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public void setAllCaps(boolean enabled) {
        this.delegate.setAllCaps(enabled);
    }

    public TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
        return this.delegate.wrapTransformationMethod(transformationMethod);
    }

    /**
     * Helper for enabling/disabling emojis on TextView..
     */
    private static class EnabledTextHelper extends TextHelperBase {

        private final TextView textView;
        private final EmojiFilter emojiFilter;
        /**
         * Starts true. It decides whether filterInputs adds or strips emoji filters and whether
         * wrapTransformationMethod wraps or unwraps.
         */
        private boolean enabled;

        EnabledTextHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiFilter(textView);
        }


        /**
         * The check is by identity, so only this helper's own emojiFilter prevents a copy. For
         * example, [a, b] becomes [a, b, emojiFilter], and passing that result in again returns
         * the same array.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilters) {
            for (int i = 0, n = inputFilters.length; i < n; i++) {
                // no need to add another one
                if (inputFilters[i] == this.emojiFilter) {
                    return inputFilters;
                }
            }

            final InputFilter[] newArray = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, newArray, 0, inputFilters.length);
            newArray[newArray.length - 1] = this.emojiFilter;
            return  newArray;
        }

        /**
         * Keys are array positions, and values are every EmojiFilter instance found, not only this
         * helper's own one.
         */
        private SparseArray findEmojiFilters(final InputFilter[] inputFilters) {
            final SparseArray indices = new SparseArray(1);

            for (int i = 0; i < inputFilters.length; i++) {
                final InputFilter inputFilter = inputFilters[i];
                if (inputFilter instanceof EmojiFilter) {
                    indices.put(i, inputFilter);
                }
            }

            return indices;
        }

        private InputFilter[] removeEmojiFilters(final InputFilter[] inputFilters) {
            final SparseArray positions = findEmojiFilters(inputFilters);
            if (positions.size() == 0) {
                return inputFilters;
            }

            // For example, [a, E, b] with E at position 1 gives a new array of length 2 holding
            // [a, b]. An input with no emoji filters is returned as the same array.
            final InputFilter[] newArray = new InputFilter[inputFilters.length - positions.size()];
            int newIndex = 0;

            for (int oldIndex = 0, n = inputFilters.length; oldIndex < n; oldIndex++) {
                if (positions.indexOfKey(oldIndex) >= 0) {
                    // the item has been found at that index, skip it
                    continue;
                }
                newArray[newIndex] = inputFilters[oldIndex];
                newIndex++;
            }
            return newArray;
        }

        private TransformationMethod unwrapTransformationMethod(final TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationWrapper) {
                return ((EmojiTransformationWrapper) transformationMethod).getOriginal();
            } else {
                return transformationMethod;
            }
        }

        /**
         * Reading the filters and setting them back through filterInputs lets the current flag
         * decide between adding and removing.
         */
        private void updateFilters() {
            final InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(filterInputs(filters));
        }

        /**
         * A method that is already wrapped comes back unchanged, so repeated calls never nest
         * wrappers. A null method is not matched by either instanceof check, so it gets wrapped as
         * well.
         */
        private TransformationMethod addTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationWrapper) {
                return transformationMethod;
            }
            // a PasswordTransformationMethod is left unwrapped
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationWrapper(transformationMethod);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] inputFilters) {
            if (!this.enabled) {
                // if not enabled, make sure to remove all emoji filters
                return removeEmojiFilters(inputFilters);
            }

            return addEmojiFilter(inputFilters);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setEnabled(final boolean enabled) {
            // The flag is set first because both update calls read it to choose between adding and
            // removing.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        @Override
        void setAllCaps(final boolean allCaps) {
            // Only a true value re-wraps the current transformation method. A false value leaves
            // the view as it is.
            if (allCaps) {
                updateTransformation();
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
            if (this.enabled) {
                return addTransformation(transformationMethod);
            } else {
                return unwrapTransformationMethod(transformationMethod);
            }
        }

        /**
         * DisabledTextHelper uses this to store the flag without touching the view. The flag then
         * takes effect on the next filterInputs or wrapTransformationMethod call made after
         * EmojiCompat is configured.
         */
        void setEnabledWithoutUpdate(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * This reads the view's current method, wraps or unwraps it according to the flag, and
         * sets the result back on the view.
         */
        void updateTransformation() {
            final TransformationMethod transformationMethod = this.textView.getTransformationMethod();
            final TransformationMethod newTransformationMethod = wrapTransformationMethod(transformationMethod);
            this.textView.setTransformationMethod(newTransformationMethod);
        }

    }

    /**
     * Helper that skips emoji processing while EmojiCompat is not configured.
     */
    private static class DisabledTextHelper extends TextHelperBase {

        /**
         * Holds the flag and does the actual work once EmojiCompat is configured.
         */
        private final EnabledTextHelper helper;

        DisabledTextHelper(TextView textView) {
            this.helper = new EnabledTextHelper(textView);
        }

        /**
         * @return true if EmojiCompat is not configured
         */
        private boolean isEmojiUnavailable() {
            // This is checked on every call, so configuring EmojiCompat later takes effect on the
            // next call without rebuilding the helper.
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filterInputs(final InputFilter[] inputFilters) {
            // if EmojiCompat is not configured, do nothing
            if (isEmojiUnavailable()) {
                return inputFilters;
            }
            return this.helper.filterInputs(inputFilters);
        }

        @Override
        public boolean isEnabled() {
            // Not gated on EmojiCompat, so it reports the flag remembered by setEnabled.
            return this.helper.isEnabled();
        }

        @Override
        void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // if EmojiCompat is not configured, only remember the state of the flag
                this.helper.setEnabledWithoutUpdate(enabled);
            } else {
                // When EmojiCompat is configured, the full update also applies the new state to
                // the view's filters and transformation.
                this.helper.setEnabled(enabled);
            }
        }

        @Override
        void setAllCaps(final boolean allCaps) {
            if (isEmojiUnavailable()) {
                // if EmojiCompat is not configured, do nothing
                return;
            }
            this.helper.setAllCaps(allCaps);

        }

        @Override
        TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod) {
            if (isEmojiUnavailable()) {
                return transformationMethod;
            }
            return this.helper.wrapTransformationMethod(transformationMethod);
        }

    }

    /**
     * Base class for EmojiTextHelper.
     */
    abstract static class TextHelperBase {

        abstract InputFilter[] filterInputs(InputFilter[] inputFilters);

        public abstract boolean isEnabled();

        abstract void setEnabled(boolean enabled);

        abstract void setAllCaps(boolean allCaps);

        abstract TransformationMethod wrapTransformationMethod(final TransformationMethod transformationMethod);
    }
    
}
