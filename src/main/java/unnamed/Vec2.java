/*
 * Mutable fixed-point vector whose operations change it in place; multiplications go through long
 * and shift down by 12, so a factor of 4096 means 1.0.
 */
package unnamed;

/**
 * Two-component vector in 12-bit fixed point, where 4096 is 1.0.
 */
public final class Vec2
{
    public int x;
    public int y;

    public Vec2()
    {
    }

    public Vec2(int x,
                int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Takes whole units, so Vec2.of(3, 0) has x = 3 << 12.
     */
    public static Vec2 of(int x,
                          int y)
    {
        return new Vec2(x << 12,
                        y << 12);
    }

    /**
     * Whole units, rounded down.
     */
    public final int x()
    {
        // The arithmetic shift rounds toward negative infinity: -2048 (-0.5) gives -1.
        return this.x >> 12;
    }

    public final int y()
    {
        return this.y >> 12;
    }

    public final void set(Vec2 v)
    {
        this.x = v.x;
        this.y = v.y;
    }

    public final void setXY(int x,
                            int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void setDifference(Vec2 a,
                                    Vec2 b)
    {
        this.x = a.x - b.x;
        this.y = a.y - b.y;
    }

    /**
     * Multiplies by a fixed-point factor.
     */
    public final void scale(long factor)
    {
        // Example: x 8192 (2.0) times 2048 (0.5) gives 4096 (1.0).
        this.x = (int) (this.x * factor >> 12);
        this.y = (int) (this.y * factor >> 12);
    }

    /**
     * Adds v times a fixed-point factor.
     */
    public final void addScaled(Vec2 v,
                                long factor)
    {
        this.x += (int) (v.x * factor >> 12);
        this.y += (int) (v.y * factor >> 12);
    }

    public final void clampMax(int limit)
    {
        // Each component is capped on its own.
        this.x = Math.min(this.x, limit);
        this.y = Math.min(this.y, limit);
    }

    public final void clampMin(int limit)
    {
        this.x = Math.max(this.x, limit);
        this.y = Math.max(this.y, limit);
    }

    /**
     * Scales to unit length (4096). A zero vector stays zero.
     */
    public final void normalize()
    {
        // (12288, 16384) has length 20480 and becomes (2457, 3276), the quotients rounded toward
        // zero, so a normalized vector can fall just short of 4096.
        long length = (long) Math.sqrt((double) this.x * this.x + (double) this.y * this.y);
        if (length == 0)
            return;
        this.x = (int) (((long) this.x << 12) / length);
        this.y = (int) (((long) this.y << 12) / length);
    }
}
