/*
 * Sets up an EditText like KBDialog's inner EditView: single-line, transparent, zero-sized and
 * moved off-screen, with the keyboard's action key set to Done. Its pre-input-method key hooks
 * only log and then pass events on to EditText unchanged. The listener it receives is stored and
 * not called.
 */
package gl.fx.unity_android_library;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class KBView extends EditText {
    private KBInputListener listener;

    public KBView(Context context, KBInputListener listener) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        setSingleLine();
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        setMinWidth(0);
        setMinHeight(0);
        setMaxWidth(0);
        setMaxHeight(0);
        setHeight(0);
        setWidth(0);
        setX(-1000);

        this.listener = listener;
    }

    /**
     * Logs each key before the input method sees it, then keeps EditText's default handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.i("AndroidKeyboard", "onKeyPreIme. keyCode="+keyCode);

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.i("AndroidKeyboard", "dispatchKeyEventPreIme");
        return super.dispatchKeyEventPreIme(event);
    }
}
