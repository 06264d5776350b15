/*
 * Builds one row for each number key in code, each a label and an edit field filled from the
 * stored string. Save writes all the fields back in one editor and closes the screen, while the
 * back button closes it and drops any edits. The array index is both the key's number and the
 * preference suffix.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;

/**
 * The strings of the hot keys row: one field for each number key from 0 to 9, read from and saved
 * to the default preferences as "number_string_0" to "number_string_9".
 */
public class StringsForNumbersActivity extends Activity {

    public static final String PREF_NUMBER_STRING = "number_string_";
    /**
     * Ten fields, one for each key 0 to 9; index i is saved under "number_string_" + i.
     */
    EditText[] numberStrings = new EditText[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strings_for_numbers);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout holder = findViewById(R.id.number_strings_holder);
        for (int i = 0; i < numberStrings.length; i++) {
            LinearLayout row = new LinearLayout(this);
            TextView number = new TextView(this);
            number.setText(String.valueOf(i));
            number.setTextSize(18);
            row.addView(number);
            numberStrings[i] = new EditText(this);
            // A key with no stored string shows an empty field.
            numberStrings[i].setText(sp.getString(PREF_NUMBER_STRING + i, ""));
            // Width 0 with weight 1 lets the field take all the row's width left after the number
            // label.
            row.addView(numberStrings[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.addView(row);
        }

        findViewById(R.id.header).findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.save_strings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All ten keys are written, so a field left empty is stored as "" and not removed.
                SharedPreferences.Editor editor = sp.edit();
                for (int i = 0; i < numberStrings.length; i++) {
                    editor.putString(PREF_NUMBER_STRING + i, numberStrings[i].getText().toString());
                }
                SharedPreferencesCompat.apply(editor);
                // The screen closes right after apply(), which does not wait for the disk.
                finish();
            }
        });
    }
}
