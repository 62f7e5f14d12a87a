/*
 * Edits the person parameters kept in a private shared preferences file: sex, weight unit and
 * weight. onCreate reads the stored values before initLayout, whose setSex and setWeightUnit calls
 * style the toggles from them and write them back. Each toggle tap flips its field and repeats
 * that update, and every edit to the weight field saves the parsed number at once.
 */
package com.bradenia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsActivity extends Activity {
    private static String TAG = "SettingsActivity";

    private LinearLayout toggleSex;
    private LinearLayout toggleWeight;
    private EditText weightView;
    private TextView unitsView;

    private SharedPreferences sharedPrefs = null;
    /**
     * Flipped with 1 - value, so a stored 0 becomes 1 and a 1 becomes 0.
     */
    private int sex;
    private int weightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be loaded before initLayout, because initLayout reads sex and weightUnit.
        sharedPrefs = getSharedPreferences(PersonParameters.PREFS_PERSON, MODE_PRIVATE);
        sex = sharedPrefs.getInt(PersonParameters.KEY_SEX, PersonParameters.DEFAULT_SEX);
        weightUnit = sharedPrefs.getInt(PersonParameters.KEY_WEIGHT_UNIT, PersonParameters.DEFAULT_WEIGHT_UNIT);

        initLayout();

        // The weight field stays empty until a weight has been stored.
        if (sharedPrefs.contains(PersonParameters.KEY_WEIGHT_VALUE)) {
            weightView.setText(String.valueOf(sharedPrefs.getInt(PersonParameters.KEY_WEIGHT_VALUE, 0)));
        }

        weightView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String in = s.toString();
                // An emptied field stores 75 rather than removing the key, while the field itself
                // stays empty.
                if (in == null || in.equals("")) {
                    //default weight value
                    in = "75";
                }
                Log.d(TAG, in);
                // Saves on every keystroke, so typing 80 stores 8 and then 80.
                sharedPrefs.edit().putInt(PersonParameters.KEY_WEIGHT_VALUE, Integer.parseInt(in)).apply();
            }
        });

        toggleSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 1 - sex;
                setSex();
            }
        });

        toggleWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightUnit = 1 - weightUnit;
                setWeightUnit();
            }
        });
    }

    /**
     * Each setter both restyles the toggle and persists the value, so the calls from initLayout
     * save the loaded values again, including the defaults on first run. A value that matches
     * neither case leaves the toggle unstyled and stores nothing.
     */
    private void setSex() {
        switch (sex) {
            case PersonParameters.SEX_FEMALE: {
                // Female uses the right-hand toggle background, while kilograms use the left-hand
                // one.
                toggleSex.setBackgroundResource(R.drawable.toggle_right);
                sharedPrefs.edit().putInt(PersonParameters.KEY_SEX, PersonParameters.SEX_FEMALE).apply();
                break;
            }
            case PersonParameters.SEX_MALE: {
                toggleSex.setBackgroundResource(R.drawable.toggle_left);
                sharedPrefs.edit().putInt(PersonParameters.KEY_SEX, PersonParameters.SEX_MALE).apply();
                break;
            }
        }
    }

    private void setWeightUnit() {
        switch (weightUnit) {
            case PersonParameters.WEIGHT_UNIT_KG: {
                toggleWeight.setBackgroundResource(R.drawable.toggle_left);
                sharedPrefs.edit().putInt(PersonParameters.KEY_WEIGHT_UNIT, PersonParameters.WEIGHT_UNIT_KG).apply();
                // Only the label changes; the stored weight number is not converted when the unit
                // switches.
                unitsView.setText("kg");
                break;
            }
            case PersonParameters.WEIGHT_UNIT_LBS: {
                toggleWeight.setBackgroundResource(R.drawable.toggle_right);
                sharedPrefs.edit().putInt(PersonParameters.KEY_WEIGHT_UNIT, PersonParameters.WEIGHT_UNIT_LBS).apply();
                unitsView.setText("lbs");
                break;
            }
        }
    }

    private void initLayout() {
        setContentView(R.layout.settings_screen);

        toggleSex = (LinearLayout) findViewById(R.id.toggleSex);
        toggleWeight = (LinearLayout) findViewById(R.id.toggleWeight);
        weightView = (EditText) findViewById(R.id.poundsVal);
        unitsView = (TextView) findViewById(R.id.pound);

        // Needs sharedPrefs, sex and weightUnit to be set already, which onCreate does before
        // calling initLayout.
        setSex();
        setWeightUnit();
    }
}
