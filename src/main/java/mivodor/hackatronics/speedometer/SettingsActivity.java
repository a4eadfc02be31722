/*
 * Edits the wheel diameter in cm and the speed limit in km/h of the device held in Globals.Speedo.
 * onCreate loads the current values through readConfig, and each field is clamped by
 * constrainEditTextDecimal (diameter 3–100, limit 5–240) both when it loses focus and on save,
 * which also rewrites the field's text. saveButtonClick sends the clamped pair through
 * writeConfig. When Globals.Speedo is null nothing is read or written, yet the activity still
 * finishes with RESULT_OK and "Saved OK".
 */
package mivodor.hackatronics.speedometer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import mivodor.hackatronics.speedometer.library.SpeedometerConfigResponse;
import mivodor.hackatronics.speedometer.library.SpeedometerResponseCode;

public class SettingsActivity extends AppCompatActivity {

    private EditText editTextDiameter;
    private EditText editTextSpeedLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.editTextDiameter = findViewById(R.id.editTextDiameter);
        this.editTextSpeedLimit = findViewById(R.id.editTextSpeedLimit);

        this.setFocusChangeListener(this.editTextDiameter);
        this.setFocusChangeListener(this.editTextSpeedLimit);

        if (Globals.Speedo != null) {
            final SpeedometerConfigResponse config = Globals.Speedo.readConfig();
            // On any other response code the fields keep the layout's contents.
            if (config.getSpeedometerResponseCode() == SpeedometerResponseCode.OK) {
                this.editTextDiameter.setText(Float.toString(config.getWheelDiameterCm()));
                this.editTextSpeedLimit.setText(Float.toString(config.getSpeedLimitKmh()));
            }
        }
    }

    public void saveButtonClick(View view) {

        if (Globals.Speedo != null) {
            // Clamping again here covers a field that still has focus, since its focus-loss check
            // has not run yet.
            final float diameterCm = this.constrainEditTextDecimal(this.editTextDiameter, 3, 100);
            final float speedLimitKmh = this.constrainEditTextDecimal(this.editTextSpeedLimit, 5, 240);
            Globals.Speedo.writeConfig(diameterCm, speedLimitKmh);
        }

        Intent intent = new Intent();
        intent.putExtra("resultmsg", "Saved OK");
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void setFocusChangeListener(EditText ed) {
        ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String text = ed.getText().toString();
                    ed.setSelection(text.length());
                } else {
                    // One listener type serves both fields, so the view id picks the bounds that
                    // match saveButtonClick.
                    if (ed.getId() == R.id.editTextDiameter) {
                        constrainEditTextDecimal(ed, 3, 100);
                    } else if (ed.getId() == R.id.editTextSpeedLimit) {
                        constrainEditTextDecimal(ed, 5, 240);
                    }
                }
            }
        });
    }

    /**
     * Parses the trimmed text and snaps values outside the range to the nearest bound, while empty
     * or unparsable text becomes minVal. For example, "250" with bounds 5–240 gives 240.0, and
     * "abc" gives 5.0. The field is then rewritten in Float.toString form, so "7" shows as "7.0",
     * with the cursor placed at its end.
     */
    private float constrainEditTextDecimal(EditText ed, float minVal, float maxVal) {
        String str = ed.getText().toString().trim();
        float n = 0;

        try {
            n = Float.parseFloat(str);
            if (n < minVal) {
                n = minVal;
            } else if (n > maxVal) {
                n = maxVal;
            }
        } catch (NumberFormatException e) {
            n = minVal;
        }

        String newStr = Float.toString(n);
        ed.setText(newStr);
        ed.setSelection(newStr.length());

        return n;
    }
}
