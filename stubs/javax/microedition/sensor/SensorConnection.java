// Stand-in for the JSR 256 SensorConnection interface (javax.microedition.sensor): only
// listening and closing. Connector.open("sensor:...") returns one.
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection
{
    /**
     * Starts delivering readings to the listener, bufferSize samples per channel at a time.
     * Replaces any listener set before. Throws IllegalArgumentException when the listener is
     * null or bufferSize is below 1, IllegalStateException when the connection is closed.
     */
    void setDataListener(DataListener listener, int bufferSize);

    /** Stops the deliveries. */
    void removeDataListener();
}
