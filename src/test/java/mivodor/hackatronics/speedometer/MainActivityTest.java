/*
 * Runs MainActivity under Robolectric against a paired Microcontroller. start builds and resumes
 * the activity into controller, and the @After method tears down whichever activity was started
 * last, then checks that Globals.Speedo was cleared. Readings reach the screen only through posts
 * to the main looper, so waitForReadings idles that looper while it waits.
 */
package mivodor.hackatronics.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import device.Microcontroller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
        assertNull(Globals.Speedo);
    }

    /** Lets the polling thread hand its readings to the screen until they show the given text. */
    private static void waitForReadings(Activity activity, String text) throws InterruptedException {
        TextView readings = activity.findViewById(R.id.textReadings);
        // Waits at most 100 rounds of 50 ms, about five seconds, which is several polls at one per
        // second.
        for (int i = 0; i < 100 && !readings.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            // Runs the showStatus callbacks the polling thread posted with runOnUiThread; without
            // idling they never reach the view.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(readings.getText() + " lacks " + text, readings.getText().toString().contains(text));
    }

    @Test
    public void readingsAppearAfterARideAndResetTripZeroesTheTrip() throws Exception {
        Microcontroller device = Microcontroller.pair("Speedometer");
        // The ride happens before start so the first poll already has data. With the 50 cm wheel,
        // 300 rpm is 300·60·π·50/100000 ≈ 28.27 km/h. Reaching that over 60 s gives 28.27/3.6/60 ≈
        // 0.13 m/s², and the distance is 300/60·60·π·0.5 ≈ 471 m.
        device.ride(300, 60);
        MainActivity activity = start();
        waitForReadings(activity, "Speed: 28.3 km/h\nAcceleration: 0.13 m/s²\nWheel: 300 rpm\nTotal distance: 471 m");
        assertEquals("Link: Open", ((TextView) activity.findViewById(R.id.textStatus)).getText());
        activity.findViewById(R.id.resetTrip).performClick();
        assertEquals("Trip reset", ShadowToast.getTextOfLatestToast());
        // Trip values read zero on a later poll, while the totals are kept.
        waitForReadings(activity, "Trip distance: 0 m\nTrip time: 0 s\nTrip max speed: 0.0 km/h");
    }

    private void assertNoLink(BTState state) {
        assertEquals(state, Globals.BtState);
        assertEquals("Bluetooth: " + state, ((TextView) controller.get().findViewById(R.id.textStatus)).getText());
        assertNull(Globals.Speedo);
    }

    @Test
    public void withoutTheNamedDeviceOrBluetoothNoLinkIsOpened() throws Exception {
        // Each step changes the shared adapter and then starts a new activity: first no bonded
        // name matches, then Bluetooth is off, then there is no adapter at all.
        Microcontroller.pair("Another");
        start();
        assertNoLink(BTState.NoDevice);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity activity = start();
        assertEquals(BTState.Enabling, Globals.BtState);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Declining the enable request must leave NotEnabled and no link.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNoLink(BTState.NotEnabled);

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start();
        assertNoLink(BTState.NoAdapter);
    }

    @Test
    public void settingsShowTheDeviceConfigAndTheirResult() throws Exception {
        Microcontroller.pair("Speedometer");
        MainActivity activity = start();
        // A first reading proves poll has already published the link in Globals.Speedo, which is
        // where SettingsActivity reads the config from.
        waitForReadings(activity, "Speed: 0.0 km/h");
        activity.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("50.0", ((EditText) settings.findViewById(R.id.editTextDiameter)).getText().toString());
        settings.findViewById(R.id.save).performClick();
        // The result is handed back to MainActivity by hand, so that onActivityResult toasts its
        // "resultmsg".
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("Saved OK", ShadowToast.getTextOfLatestToast());
    }
}
