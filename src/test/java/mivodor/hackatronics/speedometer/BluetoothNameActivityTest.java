/*
 * Checks that BluetoothNameActivity shows the stored name ("Speedometer" by default), trims typed
 * input, and stores the default for blank input. Each save call is one launch, so the next call's
 * return value shows what was stored.
 */
package mivodor.hackatronics.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothNameActivityTest {

    /**
     * Returns the field's text at launch, before typing. Every save must finish with RESULT_OK and
     * "Saved OK".
     */
    static String save(String name) {
        BluetoothNameActivity activity = Robolectric.setupActivity(BluetoothNameActivity.class);
        EditText field = activity.findViewById(R.id.editTextDiameter);
        String shown = field.getText().toString();
        field.setText(name);
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Saved OK", shadowOf(activity).getResultIntent().getStringExtra("resultmsg"));
        return shown;
    }

    @Test
    public void showsTheDefaultThenStoresTheTrimmedName() {
        assertNotNull(Robolectric.setupActivity(BluetoothNameActivity.class).getSupportActionBar());
        // Relies on no name being stored when this test starts.
        assertEquals("Speedometer", save("  Bike \n"));
        assertEquals("Bike", save("Bike"));
    }

    @Test
    public void blankInputStoresTheDefault() {
        save("Bike");
        save("   ");
        assertEquals("Speedometer", save(""));
    }
}
