/*
 * Opens the game's text-entry keyboard through AndroidKeyboard's static calls and drives the edit
 * field inside the latest dialog. It checks the visible, done, canceled and text states. Each test
 * launches the host activity first.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class KeyboardTest extends UnityHost {
    @Before
    public void start() {
        launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The keyboard is shown in a dialog whose content view holds the edit field as its first
     * child; this reads that child from the latest dialog.
     */
    private static KBDialog.EditView field() {
        return (KBDialog.EditView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void typingThenDoneClosesTheKeyboardAsDone() {
        AndroidKeyboard.open("Bob");
        assertTrue(AndroidKeyboard.isVisible());
        assertEquals("Bob", field().getText().toString());
        field().setText("Bobby");
        assertEquals("Bobby", AndroidKeyboard.getText());
        assertFalse(AndroidKeyboard.isDone());

        // The done editor action closes the keyboard and marks it done, not canceled.
        field().onEditorAction(field(), EditorInfo.IME_ACTION_DONE, null);
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
    }

    @Test
    public void backCancelsAndASecondCloseOnlyLogs() {
        AndroidKeyboard.open();
        // Back is caught before the input method and closes the keyboard as canceled.
        field().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isCanceled());
        assertFalse(AndroidKeyboard.isDone());

        // Closing when already closed only logs under the AndroidKeyboard tag, so the last log
        // line there is checked.
        AndroidKeyboard.close();
        assertEquals("close() Already closed. Ignore.", ShadowLog.getLogsForTag("AndroidKeyboard").get(ShadowLog.getLogsForTag("AndroidKeyboard").size() - 1).msg);
    }

    @Test
    public void textSetWhileClosedIsOnlyKeptUntilShown() {
        // While no keyboard is shown, setText keeps the text for getText but textSet stays false.
        // Once the keyboard is open, setText also fills the field.
        AndroidKeyboard.setText("kept");
        assertFalse(AndroidKeyboard.textSet());
        assertEquals("kept", AndroidKeyboard.getText());

        AndroidKeyboard.open();
        AndroidKeyboard.setText("shown");
        assertTrue(AndroidKeyboard.textSet());
        assertEquals("shown", field().getText().toString());
        AndroidKeyboard.close();
        assertFalse(AndroidKeyboard.isVisible());
    }

    @Test
    public void currentInputMethodIsRead() {
        // getCurrentIME returns the secure default input method setting as stored.
        Settings.Secure.putString(com.unity3d.player.UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example/.Ime");
        assertEquals("com.example/.Ime", AndroidKeyboard.getCurrentIME());
    }
}
