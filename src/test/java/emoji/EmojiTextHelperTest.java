/*
 * Tests EmojiTextHelper and EmojiTextWatcher with EmojiCompat not configured, configured but still
 * loading, and loaded. setUp() resets EmojiCompat to unconfigured and gives a fresh TextView a
 * single length filter; configure() installs a Config whose loader only keeps the callback, and
 * loaded() completes loading with a metadata repo built from Typeface.DEFAULT and then drains the
 * main looper. The tests check how filters are added, how transformation methods are wrapped and
 * unwrapped when the helper is switched on and off, and that text passes through unchanged.
 */
package emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextHelperTest {

    /**
     * Kept as a field so tests can check by identity that the helper leaves it first.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(10);
    private EmojiCompat.MetadataRepoLoaderCallback loader;
    private TextView textView;

    @Before
    public void setUp() {
        // Resetting to null clears the EmojiCompat instance, so each test starts unconfigured.
        EmojiCompat.reset((EmojiCompat) null);
        textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setFilters(new InputFilter[] {lengthFilter});
    }

    /** Configures EmojiCompat; its metadata loads when the test calls loaded(). */
    private void configure() {
        // Config is abstract, so an anonymous subclass is used; the loader only stores the
        // callback, which keeps the load state at LOADING until loaded() is called.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> loader = callback) { });
    }

    private void loaded() {
        loader.onLoaded(MetadataRepo.create(Typeface.DEFAULT));
        // Idling delivers the completion work that loading posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enabledHelperAddsOneFilterAndWrapsOnceUntilSwitchedOff() {
        EmojiTextHelper helper = new EmojiTextHelper(textView, true);
        InputFilter[] filters = helper.filterInputs(textView.getFilters());
        // An enabled helper appends one EmojiFilter after the existing filters; an array that
        // already holds it comes back as the same instance.
        assertEquals(2, filters.length);
        assertSame(lengthFilter, filters[0]);
        assertTrue(filters[1] instanceof EmojiFilter);
        assertSame(filters, helper.filterInputs(filters));
        textView.setFilters(filters);

        TransformationMethod plain = SingleLineTransformationMethod.getInstance();
        TransformationMethod wrapped = helper.wrapTransformationMethod(plain);
        // The wrapper keeps the original method, wrapping a wrapper returns it unchanged, and the
        // password method is not wrapped.
        assertSame(plain, ((EmojiTransformationWrapper) wrapped).getOriginal());
        assertSame(wrapped, helper.wrapTransformationMethod(wrapped));
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        assertSame(password, helper.wrapTransformationMethod(password));

        // the filter passes text unchanged while EmojiCompat is not configured
        textView.setText("abc");
        assertEquals("abc", textView.getText().toString());

        textView.setTransformationMethod(wrapped);
        helper.setAllCaps(false);
        assertTrue(helper.isEnabled());
        assertEquals(2, textView.getFilters().length);
        // Turning the helper off removes its filter and puts the original method back in place of
        // the wrapper.
        helper.setEnabled(false);
        assertFalse(helper.isEnabled());
        assertArrayEquals(new InputFilter[] {lengthFilter}, textView.getFilters());
        assertSame(plain, textView.getTransformationMethod());
    }

    @Test
    public void disabledHelperWaitsForEmojiCompatToBeConfigured() {
        EmojiTextHelper helper = new EmojiTextHelper(textView, false);
        InputFilter[] filters = textView.getFilters();
        // A helper created disabled passes filters and transformation methods through unchanged,
        // and turning it off again changes nothing.
        assertSame(filters, helper.filterInputs(filters));
        TransformationMethod plain = SingleLineTransformationMethod.getInstance();
        assertSame(plain, helper.wrapTransformationMethod(plain));
        helper.setEnabled(false);
        assertFalse(helper.isEnabled());
        assertSame(filters, textView.getFilters());

        configure();
        // Once EmojiCompat is configured, enabling adds the filter at index 1 and wraps the
        // method.
        helper.setEnabled(true);
        assertTrue(helper.isEnabled());
        assertTrue(textView.getFilters()[1] instanceof EmojiFilter);
        assertTrue(helper.wrapTransformationMethod(plain) instanceof EmojiTransformationWrapper);
    }

    @Test
    public void filterAndWrapperProcessOnceEmojiCompatHasLoaded() {
        configure();
        EmojiTextHelper helper = new EmojiTextHelper(textView, true);
        textView.setFilters(helper.filterInputs(textView.getFilters()));
        textView.setText("hi");
        assertEquals(EmojiCompat.LOAD_STATE_LOADING, EmojiCompat.get().getLoadState());

        loaded();
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
        textView.setText("hello");
        assertEquals("hello", textView.getText().toString());
        // Wrapping null still gives a method that returns the text; with this metadata "hey" comes
        // back unchanged.
        TransformationMethod wrapped = helper.wrapTransformationMethod(null);
        assertEquals("hey", wrapped.getTransformation("hey", textView).toString());
    }

    @Test
    public void watcherSkipsWithoutEmojiCompatAndProcessesTheInsertedTextOnceLoaded() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        EmojiTextWatcher watcher = new EmojiTextWatcher(editText, false);
        // EmojiCompat.get() would throw here: not configured and no fallback, so it is skipped
        watcher.onTextChanged(new SpannableStringBuilder("ab"), 0, 0, 2);

        configure();
        // Once configured and loaded, inserting "xy" at index 1 gives "axyb", and switching the
        // watcher off and on again leaves the text as it is.
        editText.addTextChangedListener(watcher);
        editText.setText("ab");
        loaded();
        editText.getText().insert(1, "xy");
        assertEquals("axyb", editText.getText().toString());
        watcher.setEnabled(false);
        watcher.setEnabled(true);
        assertEquals("axyb", editText.getText().toString());
    }
}
