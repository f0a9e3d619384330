package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian level data. The version is read first. Read failures after that are unchecked, since
 * the readers that use it declare no IOException.
 */
public final class DataReader
{
    private DataInputStream in;
    private int version;

    public DataReader(String resourcePath) throws IOException
    {
        InputStream stream = getClass().getResourceAsStream(resourcePath);
        if (stream == null)
            throw new IOException("Missing " + resourcePath);
        this.in = new DataInputStream(stream);
        // The version is read here, before any record, since Body records depend on it.
        this.version = this.in.readInt();
    }

    public final int getVersion()
    {
        return this.version;
    }

    /**
     * Unsigned, 0 to 255.
     */
    public final int readByte()
    {
        try
        {
            return this.in.readUnsignedByte();
        }
        catch (IOException e)
        {
            // Wrapped as unchecked so that readers such as the Body constructor need not declare
            // IOException. The end of the data arrives here too.
            throw new RuntimeException(e.toString());
        }
    }

    public final int readFixed()
    {
        try
        {
            // Four bytes, big-endian and signed, taken as the raw fixed-point value.
            return this.in.readInt();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public final Vec2 readVec()
    {
        // x is read first, as the file stores x before y.
        int x = readFixed();
        return new Vec2(x,
                        readFixed());
    }

    /**
     * Unsigned short.
     */
    public final int readCount()
    {
        try
        {
            return this.in.readUnsignedShort();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The marker byte 0x7F ends a record; anything else means the data is out of step.
     */
    public final void readMarker()
    {
        int marker = readByte();
        if (marker != 0x7F)
            throw new RuntimeException("Bad marker " + marker);
    }
}
