/*
 * Names five stages of Bluetooth readiness; Globals.BtState holds the current one.
 */
package mivodor.hackatronics.speedometer;

public enum BTState {
    NoAdapter,
    Enabling,
    NotEnabled,
    NoDevice,
    DeviceFound
}
