/*
 * Shows a borderless dialog at the bottom of the screen holding an invisible single-line EditView,
 * so only the soft keyboard appears over the Unity view. While the dialog is started, edits reach
 * the KBInputListener as TextWatcher events. The Done action and the back key report a final
 * KeyboardState and close through AndroidKeyboard. show and dismiss keep AndroidKeyboard's active
 * flag in step with the dialog.
 */
package gl.fx.unity_android_library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KBDialog extends Dialog implements View.OnClickListener {
    private final EditView v;
    private final KBInputListener listener;
    private boolean textCompleted = false;

    public KBDialog(Context context, KBInputListener listener) {
        super(context);

        Log.i(AndroidKeyboard.logTag, "new KBDialog");

        super.getWindow().setGravity(Gravity.BOTTOM);

        // Window features must be requested before setContentView further down, or Android throws.
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Lets touches outside the dialog pass to the window behind, so the game keeps receiving
        // input while the user types.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Asks for the soft keyboard to show when the dialog's window gains focus.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.listener = listener;

        v = new EditView(context, listener);
        // The listener is the AndroidKeyboard, which then sees every change to the field's text,
        // including changes made by SetText.
        v.addTextChangedListener(this.listener);
        super.setContentView(v);

        v.setFocusableInTouchMode(true);

        // Keep the edit view practically invisible
        v.setHeight(1);
        v.setWidth(1);
        v.setWillNotDraw(true);
        v.setCursorVisible(false);
        v.setAlpha(0);

        // Without this, the dialog's default dimming would darken the game behind the keyboard.
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View view) {
        Log.i(AndroidKeyboard.logTag, "onClick");
    }

    public void SetText(String text) {
        // Null is treated as empty so that setText and length still work.
        if (text == null) {
            text = "";
        }
        v.setText(text);
        // Puts the cursor after the last character so typing appends: for "abc" the selection is
        // index 3. Skipped for empty text.
        if (text.length() > 0) {
            v.setSelection(text.length());
        }
    }

    @Override
    public void show() {
        super.show();
        Log.i(AndroidKeyboard.logTag, "show");
        // The field must hold focus before showSoftInput, which is given this view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean res = imm.showSoftInput(v, 0);
        // showSoftInput returns false when it did not show the keyboard, and the retry forces it.
        if (!res) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
        AndroidKeyboard.instance().active = true;
        Log.i(AndroidKeyboard.logTag, "Active = "+AndroidKeyboard.instance().active);
    }

    @Override
    public void dismiss() {
        Log.i(AndroidKeyboard.logTag, "dismiss()");
        // Cleared here as well as in doClose, so any route that dismisses the dialog resets the
        // flag.
        AndroidKeyboard.instance().active = false;
        Log.i(AndroidKeyboard.logTag, "Active = "+AndroidKeyboard.instance().active);
        super.dismiss();
    }

    @Override
    protected void onStop () {
        Log.i(AndroidKeyboard.logTag,"onStop()");
        super.onStop();
        // Removing the watcher stops later text changes from reaching AndroidKeyboard once the
        // dialog has stopped.
        v.removeTextChangedListener(listener);
    }

    class EditView extends EditText implements TextView.OnEditorActionListener {
        private KBInputListener listener;

        public EditView(Context context, KBInputListener listener) {
            super(context);

            setFocusable(true);
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // The action key reports Done. The two flags keep the input method from replacing the
            // screen with its own full-screen editor.
            setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

            setSingleLine();
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(Color.TRANSPARENT);
            setMinWidth(0);
            setMinHeight(0);
            setMaxWidth(0);
            setMaxHeight(0);
            // Moves the field off-screen in addition to making it transparent.
            setX(-1000);

            setOnEditorActionListener(this);
            this.listener = listener;
        }
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            Log.i(AndroidKeyboard.logTag,"onKeyPreIme. keyCode="+keyCode);
            // Catching back before the input method lets it end the session as cancelled.
            // Returning true consumes the key, so the input method and dialog don't also handle
            // it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i(AndroidKeyboard.logTag,"KEYCODE_BACK");
                listener.onTextCompleted(KeyboardState.cancelled);
                AndroidKeyboard.close();
                return true;
            }
            else {
                return super.onKeyPreIme(keyCode, event);
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Log.i(AndroidKeyboard.logTag,"onEditorAction");
            // Other action ids are consumed too, because true is returned, but they leave the
            // dialog open.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i(AndroidKeyboard.logTag, "KeyEvent.ACTION_UP");
                AndroidKeyboard.instance().onTextCompleted(KeyboardState.done);
                AndroidKeyboard.close();
            }
            return true;
        }
    }
}
