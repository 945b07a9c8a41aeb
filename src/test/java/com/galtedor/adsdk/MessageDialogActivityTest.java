/*
 * Checks the two simple dialogs opened through their static launchers: the message dialog renders
 * HTML, turns a typed backslash-n into a line break, caps its height at 250dp with scrolling and
 * closes on OK, while the text dialog shows the same string unchanged and closes from its close
 * view.
 */
package com.galtedor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** As typed: a literal backslash-n between the lines. */
    private static final String MESSAGE = "<b>Storage</b>\\nNetwork";

    private <T extends Activity> T open(Class<T> cls) {
        // Builds the activity from the intent the launcher just recorded, so it must be called
        // right after the launcher.
        return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void messageIsHtmlWithLineBreaksAndScrollsPast250dp() {
        MessageDialogActivity.skipMessageDialogActivity(app, "Permissions", MESSAGE);
        MessageDialogActivity a = open(MessageDialogActivity.class);
        assertEquals("Permissions", ((TextView) a.findViewById(R.id.mh_dialog_title)).getText().toString());
        TextView message = a.findViewById(R.id.mh_message_tv);
        // Tags are stripped and the two-character backslash-n becomes a newline, giving
        // "Storage\nNetwork".
        assertEquals("Storage\nNetwork", message.getText().toString());
        // The first seven characters, "Storage", must carry a bold span from the b tag.
        StyleSpan[] bold = ((Spanned) message.getText()).getSpans(0, 7, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // The cap is 250dp converted to pixels with rounding: at density 1.0 that is (int) 250.5 =
        // 250, at 2.0 it is 500.
        assertEquals((int) (250 * app.getResources().getDisplayMetrics().density + 0.5f), message.getMaxHeight());
        assertTrue(message.getMovementMethod() instanceof ScrollingMovementMethod);

        a.findViewById(R.id.mh_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void textDialogShowsTheMessageAsTypedAndCloses() {
        TextDialogActivity.skipTextDialogActivity(app, "About", MESSAGE);
        TextDialogActivity a = open(TextDialogActivity.class);
        assertEquals("About", ((TextView) a.findViewById(R.id.mh_dialog_title)).getText().toString());
        // The text dialog keeps both the tags and the literal backslash-n.
        assertEquals(MESSAGE, ((TextView) a.findViewById(R.id.mh_message_tv)).getText().toString());
        a.findViewById(R.id.mh_msg_close).performClick();
        assertTrue(a.isFinishing());
    }
}
