package com.tencent.tmgp.ztxy.util;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Input filters for text fields. Each call adds its filter to the ones the field already has.
 */
public class CommonUtils {

    /**
     * The field refuses spaces (and other whitespace).
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, (source, start, end, dest, dstart, dend) -> refuse(source, start, end, false));
    }

    /**
     * The field refuses special characters: anything that is not a letter or a digit.
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        addFilter(editText, (source, start, end, dest, dstart, dend) -> refuse(source, start, end, true));
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    /**
     * Returns null to accept the input as typed, or the input without the refused characters.
     */
    private static CharSequence refuse(CharSequence source, int start, int end, boolean special) {
        StringBuilder kept = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean refused = special ? !Character.isLetterOrDigit(c) : Character.isWhitespace(c);
            if (refused) {
                changed = true;
            } else {
                kept.append(c);
            }
        }
        return changed ? kept : null;
    }
}
