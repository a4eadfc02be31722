/*
 * Stand-in for the speedometer's microcontroller, a device that can't be had here; it is not its
 * firmware. Under Robolectric it pairs itself as a bonded Bluetooth device and answers
 * IOController's line commands on the socket that IOController opens. Its readings are computed
 * from the wheel turns that ride() gives it. Compiled for the tests and the start only.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Microcontroller {

    public final BluetoothDevice bluetoothDevice;
    /** When set, commands are read but never answered. */
    public volatile boolean silent;

    private final BluetoothSocket socket;
    private float wheelDiameterCm = 50;
    private float speedLimitKmh = 25;
    private int revsPerMin;
    private float accelMss;
    private float tripMaxSpeedKmh;
    private double totalDistanceMeters, totalTimeSeconds, tripDistanceMetres, tripTimeSeconds;

    /** An enabled adapter with this one bonded device under the given name. */
    public static Microcontroller pair(String name) throws IOException {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return new Microcontroller(device);
    }

    private Microcontroller(BluetoothDevice device) throws IOException {
        this.bluetoothDevice = device;
        // Robolectric hands every caller the same socket, so this is the one IOController opens.
        this.socket = device.createRfcommSocketToServiceRecord(null);
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    /** Turns the wheel at rpm for the given seconds. */
    public synchronized void ride(int rpm, int seconds) {
        float before = speedKmh();
        revsPerMin = rpm;
        accelMss = (speedKmh() - before) / 3.6f / seconds;
        tripMaxSpeedKmh = Math.max(tripMaxSpeedKmh, speedKmh());
        double metres = rpm / 60.0 * seconds * Math.PI * wheelDiameterCm / 100;
        totalDistanceMeters += metres;
        tripDistanceMetres += metres;
        totalTimeSeconds += seconds;
        tripTimeSeconds += seconds;
    }

    private float speedKmh() {
        return (float) (revsPerMin * 60 * Math.PI * wheelDiameterCm / 100000);
    }

    private synchronized String answer(String command) {
        if (command.equals("readconf")) {
            return wheelDiameterCm + "," + speedLimitKmh;
        } else if (command.startsWith("writeconf ")) {
            String[] vals = command.substring(10).split(",");
            wheelDiameterCm = Float.parseFloat(vals[0]);
            speedLimitKmh = Float.parseFloat(vals[1]);
            return "ok";
        } else if (command.equals("rstrip")) {
            tripDistanceMetres = tripTimeSeconds = tripMaxSpeedKmh = 0;
            return "ok";
        } else if (command.equals("readdata")) {
            return String.format(Locale.US, "%.1f,%.2f,%d,%d,%d,%d,%d,%.1f", speedKmh(), accelMss, revsPerMin,
                    (int) totalDistanceMeters, (int) totalTimeSeconds, (int) tripDistanceMetres, (int) tripTimeSeconds,
                    tripMaxSpeedKmh);
        }
        return "error";
    }

    /** Answers each line until the link that was opened is closed. */
    private void serve() {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        StringBuilder line = new StringBuilder();
        boolean opened = false;
        try {
            while (!opened || socket.isConnected()) {
                opened |= socket.isConnected();
                if (in.available() == 0) {
                    Thread.sleep(5);
                    continue;
                }
                int b = in.read();
                if (b != '\n') {
                    line.append((char) b);
                } else {
                    if (!silent) {
                        out.write((answer(line.toString()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    }
                    line.setLength(0);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }
}
