/*
 * Outcome of a command: OK only when the reply matched or parsed.
 */
package mivodor.hackatronics.speedometer.library;

public enum SpeedometerResponseCode {
    CommunicationFault,
    OK
}
