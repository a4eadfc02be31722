/*
 * Holds the immutable snapshot that IOController.getStatus builds from one readdata reply. It
 * carries the current speed, acceleration and revs per minute, the total distance and time, and
 * the trip distance, time and maximum speed. A state value tells whether the reply was read at
 * all.
 */
package mivodor.hackatronics.speedometer.library;

public class SpeedometerStatusResponse {

    private final SpeedometerState _speedometerState;

    private final float _currentSpeedKmh;
    private final float _currentAccelMss;
    private final int _currentRevsPerMin;

    private final int _totalDistanceMeters;
    private final int _totalTimeSeconds;

    private final int _tripDistanceMetres;
    private final int _tripTimeSeconds;
    private final float _tripMaxSpeedKmh;


    /**
     * Fault form: every reading is 0, so a zero speed can only be told apart from a fault through
     * getSpeedometerState.
     */
    SpeedometerStatusResponse(SpeedometerState speedometerState) {
        this(speedometerState, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Parameter order matches the field order of the readdata reply as parsed in getStatus;
     * distances and times are whole numbers.
     */
    SpeedometerStatusResponse(SpeedometerState speedometerState,
                              float currentSpeedKmh, float currentAccelMss, int currentRevsPerMin,
                              int totalDistanceMeters, int totalTimeSeconds,
                              int tripDistanceMetres, int tripTimeSeconds, float tripMaxSpeedKmh) {

        _speedometerState = speedometerState;

        _currentSpeedKmh = currentSpeedKmh;
        _currentAccelMss = currentAccelMss;
        _currentRevsPerMin = currentRevsPerMin;

        _totalDistanceMeters = totalDistanceMeters;
        _totalTimeSeconds = totalTimeSeconds;

        _tripDistanceMetres = tripDistanceMetres;
        _tripTimeSeconds = tripTimeSeconds;
        _tripMaxSpeedKmh = tripMaxSpeedKmh;
    }

    public float getCurrentSpeedKmh() { return _currentSpeedKmh; }
    public float getCurrentAccelMss() { return _currentAccelMss; }
    public int getCurrentRevsPerMin() { return _currentRevsPerMin; }

    public int getTotalDistanceMeters() { return _totalDistanceMeters; }
    public int getTotalTimeSeconds() { return _totalTimeSeconds; }

    public int getTripDistanceMetres() { return _tripDistanceMetres; }
    public int getTripTimeSeconds() { return _tripTimeSeconds; }
    public float getTripMaxSpeedKmh() { return _tripMaxSpeedKmh; }

    public SpeedometerState getSpeedometerState() { return _speedometerState; }
}
