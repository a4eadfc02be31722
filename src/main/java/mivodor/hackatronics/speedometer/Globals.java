/*
 * Holds the shared speedometer connection and Bluetooth state as static fields, both null until
 * set.
 */
package mivodor.hackatronics.speedometer;

import mivodor.hackatronics.speedometer.library.IOController;

public class Globals {
    public static IOController Speedo = null;
    public static BTState BtState = null;
}
