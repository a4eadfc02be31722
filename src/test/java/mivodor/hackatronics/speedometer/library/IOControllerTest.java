/*
 * Drives IOController against a paired Microcontroller over a link opened before each test and
 * closed after it. The device formats readings to one or two decimals, so the float checks allow
 * 0.001.
 */
package mivodor.hackatronics.speedometer.library;

import static org.junit.Assert.assertEquals;

import device.Microcontroller;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOControllerTest {

    private Microcontroller device;
    private IOController speedo;

    @Before
    public void open() throws IOException {
        device = Microcontroller.pair("Speedometer");
        speedo = new IOController(device.bluetoothDevice);
        speedo.open();
        assertEquals(ConnectionState.Open, speedo.getConnectionState());
    }

    @After
    public void close() {
        speedo.close();
        assertEquals(ConnectionState.Closed, speedo.getConnectionState());
    }

    private void assertStatus(float speed, float accel, int rpm, int totalDistance, int totalTime,
                              int tripDistance, int tripTime, float tripMaxSpeed) {
        SpeedometerStatusResponse status = speedo.getStatus();
        assertEquals(SpeedometerState.Running, status.getSpeedometerState());
        assertEquals(speed, status.getCurrentSpeedKmh(), 0.001);
        assertEquals(accel, status.getCurrentAccelMss(), 0.001);
        assertEquals(rpm, status.getCurrentRevsPerMin());
        assertEquals(totalDistance, status.getTotalDistanceMeters());
        assertEquals(totalTime, status.getTotalTimeSeconds());
        assertEquals(tripDistance, status.getTripDistanceMetres());
        assertEquals(tripTime, status.getTripTimeSeconds());
        assertEquals(tripMaxSpeed, status.getTripMaxSpeedKmh(), 0.001);
    }

    @Test
    public void statusFollowsTheRideAndResetTripKeepsTheTotals() {
        // 50 cm wheel: 300 rpm is 28.3 km/h and 471 m a minute
        device.ride(300, 60);
        assertStatus(28.3f, 0.13f, 300, 471, 60, 471, 60, 28.3f);
        // At 150 rpm the speed is 150·60·π·50/100000 ≈ 14.14, shown as 14.1. Acceleration is
        // (14.14 − 28.27)/3.6/30 ≈ −0.13. The ride adds 150/60·30·π·0.5 ≈ 117.8 m, for 589 m and
        // 90 s in total, and the trip maximum stays 28.3.
        device.ride(150, 30);
        assertStatus(14.1f, -0.13f, 150, 589, 90, 589, 90, 28.3f);
        assertEquals(SpeedometerResponseCode.OK, speedo.resetTrip());
        // Reset zeroes only the trip distance, time and maximum; the current speed and the totals
        // are unchanged.
        assertStatus(14.1f, -0.13f, 150, 589, 90, 0, 0, 0);
    }

    @Test
    public void writtenConfigIsReadBackAndChangesTheSpeed() {
        device.ride(300, 60);
        assertEquals(SpeedometerResponseCode.OK, speedo.writeConfig(100, 30.5f));
        SpeedometerConfigResponse config = speedo.readConfig();
        assertEquals(SpeedometerResponseCode.OK, config.getSpeedometerResponseCode());
        assertEquals(100f, config.getWheelDiameterCm(), 0);
        assertEquals(30.5f, config.getSpeedLimitKmh(), 0);
        // The device computes speed from the last rpm and the current diameter, so 300 rpm on a
        // 100 cm wheel gives 300·60·π·100/100000 ≈ 56.55, shown as 56.5.
        assertEquals(56.5f, speedo.getStatus().getCurrentSpeedKmh(), 0.001);
    }

    @Test
    public void silentDeviceIsACommunicationFault() {
        // The device still reads commands but never answers. getStatus then returns a
        // CommunicationFault state rather than throwing, and the connection is marked Faulted.
        device.silent = true;
        assertEquals(SpeedometerState.CommunicationFault, speedo.getStatus().getSpeedometerState());
        assertEquals(ConnectionState.Faulted, speedo.getConnectionState());
    }
}
