// Stand-in for the JSR 256 SensorManager (javax.microedition.sensor): knows one device,
// an accelerometer with three double channels (x, y, z in m/s^2) at "sensor:acceleration".
package javax.microedition.sensor;

public final class SensorManager
{
    private static final SensorInfo ACCELEROMETER = new Accelerometer();

    private SensorManager()
    {
    }

    /**
     * Returns the accelerometer for quantity "acceleration", an empty array for any other
     * quantity. The context type is not checked.
     */
    public static SensorInfo[] findSensors(String quantity, String contextType)
    {
        if ("acceleration".equals(quantity))
        {
            return new SensorInfo[] { ACCELEROMETER };
        }
        return new SensorInfo[0];
    }

    /** The one sensor; its three channels (x, y, z) are alike, so it describes them too. */
    static final class Accelerometer implements SensorInfo, ChannelInfo
    {
        public String getUrl()
        {
            return "sensor:acceleration";
        }

        public ChannelInfo[] getChannelInfos()
        {
            return new ChannelInfo[] { this, this, this };
        }

        public int getDataType()
        {
            return ChannelInfo.TYPE_DOUBLE;
        }
    }
}
