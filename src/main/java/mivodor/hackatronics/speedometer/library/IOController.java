/*
 * Speaks a line-based text protocol to a Bluetooth device over an RFCOMM socket. open() has to
 * succeed before any command is sent. Each command method passes one text command to sendCommand,
 * which writes it with a newline, waits for a newline-terminated reply and returns that line for
 * parsing into a response object. The command methods catch every exception and report
 * CommunicationFault instead of throwing, while sendCommand sets the state to Faulted on any
 * error. close() releases the streams and socket and sets the state back to Closed.
 */
package mivodor.hackatronics.speedometer.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

public class IOController implements Closeable {

	/**
	 * The device is fixed at construction; the socket and streams are set by open() and released
	 * by close().
	 */
	private final BluetoothDevice _device;
    private BluetoothSocket _socket;
	private OutputStream _outputStream;
	private InputStream _inputStream;
    private ConnectionState _connectionState;

	public ConnectionState getConnectionState() { return _connectionState; }
	
	private void setConnectionState(ConnectionState connectionState) {
		_connectionState = connectionState;
	}

	public IOController(BluetoothDevice device) {
		_device = device;
        _connectionState = ConnectionState.Closed;
	}
	
	public void open() throws IOException {

        // The state stays Closed while connecting and becomes Open only once both streams are
        // obtained.
        this.setConnectionState(ConnectionState.Closed);
		try {
	        // The well-known Serial Port Profile UUID, used to request a serial-style RFCOMM
	        // channel.
	        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	        _socket = _device.createRfcommSocketToServiceRecord(uuid);
	        _socket.connect();
	        _outputStream = _socket.getOutputStream();
	        _inputStream = _socket.getInputStream();
            this.setConnectionState(ConnectionState.Open);

		} catch (Exception ex) {
            // On failure, whatever was opened so far is closed before the state is set to Faulted
            // and the exception is rethrown; a close that throws replaces the original exception.
            if (_inputStream != null) {
                _inputStream.close();
            }

            if (_outputStream != null) {
                _outputStream.close();
            }

            if (_socket != null) {
                _socket.close();
            }

            this.setConnectionState(ConnectionState.Faulted);
			throw ex;
		}
	}

	
	public SpeedometerResponseCode resetTrip() {
		
		SpeedometerResponseCode result;
		
		try {
            String response = this.sendCommand("rstrip");
            // Only an exact "ok" reply counts as success; any other reply, a timeout or an I/O
            // error gives CommunicationFault.
            result = "ok".equals(response) ? SpeedometerResponseCode.OK : SpeedometerResponseCode.CommunicationFault;

		} catch (Exception ex) {
			result = SpeedometerResponseCode.CommunicationFault;
		}
		
		return result;
	}
	
	
	/**
	 * Both values go out with six decimals, so 66.0 and 25.5 are sent as "writeconf
	 * 66.000000,25.500000"; only an "ok" reply counts as success.
	 */
	public SpeedometerResponseCode writeConfig(float wheelDiameterCm, float speedLimitKmh) {
		SpeedometerResponseCode result;
		
		try {
            // values are comma separated, so the decimal separator must not be locale dependent
            String response = this.sendCommand(String.format(Locale.US, "writeconf %f,%f", wheelDiameterCm, speedLimitKmh));
            result = "ok".equals(response) ? SpeedometerResponseCode.OK : SpeedometerResponseCode.CommunicationFault;

		} catch (Exception ex) {
			result = SpeedometerResponseCode.CommunicationFault;
		}
		
		return result;
	}

	
	public SpeedometerConfigResponse readConfig() {


		SpeedometerConfigResponse result;
		
		try {
            String response = this.sendCommand("readconf");
            // The reply is read as "diameter,limit", for example "66.0,25.0". A missing field or a
            // bad number throws, and the catch below turns that into CommunicationFault; extra
            // fields are ignored.
            String vals[] = response.split(",");

            result = new SpeedometerConfigResponse(
                            SpeedometerResponseCode.OK,
                            Float.parseFloat(vals[0]),
                            Float.parseFloat(vals[1])
                );

		} catch (Exception ex) {
			result = new SpeedometerConfigResponse(SpeedometerResponseCode.CommunicationFault);
		}

		return result;
	}


