/*
 * State of a readdata poll: Running if the reply parsed, otherwise CommunicationFault.
 */
package mivodor.hackatronics.speedometer.library;

public enum SpeedometerState {
    CommunicationFault,
    Running
}
