/*
 * Tracks whether an IOController link is closed, open or faulted after an error.
 */
package mivodor.hackatronics.speedometer.library;

public enum ConnectionState {
    Closed,
    Open,
    Faulted
}
