// Stand-in for the JSR 256 Data interface (javax.microedition.sensor): the samples of one
// channel in one delivery.
package javax.microedition.sensor;

public interface Data
{
    /** The channel's samples, as many as the buffer size given to setDataListener. */
    double[] getDoubleValues();
}
