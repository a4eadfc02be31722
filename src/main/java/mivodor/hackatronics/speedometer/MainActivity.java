/*
 * Shows a speedometer's live status read over Bluetooth and lets the user reset its trip or open
 * the settings and device-name screens. On creation the activity looks up a bonded device by its
 * saved name. A match gets an IOController and a background thread that opens the link, polls the
 * status each second and hands every reading to the UI thread for display. The open controller
 * sits in Globals.Speedo only while the link is up, and the reset button uses it from there. A new
 * device name, or destroying the activity, interrupts the thread, closes the link and, for a new
 * name, searches again.
 */
package mivodor.hackatronics.speedometer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mivodor.hackatronics.speedometer.library.IOController;
import mivodor.hackatronics.speedometer.library.SpeedometerResponseCode;
import mivodor.hackatronics.speedometer.library.SpeedometerState;
import mivodor.hackatronics.speedometer.library.SpeedometerStatusResponse;

public class MainActivity extends AppCompatActivity {

    /**
     * Distinct request codes let onActivityResult tell which started activity has returned.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static final int REQUEST_BLUETOOTH_NAME = 3;

    private TextView textStatus;
    private TextView textReadings;
    /**
     * Assigned together with pollThread when a device matches; disconnect checks only pollThread
     * and relies on this pairing.
     */
    private IOController speedo;
    private Thread pollThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.textStatus = findViewById(R.id.textStatus);
        this.textReadings = findViewById(R.id.textReadings);
        this.findDevice();
    }

    /**
     * Looks for the bonded device under the name that BluetoothNameActivity saves, asking the user
     * to switch Bluetooth on first when it is off.
     */
    private void findDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            this.setBtState(BTState.NoAdapter);
        } else if (!adapter.isEnabled()) {
            this.setBtState(BTState.Enabling);
            this.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            String name = getSharedPreferences("PREFS", Activity.MODE_PRIVATE)
                    .getString("BluetoothName", this.getString(R.string.default_bluetooth_name));
            this.setBtState(BTState.NoDevice);
            // Only the first bonded device whose name equals the saved one is used; a device whose
            // name is null never matches, since equals(null) is false.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (name.equals(device.getName())) {
                    this.setBtState(BTState.DeviceFound);
                    this.speedo = new IOController(device);
                    this.pollThread = new Thread(this::poll);
                    this.pollThread.start();
                    break;
                }
            }
        }
    }

    private void setBtState(BTState state) {
        Globals.BtState = state;
        this.textStatus.setText(this.getString(R.string.status_bluetooth, state));
    }

    /**
     * Opens the link off the UI thread, since connect() blocks, then reads the status about once a
     * second until the activity stops it.
     */
    private void poll() {
        // Local copy, so this thread keeps using its own controller even after findDevice puts a
        // new one in the field.
        final IOController speedo = this.speedo;
        try {
            speedo.open();
            // stopped while connecting: the activity has already let the link go
            if (Thread.currentThread().isInterrupted()) {
                speedo.close();
                return;
            }
            Globals.Speedo = speedo;
            // Thread.interrupted clears the flag; an interrupt that arrives during sleep throws
            // InterruptedException instead, which ends up in the catch below.
            while (!Thread.interrupted()) {
                final SpeedometerStatusResponse status = speedo.getStatus();
                this.runOnUiThread(() -> this.showStatus(speedo, status));
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            // Passing null makes showStatus report the link state and leave the last readings on
            // screen.
            this.runOnUiThread(() -> this.showStatus(speedo, null));
        }
    }

    private void showStatus(IOController speedo, SpeedometerStatusResponse status) {
        // A missing status, as after an exception, still shows the link state; only a status that
        // is present but not Running is shown as a fault.
        if (status == null || status.getSpeedometerState() == SpeedometerState.Running) {
            this.textStatus.setText(this.getString(R.string.status_link, speedo.getConnectionState()));
        } else {
            this.textStatus.setText(R.string.status_fault);
        }
        if (status != null && status.getSpeedometerState() == SpeedometerState.Running) {
            this.textReadings.setText(this.getString(R.string.readings,
                    status.getCurrentSpeedKmh(), status.getCurrentAccelMss(), status.getCurrentRevsPerMin(),
                    status.getTotalDistanceMeters(), status.getTotalTimeSeconds(),
                    status.getTripDistanceMetres(), status.getTripTimeSeconds(), status.getTripMaxSpeedKmh()));
        }
    }

    public void resetTripButtonClick(View view) {
        // Globals.Speedo is null until the poll thread has opened the link, and again after
        // disconnect; the short-circuit then reports failure without calling resetTrip.
        boolean reset = (Globals.Speedo != null) && (Globals.Speedo.resetTrip() == SpeedometerResponseCode.OK);
        Toast.makeText(this, reset ? R.string.reset_trip_ok : R.string.reset_trip_failed, Toast.LENGTH_SHORT).show();
    }

    public void settingsButtonClick(View view) {
        this.startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    }

    public void bluetoothNameButtonClick(View view) {
        this.startActivityForResult(new Intent(this, BluetoothNameActivity.class), REQUEST_BLUETOOTH_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                this.findDevice();
            } else {
                this.setBtState(BTState.NotEnabled);
            }
        } else if (resultCode == RESULT_OK) {
            Toast.makeText(this, data.getStringExtra("resultmsg"), Toast.LENGTH_SHORT).show();
            if (requestCode == REQUEST_BLUETOOTH_NAME) {
                this.disconnect();
                this.findDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.disconnect();
        super.onDestroy();
    }

    private void disconnect() {
        if (this.pollThread != null) {
            // Interrupting before closing lets a thread still inside open() see the flag
            // afterwards and return without publishing to Globals.Speedo.
            this.pollThread.interrupt();
            this.speedo.close();
        }
        this.pollThread = null;
        Globals.Speedo = null;
    }
}
