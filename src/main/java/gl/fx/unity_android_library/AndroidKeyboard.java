/*
 * Drives a hidden Android text field from Unity. Static synchronized entry points open, fill,
 * close and poll a KBDialog whose soft keyboard edits text while the game stays visible. The
 * instance registers itself as the dialog's KBInputListener, so edits update lastKnownInputText
 * and the Done or back keys set the final KeyboardState. Creating the dialog, setting its text and
 * dismissing it are posted to the UI thread, so their effects appear only after the calling method
 * returns. Callers poll isDone, isCanceled, textSet and getText for results.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {
    static final String logTag = "AndroidKeyboard";

    /**
     * Lazily created singleton, reached from the synchronized static methods and from KBDialog on
     * the UI thread.
     */
    private static AndroidKeyboard _instance = null;

    private KBView view = null;
    private String lastKnownInputText = "";
    private KBDialog inputDialog = null;
    private KeyboardState state = KeyboardState.none;
    /**
     * Set true by KBDialog.show and false by its dismiss and by doClose; while true, every text
     * change marks the state cancelled.
     */
    public boolean active = false;
    /**
     * Cleared by SetText and set again by afterTextChanged, so textSet() reports whether the last
     * requested text has reached the field.
     */
    private boolean isTextSet = true;

    private AndroidKeyboard() {
    }

    public static AndroidKeyboard instance() {
        if (_instance == null) {
            _instance = new AndroidKeyboard();
        }
        return _instance;
    }

    // Public interface functions
    public static synchronized void open() {
        Log.i(logTag,"open");
        instance().doOpen();
    }

    public static synchronized boolean textSet() {
        return instance().isTextSet;
    }

    public static synchronized void open(String _text) {
        Log.i(logTag,"AndroidKeyboard.open with text="+_text);
        instance().doOpen(_text);
    }

    public static synchronized void close() {
        Log.i(logTag,"AndroidKeyboard.close");
        instance().doClose();
    }

    public static synchronized boolean isDone() {
        return instance().doIsDone();
    }

    public static synchronized boolean isCanceled() { return instance().doIsCanceled(); }

    public static synchronized boolean isVisible() {
        return instance().doIsVisible();
    }

    public static synchronized String getText() {
        return instance().doGetText();
    }

    public static synchronized void setText(String text) {
        instance().SetText(text);
    }


    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doOpen() {
        Log.i(logTag,"doOpen");
        if (doIsVisible()) {
            Log.e(logTag,"open() Already visible. Ignore.");
            return;
        }
        // Reset before showing so that a done or cancelled result from an earlier session is not
        // read as this one's.
        state = KeyboardState.none;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because two open calls made before the first
                // runnable runs both pass the first check. Runnables run in order, so the second
                // sees the dialog the first one showed.
                if (doIsVisible()) {
                    Log.e(logTag,"open() Already visible. Ignore.");
                    return;
                }
                inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this);
                inputDialog.show();
            }
        });
    }

    private void doOpen(String text) {
        Log.i(logTag,"doOpen with text="+text);
        // doOpen and SetText post to the UI thread in this order, so the dialog exists when the
        // text runnable runs.
        doOpen();
        SetText(text);
    }

    private void SetText(String text) {
        // Stored at once so getText returns it even before the UI thread applies it to the field.
        lastKnownInputText = text;
        Log.i(logTag,"SetText: "+text);

        Log.i(logTag, "Before setting text");
        isTextSet = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the dialog isn't showing, the text is only stored, and isTextSet stays false
                // until a later edit fires afterTextChanged.
                if (isVisible()) {
                    inputDialog.SetText(text);
                }
            }
         });
    }

    public static String getCurrentIME() {
        // Reads the id of the system's default input method.
        String currentIME = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        Log.i(logTag,"currentIME = " + currentIME);
        return currentIME;
    }

    private void doClose() {
        Log.i(logTag, "doClose");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Handles a close with no dialog, such as two queued close calls, so only the
                // first one dismisses.
                if (inputDialog == null) {
                    Log.e(logTag, "close() Already closed. Ignore.");
                    return;
                }
                inputDialog.dismiss();
                inputDialog = null;
                active = false;
            }
        });
    }

    private boolean doIsVisible() {
        return inputDialog != null && inputDialog.isShowing();
    }

    public boolean doIsDone() {
        // Requires the dialog to be hidden, so a result is reported only once the session has
        // ended. After Done, this stays false until the posted dismiss runs.
        return !doIsVisible() && state == KeyboardState.done;
    }

    public boolean doIsCanceled() {
        return !doIsVisible() && state == KeyboardState.cancelled;
    }

    public String doGetText() {
        return lastKnownInputText;
    }

    /** KBInputListener's **/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(logTag,"onTextChanged, s="+s.toString());
        // Stores every edit, including those caused by SetText, so getText tracks what the field
        // holds.
        lastKnownInputText = s.toString();
        // While the dialog shows, any edit sets cancelled; done is reported only when the Done
        // action sets it after the last edit.
        if (active) {
            state = KeyboardState.cancelled;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        isTextSet = true;
        Log.i(logTag, "afterTextChanged. isTextSet="+isTextSet);
    }

    @Override
    public void onTextCompleted(KeyboardState state) {
        Log.i(logTag, "onTextCompleted. State="+state.toString());
        // EditView reports done on the Done action and cancelled on the back key, just before it
        // closes the keyboard.
        this.state = state;
    }
}
