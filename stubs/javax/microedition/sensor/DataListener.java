// Stand-in for the JSR 256 DataListener interface (javax.microedition.sensor).
package javax.microedition.sensor;

public interface DataListener
{
    /** Called with one Data per channel (x, y, z) each time a buffer is full. */
    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
