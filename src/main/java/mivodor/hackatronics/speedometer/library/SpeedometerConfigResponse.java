/*
 * Holds the immutable result of IOController.readConfig: a response code plus the wheel diameter
 * and speed limit, both 0 when the short fault constructor is used. The constructors are
 * package-private, so instances come only from classes in this package.
 */
package mivodor.hackatronics.speedometer.library;

public class SpeedometerConfigResponse {

    private final SpeedometerResponseCode _speedometerResponseCode;

    private final float _wheelDiameterCm;
    private final float _speedLimitKmh;

    SpeedometerConfigResponse(SpeedometerResponseCode speedometerResponseCode, float wheelDiameterCm, float speedLimitKmh) {
        _speedometerResponseCode = speedometerResponseCode;
        _wheelDiameterCm = wheelDiameterCm;
        _speedLimitKmh = speedLimitKmh;
    }

    SpeedometerConfigResponse(SpeedometerResponseCode speedometerResponseCode) {
        this(speedometerResponseCode, 0, 0);
    }

    public SpeedometerResponseCode getSpeedometerResponseCode() { return _speedometerResponseCode; }
    public float getWheelDiameterCm() { return _wheelDiameterCm; }
    public float getSpeedLimitKmh() { return _speedLimitKmh; }
}
