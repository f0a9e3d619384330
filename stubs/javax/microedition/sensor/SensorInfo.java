// Stand-in for the JSR 256 SensorInfo interface (javax.microedition.sensor): only the
// members the game calls.
package javax.microedition.sensor;

public interface SensorInfo
{
    /** The URL to give to javax.microedition.io.Connector.open, starting with "sensor:". */
    String getUrl();

    /** One entry per channel of the sensor. */
    ChannelInfo[] getChannelInfos();
}
