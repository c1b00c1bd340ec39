/*
 * Stand-in for the phone-field library's PhoneInputLayout (com.lamudi.phonefield), which no registry
 * serves: a phone number field checked and formatted by libphonenumber (io.michaelrocks), with the
 * members this app calls.
 */
package com.lamudi.phonefield;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class PhoneInputLayout extends LinearLayout {
    private final TextInputLayout layout;
    private final EditText editText;
    private final PhoneNumberUtil util;

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        util = PhoneNumberUtil.createInstance(context);
        layout = new TextInputLayout(context);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setHint("+1 555 555 0100");
        layout.addView(editText);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(editText.getText().toString(), Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            return null;
        }
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && util.isValidNumber(number);
    }

    public void setError(String error) {
        layout.setError(error);
    }

    // The number in E.164 form (+<country code><number>), or the typed text when it does not parse.
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? editText.getText().toString() : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }
}
