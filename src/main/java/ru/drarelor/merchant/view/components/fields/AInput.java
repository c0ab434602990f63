/*
 * A code entry ends in one of two ways: a TextWatcher fires when the text length equals the
 * maxLength filter, and an editor action listener fires on Done or an Enter key press. Both call
 * notifyListener, which passes the trimmed value on only when a listener is set.
 */
package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text input of the app's forms. As a code input it reports its value to the listener when the
 * text reaches the field's maxLength or the user confirms it (keyboard Done or Enter).
 */
public class AInput extends EditText implements IInput {

    private OnCodeInputListener codeInputListener;

    public AInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A field without a LengthFilter gives -1, which no length matches, so it reports
                // only on Done or Enter; the non-empty check keeps an empty text from firing when
                // maxLength is 0.
                if (s.length() > 0 && s.length() == getMaxLength()) {
                    notifyListener();
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter counts on its down event only, so one press does not report twice; without
                // a listener the action is left to the default handling.
                if (codeInputListener != null && (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))) {
                    notifyListener();
                    return true;
                }
                return false;
            }
        });
    }

    private int getMaxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return -1;
    }

    private void notifyListener() {
        if (codeInputListener != null) {
            codeInputListener.onChanged(getValue());
        }
    }

    @Override
    public String getValue() {
        return getText().toString().trim();
    }

    @Override
    public void setCodeInputListener(OnCodeInputListener listener) {
        codeInputListener = listener;
    }

    @Override
    public void clear() {
        // Clearing never triggers the length check, since that check needs a non-empty text.
        setText("");
        requestFocus();
    }

    @Override
    public void focus() {
        requestFocus();
        setSelection(getText().length());
    }

    @Override
    public void setWrong(String message) {
        setError(message);
    }
}
