/*
 * Implements a velocity-driving constraint on one Body: it builds up an accumulated force and
 * applies it as impulses. In linear mode, update computes a target velocity from speedX and speedY
 * (rotated by the inverse of the body's rotation when reversed) and its unit direction, then
 * applies the stored force again. apply, which must follow update, adds the mass-scaled difference
 * between the target and the body's velocity along that direction, bounds the total by limit and
 * applies only the change. Pinned mode runs the same accumulate, clamp and apply-the-change scheme
 * on force.x against the body's turning speed.
 */
package unnamed;

import java.util.Vector;

public final class Spring implements Constraint
{
    /**
     * Selects angular mode in both update and apply.
     */
    private boolean pinned;

    private int speedX;
    private int speedY;

    /**
     * Read only by update, where it rotates the target by the inverse of the body's rotation.
     */
    private boolean reversed;

    /**
     * Bound on the accumulated force: in pinned mode force.x stays within [-limit, limit], and in
     * linear mode limit is passed to clampMax and clampMin.
     */
    private int limit;

    private Body body;

    /**
     * Scratch vectors shared by every Spring instance.
     */
    private static Vec2 tmpA = new Vec2();
    private static Vec2 tmpB = new Vec2();
    private static Vec2 tmpC = new Vec2();

    private Vec2 offset = new Vec2();
    /**
     * target and direction are written by update and read by apply, so update must run first in
     * each step.
     */
    private Vec2 target = new Vec2();
    private Vec2 direction = new Vec2();

    /**
     * Force built up over apply calls; update applies it again, and a copy starts with its own new
     * Vec2 instead of this value.
     */
    private Vec2 force = new Vec2();

    // Modifier support.
    private Modifier controller = null;


     /**
      * Remaps the body by its index into bodies when an array is given, and otherwise shares the
      * source's body; the controller is copied, not shared.
      */
     private Spring(Spring source, Body[] bodies)
    {
        if (bodies != null)
            this.body = bodies[source.body.index];
        else
            this.body = source.body;

        this.speedX = source.speedX;
        this.speedY = source.speedY;

        this.pinned = source.pinned;
        this.reversed = source.reversed;

        this.limit = source.limit;

        if (source.controller != null)
            this.controller = source.controller.copy();
    }

    public final Constraint copyWith(Body[] bodies)
    {
        return new Spring(this,
                          bodies);
    }

    private Spring()
    {
    }

     public static Spring read(DataReader reader, Vector bodies, Modifier m)
    {
        Spring spring = new Spring();

        // The byte indexes the bodies Vector.
        spring.body = (Body) bodies.elementAt(reader.readByte());
        spring.speedX = reader.readFixed();
        spring.speedY = reader.readFixed();
        spring.limit = reader.readFixed();

        // Bit 0 marks a pinned (angular) spring, which drives the turning speed to speedX, and
        // bit 1 a reversed one.
        int flags = reader.readByte();
        spring.pinned = ((flags & 1) > 0);
        spring.reversed = ((flags & 2) > 0);

        // Data at version 1792 or below ends after the flags byte; later data adds a marker, and a
        // controller is created only when a Modifier is passed in.
        if (reader.getVersion() <= 1792)
            return spring;
        reader.readMarker();
        if (m != null)
            spring.controller = m.create();
        return spring;
    }

    public final void update()
    {
        if (this.pinned)
        {
            // Pinned springs apply the whole stored force.x as an angular impulse and skip the
            // target computation.
            this.body.applyAngularImpulse(this.force.x);
            return;
        }
        // speedX and speedY form the target velocity. Reversed springs rotate it by the inverse
        // of the body's rotation.
        this.tmpA.setXY(this.speedX, this.speedY);
        if (this.reversed)
        {
            Rotation rotation = new Rotation(this.body.getRotation());
            rotation.invert();
            rotation.transform(this.tmpA,
                      this.target);
        }
        else
        {
            this.target.x = this.tmpA.x;
            this.target.y = this.tmpA.y;
        }

        // direction is target scaled to unit length.
        this.direction.x = this.target.x;
        this.direction.y = this.target.y;
        this.direction.normalize();

        // Applies the force built up so far; apply afterwards adds only changes to it.
        this.body.applyImpulse(this.force);
    }
    public final void apply()
    {
        if (this.pinned)
        {
            // (turning speed - speedX) times the inertia, both fixed point, reduced by 24 bits.
            int delta = (int) ((this.body.angularVelocity - this.speedX)
                                * this.body.params.inertia
                               >> 24);

            // tmpC keeps the old total so that only the change after clamping is applied. Example:
            // force.x 1000, delta 500 and limit 1200 give a new total of 1200 and an impulse of
            // 200.
            this.tmpC.x = this.force.x;

            this.force.x = Math.max(Math.min(this.force.x + delta,
                                             this.limit),
                                    -this.limit);

            this.body.applyAngularImpulse(this.force.x
                                        - this.tmpC.x);
        }
        else
        {
            offset.x = target.x;
            offset.y = target.y;

            // Removes the part of the velocity along direction before scaling by mass.
            long dot = (long) direction.x * this.body.velocity.x
                       + (long) direction.y * body.velocity.y
                       >> 12;
            offset.addScaled(direction,
                     -dot);
            offset.scale(this.body.params.mass);
            // The old total is kept so that tmpB below holds only the change after the force is
            // bounded.
            tmpC.set(this.force);

            force.x += offset.x;
            force.y += offset.y;

            force.clampMax(limit);
            force.clampMin(-limit);

            tmpB.setDifference(force,
                   tmpC);

            // Only the difference between the new and old totals is applied, because update has
            // already applied the old total.
            this.body.applyImpulse(tmpB);
        }
    }

    /**
     * Reports whether this spring acts on the given body, using Body.matches.
     */
    public final boolean affects(Body body)
    {
        return body.matches(this.body);
    }
}
