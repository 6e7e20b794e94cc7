package co.sysadex.agronetoapp.utils;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Form checks used by the answer, question and profile forms.
 */
public class Validator {

    // true when the trimmed text is not empty.
    public static boolean validateEditText(EditText editText) {
        // Whitespace-only text counts as empty.
        return editText.getText().toString().trim().length() > 0;
    }

    // true when the trimmed text IS empty: ProfileFragment then reports "can't be blank" unless a
    // city is already known.
    public static boolean validateAutoComplete(AutoCompleteTextView autoCompleteTextView) {
        // The sense is the reverse of validateEditText: true means missing.
        return autoCompleteTextView.getText().toString().trim().length() == 0;
    }

    // true when a button is checked.
    public static boolean validateRadioGroup(RadioGroup radioGroup) {
        // -1 is what RadioGroup returns when no button is checked.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }
}
