package mivodor.hackatronics.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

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
        String[][] cases = {{"150", "100.0"}, {"abc", "3.0"}};
        for (String[] c : cases) {
            diameter.setText(c[0]);
            diameter.requestFocus();
            speedLimit.requestFocus();
            assertEquals(c[1], diameter.getText().toString());
        }
        speedLimit.setText("2");
        diameter.requestFocus();
        assertEquals("5.0", speedLimit.getText().toString());
    }
}
