package unnamed;

/**
 * 2x2 rotation in 12-bit fixed point, kept as the cosine and sine of its angle.
 */
public final class Rotation
{
    private int cos = 4096;
    private int sin = 0;

    public Rotation()
    {
    }

    public Rotation(Rotation source)
    {
        this.cos = source.cos;
        this.sin = source.sin;
    }

    /**
     * angle is in radians, fixed point.
     */
    public final void setAngle(int angle)
    {
        double radians = angle / 4096.0;
        // Truncation gives exactly 4096 and 0 at angle 0, so setAngle(0) is the identity.
        this.cos = (int) (Math.cos(radians) * 4096.0);
        this.sin = (int) (Math.sin(radians) * 4096.0);
    }

    /**
     * Turns the rotation the other way.
     */
    public final void invert()
    {
        // Negating sin transposes the matrix, which for a rotation is its inverse.
        this.sin = -this.sin;
    }

    /**
     * in and out may be the same vector.
     */
    public final void transform(Vec2 in,
                                Vec2 out)
    {
        // in.x and in.y are read as values before out is written, which is why in and out may be
        // the same vector.
        transformXY(in.x,
                    in.y,
                    out);
    }

    public final void transformXY(int x,
                                  int y,
                                  Vec2 out)
    {
        // The long products are shifted right by 12 back to fixed point. For example, cos 4096 and
        // x 8192 give 8192.
        out.x = (int) ((long) this.cos * x - (long) this.sin * y >> 12);
        out.y = (int) ((long) this.sin * x + (long) this.cos * y >> 12);
    }
}
