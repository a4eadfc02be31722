/*
 * Lets the user view and edit a Bluetooth name kept in the private "PREFS" shared preferences
 * under the key "BluetoothName". onCreate fills the text field from that key, falling back to the
 * default_bluetooth_name string resource, and saveButtonClick writes the trimmed text back, then
 * returns RESULT_OK with a "resultmsg" extra to the calling activity.
 */
package mivodor.hackatronics.speedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class BluetoothNameActivity extends AppCompatActivity {

    private EditText editTextBTName;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        this.editTextBTName = findViewById(R.id.editTextDiameter);

        prefs = getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
        if (prefs != null) {
            this.editTextBTName.setText(prefs.getString("BluetoothName", this.getString(R.string.default_bluetooth_name)));
        } else {
            this.editTextBTName.setText(R.string.default_bluetooth_name);
        }

        // Puts the cursor after the loaded name so typing appends to it.
        this.editTextBTName.setSelection(this.editTextBTName.getText().length());
    }

    public void saveButtonClick(View view) {

        prefs = getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
        if (prefs != null) {

            String bluetoothName = this.editTextBTName.getText().toString().trim();
            // Blank input, such as "  " trimming to "", stores the default name rather than an
            // empty string.
            if (bluetoothName.length() == 0) {
                bluetoothName = this.getString(R.string.default_bluetooth_name);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("BluetoothName", bluetoothName);
            // commit writes synchronously, so the value is stored before finish closes the screen.
            editor.commit();
        }

        Intent intent = new Intent();
        intent.putExtra("resultmsg", "Saved OK");
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
