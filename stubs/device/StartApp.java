/*
 * The start: runs the app in its host, Robolectric, and does the host's part only. It pairs the
 * microcontroller stand-in under the default name, launches MainActivity, turns the wheel at three
 * speeds, prints what the main screen shows after each poll, presses Reset trip and prints again.
 * Run: mvn -B -ntp -q test -Dtest=StartApp
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import mivodor.hackatronics.speedometer.MainActivity;
import mivodor.hackatronics.speedometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Microcontroller device = Microcontroller.pair("Speedometer");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int rpm : new int[] {200, 400, 300}) {
            device.ride(rpm, 60);
            print(controller.get(), "After a minute at " + rpm + " rpm:");
        }
        controller.get().findViewById(R.id.resetTrip).performClick();
        print(controller.get(), "Reset trip: " + ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Waits past the next poll, then prints the main screen. */
    private static void print(Activity activity, String heading) throws InterruptedException {
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(heading + "\n" + ((TextView) activity.findViewById(R.id.textStatus)).getText() + "\n"
                + ((TextView) activity.findViewById(R.id.textReadings)).getText() + "\n");
    }
}
