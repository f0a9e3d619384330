// Stand-in for the JSR 256 ChannelInfo interface (javax.microedition.sensor): only the
// data type of a channel.
package javax.microedition.sensor;

public interface ChannelInfo
{
    /** Data type of a channel whose values are read with Data.getDoubleValues(). */
    int TYPE_DOUBLE = 1;

    /** The channel's data type; TYPE_DOUBLE (1) for the accelerometer. */
    int getDataType();
}
