/*
 * Implements an input method with its own key layouts: normal, shifted, and two symbol pages, each
 * loaded in a night-vision variant when SkySafariActivity reports night vision. onCreateInputView
 * builds the views through recreateViews, and onStartInputView rebuilds them if the night-vision
 * state has changed since the last build. onKey turns key codes into edits on the current input
 * connection, while the mode keys change mKeyboardSelected and apply it through setKeyboard.
 * Previews are switched off by mode, editing and space keys and switched back on by any other key
 * press.
 */
package com.norvelin.skysafari;

import android.content.ContextWrapper;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    public static final String NAME = "com.norvelin.skysafari.KeyboardService";

    private KeyboardView mKeyboardView;
    private Keyboard mKeyboard;
    private Keyboard mKeyboardShift;
    private Keyboard mKeyboardSymbols;
    private Keyboard mKeyboardSymbolsTwo;

    private boolean isCaps = false;
    private boolean isSetupForNightVision;

    private String mCurrentLanguage;

    /**
     * These tags are compared only for equality and as switch cases, so they just need distinct
     * values.
     */
    private final int NORMAL_KEYBOARD = 100;
    private final int SYMBOL_KEYBOARD = 200;
    private final int SYMBOL_KEYBOARD_TWO = 300;
    private final int SHIFT_KEYBOARD = 400;

    private int mKeyboardSelected = NORMAL_KEYBOARD;


    @Override
    public void onPress(int i) {

        // Preview is re-enabled only for character keys; -101 is the symbol page toggle handled in
        // onKey.
        if (i != Keyboard.KEYCODE_DELETE
                && i != Keyboard.KEYCODE_SHIFT
                && i != Keyboard.KEYCODE_DONE
                && i != ' '
                && i != Keyboard.KEYCODE_MODE_CHANGE
                && i != -101
                && !mKeyboardView.isPreviewEnabled()) {
            mKeyboardView.setPreviewEnabled(true);
        }
    }

    @Override
    public void onRelease(int i) {
    }

    @Override
    public void onKey(int i, int[] keyCodes) {

        InputConnection inputConnection = getCurrentInputConnection();
        // With no input connection, the key is ignored, including mode keys.
        if (inputConnection == null) return;

        switch (i) {

            // Toggles between the two symbol keyboards
            case -101:
                mKeyboardView.setPreviewEnabled(false);

                // Pressed from a non-symbol layout, -101 only turns preview off and keeps the
                // current layout.
                if (mKeyboardSelected == SYMBOL_KEYBOARD) {
                    mKeyboardSelected = SYMBOL_KEYBOARD_TWO;
                    setKeyboard();
                } else if (mKeyboardSelected == SYMBOL_KEYBOARD_TWO) {
                    mKeyboardSelected = SYMBOL_KEYBOARD;
                    setKeyboard();
                }
                break;


            case Keyboard.KEYCODE_MODE_CHANGE:
                mKeyboardView.setPreviewEnabled(false);


                // Either letter layout goes to the first symbol page, and either symbol page
                // returns to normal. The shift layout is not restored afterwards.
                if (mKeyboardSelected == NORMAL_KEYBOARD) {
                    mKeyboardSelected = SYMBOL_KEYBOARD;
                } else if (mKeyboardSelected == SHIFT_KEYBOARD) {
                    mKeyboardSelected = SYMBOL_KEYBOARD;
                } else if (mKeyboardSelected == SYMBOL_KEYBOARD) {
                    mKeyboardSelected = NORMAL_KEYBOARD;
                } else if (mKeyboardSelected == SYMBOL_KEYBOARD_TWO) {
                    mKeyboardSelected = NORMAL_KEYBOARD;
                }

                setKeyboard();
                break;


            case Keyboard.KEYCODE_DELETE:
                mKeyboardView.setPreviewEnabled(false);

                CharSequence selectedText = inputConnection.getSelectedText(0);

                // With no selection, one character before the cursor is removed; with a selection,
                // committing an empty string replaces it.
                if (TextUtils.isEmpty(selectedText)) {
                    inputConnection.deleteSurroundingText(1, 0);
                } else {
                    inputConnection.commitText("", 1);
                }
                break;

            case Keyboard.KEYCODE_SHIFT:
                mKeyboardView.setPreviewEnabled(false);

                // For Korean, shift swaps whole layouts, and from a symbol page it goes to normal
                // because that page is not NORMAL_KEYBOARD. Other languages set the shifted state
                // on the current keyboard, and commitText reads isCaps.
                if (mCurrentLanguage.equals("ko")) {
                    mKeyboardSelected = mKeyboardSelected == NORMAL_KEYBOARD ? SHIFT_KEYBOARD : NORMAL_KEYBOARD;

                    setKeyboard();

                } else {
                    isCaps = !isCaps;

                    mKeyboardView.getKeyboard().setShifted(isCaps);
                    mKeyboardView.invalidateAllKeys();
                }

                break;

            case Keyboard.KEYCODE_DONE:
                mKeyboardView.setPreviewEnabled(false);

                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;

            // Space is committed like any character but keeps previews off.
            case 32:
                mKeyboardView.setPreviewEnabled(false);
                commitText(i, inputConnection);

                break;

            default:
                commitText(i, inputConnection);
                break;

        }
    }

    private void commitText(int i, InputConnection inputConnection) {
        // The key code is cast to a char, so it is committed as one UTF-16 unit. While isCaps is
        // set, letters are upper-cased: 97 ('a') commits "A". isCaps stays set until shift is
        // pressed again.
        char code = (char) i;

        if (Character.isLetter(code) && isCaps) {
            code = Character.toUpperCase(code);
        }

        inputConnection.commitText(String.valueOf(code), 1);
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public View onCreateCandidatesView() {
        return super.onCreateCandidatesView();
    }

    @Override
    public View onCreateInputView() {

        // The night-vision state is recorded here so onStartInputView can detect a change later.
        isSetupForNightVision = SkySafariActivity.isNightVision();
        recreateViews();

        return mKeyboardView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {

        Window window = getWindow().getWindow();
        // The navigation bar color comes from the theme attribute. In night vision, the light
        // navigation bar flag is added as well.
        window.setNavigationBarColor(Utility.colorFromAttr(android.R.attr.navigationBarColor));

        if (SkySafariActivity.isNightVision()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }


        // If night vision was toggled since the last build, the keys are rebuilt with the other
        // layout variants and the new view is installed.
        if (isSetupForNightVision != SkySafariActivity.isNightVision()) {
            isSetupForNightVision = SkySafariActivity.isNightVision();
            recreateViews();

            setInputView(mKeyboardView);
        }

        super.onStartInputView(info, restarting);
    }


    private void recreateViews() {

        // The language is read on every rebuild and decides how shift behaves in onKey.
        mCurrentLanguage = Locale.getDefault().getLanguage();

        ContextWrapper context = this;

        // When an activity instance exists, its inflater builds the view and it also serves as the
        // Keyboard context; otherwise the service itself is used.
        if (SkySafariActivity.currentInstance != null) {

            LayoutInflater layoutInflater = SkySafariActivity.currentInstance.getLayoutInflater();
            mKeyboardView = (KeyboardView) layoutInflater.inflate(R.layout.keyboard_keyboard, null);

            context = SkySafariActivity.currentInstance;

        } else {

            mKeyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_keyboard, null);
        }

        mKeyboard = new Keyboard(context, SkySafariActivity.isNightVision() ? R.xml.keys_layout_nv : R.xml.keys_layout);
        mKeyboardShift = new Keyboard(context, SkySafariActivity.isNightVision() ? R.xml.keys_layout_shift_nv : R.xml.keys_layout_shift);
        mKeyboardSymbols = new Keyboard(context, SkySafariActivity.isNightVision() ? R.xml.keys_symbols_layout_nv : R.xml.keys_symbols_layout);
        mKeyboardSymbolsTwo = new Keyboard(context, SkySafariActivity.isNightVision() ? R.xml.keys_symbols_two_layout_nv : R.xml.keys_symbols_two_layout);

        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setOnKeyboardActionListener(this);

        // This swaps in the selected layout, so a rebuild keeps the symbol page or shift layout
        // that was in use.
        setKeyboard();
    }


    private void setKeyboard() {

        // Every layout gets 10 px of top padding; only normal and the first symbol page also get
        // 10 px at the bottom.
        switch (mKeyboardSelected) {
            case SYMBOL_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboardSymbols);
                mKeyboardView.setPadding(0, 10, 0, 10);
                break;

            case SYMBOL_KEYBOARD_TWO:
                mKeyboardView.setKeyboard(mKeyboardSymbolsTwo);
                mKeyboardView.setPadding(0, 10, 0, 0);
                break;

            case SHIFT_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboardShift);
                mKeyboardView.setPadding(0, 10, 0, 0);
                break;

            case NORMAL_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboard);
                mKeyboardView.setPadding(0, 10, 0, 10);
                break;
        }
    }

}
