// Stand-in for a device's JSR 256 "sensor:" protocol: MicroEmulator's Connector.open loads
// this class for "sensor:" URLs. The connection it opens is a simulated accelerometer whose
// reading (x y z in m/s^2, flat is 0 0 9.8) is set by lines "x y z" on standard input.
package com.sun.cdc.io.j2me.sensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connection;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import com.sun.cdc.io.ConnectionBaseInterface;

public class Protocol implements ConnectionBaseInterface, SensorConnection, Runnable
{
    /** Time between deliveries, in milliseconds. */
    private static final long PERIOD_MS = 50;

    /** The current reading x, y, z, shared by all connections; guarded by itself. */
    private static final double[] reading = { 0.0, 0.0, 9.8 };
    private static boolean inputReaderStarted = false;

    private DataListener listener;
    private int bufferSize;
    /** The delivering thread; a thread that finds it is no longer this one ends. */
    private Thread deliverer;

    public Protocol()
    {
    }

    /**
     * Opens the sensor; name is the part of the URL after "sensor:" ("acceleration", optionally
     * followed by ";parameters", which are ignored). Other names throw IllegalArgumentException.
     */
    public Connection openPrim(String name, int mode, boolean timeouts)
    {
        if (!name.equals("acceleration") && !name.startsWith("acceleration;"))
        {
            throw new IllegalArgumentException("No such sensor: " + name);
        }
        startInputReader();
        return this;
    }

    /**
     * JSR 256 throws IllegalArgumentException for a null listener or a bufferSize below 1, but
     * this stub checks neither; a null listener fails only later, in the delivery thread.
     */
    public synchronized void setDataListener(DataListener listener, int bufferSize)
    {
        this.listener = listener;
        this.bufferSize = bufferSize;
        deliverer = new Thread(this, "sensor delivery");
        deliverer.setDaemon(true);
        deliverer.start();
    }

    public synchronized void removeDataListener()
    {
        listener = null;
        deliverer = null;
    }

    /**
     * Closing only stops deliveries and leaves the connection usable, whereas JSR 256 throws
     * IllegalStateException on a closed connection.
     */
    public void close() throws IOException
    {
        removeDataListener();
    }

    /** Delivers the current reading about every PERIOD_MS until the listener is removed. */
    public void run()
    {
        Thread me = Thread.currentThread();
        while (true)
        {
            DataListener target;
            int n;
            synchronized (this)
            {
                if (deliverer != me)
                {
                    return;
                }
                target = listener;
                n = bufferSize;
            }
            double[] now = new double[3];
            synchronized (reading)
            {
                System.arraycopy(reading, 0, now, 0, 3);
            }
            Data[] data = new Data[3];
            for (int i = 0; i < 3; i++)
            {
                double[] values = new double[n];
                for (int j = 0; j < n; j++)
                {
                    values[j] = now[i];
                }
                data[i] = new Samples(values);
            }
            target.dataReceived(this, data, false);
            try
            {
                Thread.sleep(PERIOD_MS);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** Starts, once, the daemon thread that reads tilt lines from standard input. */
    private static synchronized void startInputReader()
    {
        if (inputReaderStarted)
        {
            return;
        }
        inputReaderStarted = true;
        Thread reader = new Thread(new Runnable()
        {
            public void run()
            {
                readLines(System.in);
            }
        }, "sensor input");
        reader.setDaemon(true);
        reader.start();
    }

    /** Reads lines until the end of the stream; each well-formed one sets the reading. */
    private static void readLines(InputStream in)
    {
        BufferedReader lines = new BufferedReader(new InputStreamReader(in));
        try
        {
            String line;
            while ((line = lines.readLine()) != null)
            {
                setReading(line);
            }
        }
        catch (IOException e)
        {
            System.out.println("Sensor input failed: " + e.toString());
        }
    }

    /** Sets the reading from "x y z"; other lines are ignored. */
    private static void setReading(String line)
    {
        String[] parts = line.trim().split("\\s+");
        if (parts.length != 3)
        {
            return;
        }
        double[] values = new double[3];
        try
        {
            for (int i = 0; i < 3; i++)
            {
                values[i] = Double.parseDouble(parts[i]);
            }
        }
        catch (NumberFormatException e)
        {
            return;
        }
        synchronized (reading)
        {
            System.arraycopy(values, 0, reading, 0, 3);
        }
    }

    /** The samples of one channel. */
    private static final class Samples implements Data
    {
        private final double[] values;

        Samples(double[] values)
        {
            this.values = values;
        }

        public double[] getDoubleValues()
        {
            return values;
        }
    }
}