    public SpeedometerStatusResponse getStatus() {

        SpeedometerStatusResponse result;

        try {
            String response = this.sendCommand("readdata");
            // The reply needs at least eight comma-separated fields in constructor order, with
            // fields 0, 1 and 7 parsed as floats and the others as ints, for example
            // "12.5,0.3,90,1500,600,200,120,30.0".
            String vals[] = response.split(",");

            result = new SpeedometerStatusResponse(
                            SpeedometerState.Running,
                            Float.parseFloat(vals[0]),
                            Float.parseFloat(vals[1]),
                            Integer.parseInt(vals[2]),
                            Integer.parseInt(vals[3]),
                            Integer.parseInt(vals[4]),
                            Integer.parseInt(vals[5]),
                            Integer.parseInt(vals[6]),
                            Float.parseFloat(vals[7])
            );

        } catch (Exception ex) {
            result = new SpeedometerStatusResponse(SpeedometerState.CommunicationFault);
        }

        return result;
    }

	
	/**
	 * Errors while closing are swallowed so the state always ends Closed; the socket is closed
	 * only if it reports being connected.
	 */
	public void close() {

		try {
			if (_inputStream != null) {
				_inputStream.close();
			}
			
			if (_outputStream != null) {
				_outputStream.close();
			}
			
			if ((_socket != null) && (_socket.isConnected())) {
				_socket.close();
			}
		} catch (Exception ex) {}

        this.setConnectionState(ConnectionState.Closed);
	}
	
	
    /**
     * Returns the reply line without its newline or trailing carriage returns. The wait timer
     * restarts after each chunk of bytes, so the wait ends with an IOException only after more
     * than 500 ms pass with no new data. Any exception sets the state to Faulted and is rethrown.
     */
    private String sendCommand(final String command) throws IOException {

    	String response;
    	boolean waitTimeout;
        int readBufferPosition = 0;
        long startCheckingMs;
        byte[] buffer;
        // Reply lines are limited to 128 bytes before the newline; a longer line throws, which the
        // catch below treats as a fault.
        byte[] readBuffer = new byte[128];

        try {

            // ensure that only one command is being processed at any time
            // only a single message should be written to and subsequently received from the
            // microcontroller at a time

            synchronized (this) {

                // send the command to the microcontroller

                _outputStream.write((command + '\n').getBytes("US-ASCII"));
                startCheckingMs = System.currentTimeMillis();
                response = "";
                waitTimeout = false;

                // get the response from the microcontroller - expect a response to
                // the command ending in a newline

                readLoop:
                while (!waitTimeout) {

                    // Polls available() instead of blocking on read, so the loop can check the
                    // timeout between polls.
                    int bytesAvailable = this._inputStream.available();

                    if (bytesAvailable > 0) {

                        buffer = new byte[bytesAvailable];
                        this._inputStream.read(buffer);
                    	
                        for (int i = 0; i < bytesAvailable; i++) {
                        	
                            byte b = buffer[i];
                            
                            // Stops at the first newline; any bytes after it in the same chunk are
                            // dropped rather than kept for the next command.
                            if (b == '\n') {

                                byte[] encodedBytes = new byte[readBufferPosition];
                                System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                response = new String(encodedBytes, "US-ASCII");
                                break readLoop;
                            } else {
                                readBuffer[readBufferPosition++] = b;
                            }
                        }

                        startCheckingMs = System.currentTimeMillis();
                    }
                    
                    // A reply arriving in chunks 300 ms apart never times out, while more than 500
                    // ms of silence after the last chunk does.
                    if ((System.currentTimeMillis() - startCheckingMs) > 500) {
                        waitTimeout = true;

                    }
                    
                }
                
                if (waitTimeout) {
                	Log.i("README", "sendCommand - IOException");
                	throw new IOException("Timeout occured.");
                }
 
                //strip off any trailing \r
                response = response.replaceAll("\r+$", "");
                
                // A device ending lines with "\r\n" therefore yields "ok" from "ok\r\n", which the
                // exact matches in resetTrip and writeConfig depend on.
                return response;
            }

        } catch (Exception ex) {
            // Any failure, including the timeout above, sets the state to Faulted.
            this.setConnectionState(ConnectionState.Faulted);
            throw ex;
        }
    }
}
