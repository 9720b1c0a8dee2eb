/*
 * Robolectric tests of the app's dialogs, hosted by an ActivityDefault subclass that records every
 * callback as "kind id". Each test builds a dialog through AlertBuilder, InputBuilder,
 * TwoButtonDialog or showInfoDialog, idles the main looper and finds the dialog by its tag. It
 * then clicks a button by view id and checks which callbacks arrived, in what order, along with
 * the captions and returned extras.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.activities.ActivityDefault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** One of the app's own activities, recording the dialog callbacks it gets. */
    public static class Host extends ActivityDefault {
        /**
         * Filled in call order; each test gets a fresh activity, so it starts empty.
         */
        final List<String> calls = new ArrayList<>();
        Bundle lastExtras;

        @Override
        public String getScreenName() {
            return "Host";
        }

        @Override
        public void onDialogPositive(int id, Bundle extras) {
            record("positive", id, extras);
        }

        @Override
        public void onDialogNegative(int id, Bundle extras) {
            record("negative", id, extras);
        }

        @Override
        public void onDialogNeutral(int id, Bundle extras) {
            record("neutral", id, extras);
        }

        @Override
        public void onDialogDismissed(int id, Bundle extras) {
            record("dismissed", id, extras);
        }

        private void record(String call, int id, Bundle extras) {
            calls.add(call + " " + id);
            // Dismissal's extras are not kept, so lastExtras holds the button's extras even though
            // dismissal reports first.
            if (!call.equals("dismissed")) {
                lastExtras = extras;
            }
        }
    }

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private DialogFragment shown(String tag) {
        // A shown dialog is committed by a fragment transaction, so the looper must run before the
        // tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** Shows an AlertBuilder dialog of the type, clicks the button and returns the callbacks: each
     * button dismisses its dialog before it reports. */
    private List<String> answer(int type, int button) {
        // The same list is returned on every call, so it is cleared first and each result must be
        // checked before the next call.
        host.calls.clear();
        new AlertBuilder(host).setTitle(R.string.dlg_title_question).setMessage("Sure?")
                .setButtonType(type).setDialogId(7).build();
        // Type 0 is shown as an alert and every other type as a yes/no dialog, both tagged with
        // dialog id 7.
        DialogFragment dialog = shown((type == 0 ? "DialogAlert_" : "DialogYesNo_") + 7);
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host.calls;
    }

    @Test
    public void alertBuilderTypesReportThroughTheirCallbacks() {
        // In every case asserted, the positive button reports neutral. The negative button reports
        // positive for type 1 and negative for types 2 and 4, and type 2's neutral button reports
        // positive.
        assertEquals(List.of("dismissed 7", "neutral 7"), answer(0, R.id.btnPositive));
        assertEquals(List.of("dismissed 7", "neutral 7"), answer(1, R.id.btnPositive));
        assertEquals(List.of("dismissed 7", "positive 7"), answer(1, R.id.btnNegative));
        assertEquals(List.of("dismissed 7", "neutral 7"), answer(2, R.id.btnPositive));
        assertEquals(List.of("dismissed 7", "negative 7"), answer(2, R.id.btnNegative));
        assertEquals(List.of("dismissed 7", "positive 7"), answer(2, R.id.btnNeutral));
        assertEquals(List.of("dismissed 7", "neutral 7"), answer(3, R.id.btnPositive));
        assertEquals(List.of("dismissed 7", "negative 7"), answer(4, R.id.btnNegative));
    }

    @Test
    public void dialogsShowTheirCaptions() {
        new AlertBuilder(host).setMessage("Sure?").setButtonType(2).setDialogId(8).build();
        DialogFragment three = shown("DialogYesNo_8");
        assertEquals("Sure?", text(three, android.R.id.message));
        assertEquals("Yes", text(three, R.id.btnPositive));
        assertEquals("No", text(three, R.id.btnNegative));
        assertEquals("Cancel", text(three, R.id.btnNeutral));

        // TwoButtonDialog takes its captions directly and is tagged like the yes/no dialogs.
        TwoButtonDialog.newInstance("Title", "Message", "Go", "Stay",
                host.getSupportFragmentManager().beginTransaction(), 9);
        DialogFragment two = shown("DialogYesNo_9");
        assertEquals("Go", text(two, R.id.btnPositive));
        assertEquals("Stay", text(two, R.id.btnNegative));
        two.getDialog().findViewById(R.id.btnNegative).performClick();
        // There is no idle after the click, so both callbacks are made during the click itself;
        // the negative button reports positive here, as for type 1.
        assertEquals(List.of("dismissed 9", "positive 9"), host.calls);
    }

    @Test
    public void inputDialogReturnsTextOrHintWithTheParams() {
        Bundle params = new Bundle();
        params.putString("key", "value");
        InputBuilder builder = new InputBuilder(host).setDefaultText("Lap").setReturnHint(true)
                .setParams(params).setDialogId(5);
        builder.build();
        DialogFragment dialog = shown("DialogInput_5");
        // With setReturnHint, the default text becomes the field's hint, and OK on the untouched
        // field returns that hint as EXTRA_RESULT, with the params under EXTRA_PARAMS.
        assertEquals("Lap", ((EditText) dialog.getDialog().findViewById(R.id.etDialogInput)).getHint().toString());
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(List.of("dismissed 5", "neutral 5"), host.calls);
        assertEquals("Lap", host.lastExtras.getString("EXTRA_RESULT"));
        assertEquals("value", host.lastExtras.getBundle("EXTRA_PARAMS").getString("key"));

        // Building again shows a new dialog under the same tag; typed text replaces the hint as
        // the result.
        builder.build();
        dialog = shown("DialogInput_5");
        ((EditText) dialog.getDialog().findViewById(R.id.etDialogInput)).setText("Sprint");
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("Sprint", host.lastExtras.getString("EXTRA_RESULT"));

        builder.build();
        shown("DialogInput_5").getDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("positive 5", host.calls.get(host.calls.size() - 1));
        // Cancel reports positive, and there the extras are the params themselves, not wrapped
        // under EXTRA_PARAMS.
        assertEquals("value", host.lastExtras.getString("key"));
    }

    @Test
    public void cancellingReportsPositiveThenDismissed() {
        new AlertBuilder(host).setButtonType(1).setDialogId(6).build();
        // Cancelling the dialog itself, rather than pressing a button, reports before dismissal,
        // the reverse of the button order.
        shown("DialogYesNo_6").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive 6", "dismissed 6"), host.calls);
    }

    @Test
    public void showInfoDialogShowsTheInfoDialog() {
        host.showInfoDialog("Saved.");
        // showInfoDialog uses dialog_default_alert as its dialog id, so the tag is built from that
        // resource id.
        DialogFragment info = shown("DialogAlert_" + R.id.dialog_default_alert);
        assertEquals("Info", text(info, androidx.appcompat.R.id.alertTitle));
        assertEquals("Saved.", text(info, android.R.id.message));
        assertEquals("OK", text(info, R.id.btnPositive));
    }
}
