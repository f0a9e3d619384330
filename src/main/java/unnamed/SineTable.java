package unnamed;

/**
 * Angles in radians, 12-bit fixed point, so 2pi is 25736.
 */
public final class SineTable
{
    public static final int TWO_PI = 25736;

    private SineTable()
    {
    }

    /**
     * Brings an angle into [0, 2pi).
     */
    public static int wrapAngle(int angle)
    {
        // Java's % keeps the sign of the dividend, so a negative result needs TWO_PI added; for
        // example, -100 becomes 25636.
        angle %= TWO_PI;
        if (angle < 0)
            angle += TWO_PI;
        return angle;
    }
}
