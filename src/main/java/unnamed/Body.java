package unnamed;

/**
 * A circle or a convex polygon in the world. Positions are pixels and velocities pixels per
 * second, angles radians and angularVelocity the turning speed in radians per second, all in
 * 12-bit fixed point. A body with no mass never moves, and one with no inertia never turns.
 */
public final class Body
{
    /**
     * The mass and the inertia, both fixed point.
     */
    public static final class Params
    {
        public int mass;
        public long inertia;
    }

    public int index;
    public Vec2 position = new Vec2();
    public Vec2 velocity = new Vec2();
    public int angle;
    public int angularVelocity;
    public Params params = new Params();

    /**
     * Solid bodies collide. Holes and the goal are not solid.
     */
    boolean solid;

    /**
     * One entry for a circle, whose x is the radius; otherwise the polygon's vertices relative to
     * position, before turning by angle.
     */
    private Vec2[] vertices;

    private Rotation rotation = new Rotation();

    /**
     * Reads one body record, as laid out in the level file.
     */
    Body(DataReader reader,
         int index)
    {
        this.index = index;
        int n = reader.readByte();
        // A count of 1 marks a circle, stored as a single fixed-point radius; any other count is
        // that many vertices. The count is one unsigned byte, 0 to 255.
        this.vertices = new Vec2[n];
        if (n == 1)
            this.vertices[0] = new Vec2(reader.readFixed(), 0);
        else
            for (int i = 0; i < n; ++i)
                this.vertices[i] = reader.readVec();
        this.position = reader.readVec();
        this.angle = reader.readFixed();
        this.params.mass = reader.readFixed();
        this.params.inertia = reader.readFixed();
        this.solid = (reader.readByte() != 0);
        // Files with a version above 1792 end each body record with a marker byte; older files
        // have none.
        if (reader.getVersion() > 1792)
            reader.readMarker();
    }

    /**
     * The shape and params are shared, as neither changes.
     */
    Body(Body source)
    {
        this.index = source.index;
        // Position and velocity are copied into this body's own vectors, so the copy moves
        // independently of its source.
        this.position.set(source.position);
        this.velocity.set(source.velocity);
        this.angle = source.angle;
        this.angularVelocity = source.angularVelocity;
        this.params = source.params;
        this.solid = source.solid;
        this.vertices = source.vertices;
    }

    public final Vec2 getPosition()
    {
        return this.position;
    }

    public final Vec2[] getVertices()
    {
        return this.vertices;
    }

    /**
     * A body that moves.
     */
    public final boolean isBall()
    {
        return this.params.mass != 0;
    }

    public final Rotation getRotation()
    {
        // The rotation is rebuilt from angle on every call and the same object is returned, so a
        // caller that holds it sees it change on the next call.
        this.rotation.setAngle(this.angle);
        return this.rotation;
    }

    /**
     * Adds impulse / mass to the velocity.
     */
    public final void applyImpulse(Vec2 impulse)
    {
        if (this.params.mass == 0)
            return;
        // Shifting left by 12 before dividing by the fixed-point mass keeps the quotient in fixed
        // point. For example, impulse.x 8192 (2.0) and mass 8192 (2.0) give 4096 (1.0). The long
        // keeps the shift from overflowing.
        this.velocity.x += (int) (((long) impulse.x << 12) / this.params.mass);
        this.velocity.y += (int) (((long) impulse.y << 12) / this.params.mass);
    }

    /**
     * impulse is in whole units, the turning speed error times the inertia, so the turning speed
     * moves by impulse / inertia against the error.
     */
    public final void applyAngularImpulse(int impulse)
    {
        if (this.params.inertia == 0)
            return;
        // The impulse is in whole units, so it is shifted by 12 to reach fixed point and by 12
        // more to divide by the fixed-point inertia. For example, impulse 2 and inertia 8192 give
        // 4096, which is 1.0 rad/s.
        this.angularVelocity -= (int) (((long) impulse << 24) / this.params.inertia);
    }

    public final boolean matches(Body body)
    {
        // Compares identity, not contents.
        return body == this;
    }
}
