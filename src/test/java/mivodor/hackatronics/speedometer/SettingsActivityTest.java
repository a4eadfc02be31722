/*
 * Checks SettingsActivity against Globals.Speedo. With no link, the fields stay empty and save
 * still finishes. With an open link, the fields show the device's config and save writes it back.
 * Out-of-range or unreadable entries are clamped both when a field loses focus and on save.
 */
package mivodor.hackatronics.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import device.Microcontroller;

import java.io.IOException;

import mivodor.hackatronics.speedometer.library.IOController;
import mivodor.hackatronics.speedometer.library.SpeedometerConfigResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void withoutControllerFieldsStayEmptyAndSaveFinishes() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextDiameter)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextSpeedLimit)).getText().toString());
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fieldIsClampedWhenItLosesFocus() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        EditText diameter = activity.findViewById(R.id.editTextDiameter);
        EditText speedLimit = activity.findViewById(R.id.editTextSpeedLimit);
        // Each case is the typed text and the value expected after leaving the field: 150 is cut
        // to 100.0, and unreadable text becomes 3.0.
        String[][] cases = {{"150", "100.0"}, {"abc", "3.0"}};
        for (String[] c : cases) {
            diameter.setText(c[0]);
            diameter.requestFocus();
            // Moving focus to the other field is what makes the diameter field lose focus and get
            // checked.
            speedLimit.requestFocus();
            assertEquals(c[1], diameter.getText().toString());
        }
        speedLimit.setText("2");
        // speedLimit still has focus from the loop, so focusing diameter triggers its check, and 2
        // rises to 5.0.
        diameter.requestFocus();
        assertEquals("5.0", speedLimit.getText().toString());
    }

    @After
    public void closeController() {
        // Globals.Speedo is static, so a link opened by a test is closed and cleared here;
        // otherwise it would carry into the next test.
        if (Globals.Speedo != null) {
            Globals.Speedo.close();
            Globals.Speedo = null;
        }
    }

    @Test
    public void showsTheDeviceConfigAndWritesItClamped() throws IOException {
        // The link is set before launch so the activity finds it at start and loads 50 and 25, the
        // device's initial config.
        Globals.Speedo = new IOController(Microcontroller.pair("Speedometer").bluetoothDevice);
        Globals.Speedo.open();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        EditText diameter = activity.findViewById(R.id.editTextDiameter);
        EditText speedLimit = activity.findViewById(R.id.editTextSpeedLimit);
        assertEquals("50.0", diameter.getText().toString());
        assertEquals("25.0", speedLimit.getText().toString());
        diameter.setText("0.5");
        speedLimit.setText("300");
        activity.findViewById(R.id.save).performClick();
        SpeedometerConfigResponse config = Globals.Speedo.readConfig();
        // Save clamped 0.5 up to 3 and 300 down to 240 before writing them to the device.
        assertEquals(3f, config.getWheelDiameterCm(), 0);
        assertEquals(240f, config.getSpeedLimitKmh(), 0);
    }
}
