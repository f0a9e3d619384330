package unnamed;

import java.util.Vector;

/**
 * Accumulates an impulse in force across calls and clamps it to ±limit. Only the change is applied
 * each time.
 */
public final class Spring implements Constraint
{
    private boolean pinned;

    private int restLength;
    private int stiffness;

    private boolean reversed;

    private int limit;

    private Body body;

    private static Vec2 tmpA = new Vec2();
    private static Vec2 tmpB = new Vec2();
    private static Vec2 tmpC = new Vec2();

    private Vec2 offset = new Vec2();
    private Vec2 target = new Vec2();
    private Vec2 anchor = new Vec2();

    private Vec2 force = new Vec2();

    // Modifier support.
    private Modifier controller = null;


     /**
      * When bodies is given, the body is remapped through its index.
      */
     private Spring(Spring source, Body[] bodies)
    {
        if (bodies != null)
            this.body = bodies[source.body.index];
        else
            this.body = source.body;

        this.restLength = source.restLength;
        this.stiffness = source.stiffness;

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

        spring.body = (Body) bodies.elementAt(reader.readByte());
        spring.restLength = reader.readFixed();
        spring.stiffness = reader.readFixed();
        spring.limit = reader.readFixed();

        // Bit 0 marks a pinned (angular) spring, and bit 1 a reversed one.
        int flags = reader.readByte();
        spring.pinned = ((flags & 1) > 0);
        spring.reversed = ((flags & 2) > 0);

        // Version 1792 or lower has no marker or modifier.
        if (reader.getVersion() <= 1792)
            return spring;
        reader.readMarker();
        if (m != null)
            spring.controller = m.create();
        return spring;
    }

    public final void update()
    {
        // Re-applies the impulse accumulated so far. Pinned springs use force.x as an angular
        // impulse.
        if (this.pinned)
        {
            this.body.applyAngularImpulse(this.force.x);
            return;
        }
        // restLength and stiffness form the target vector. Reversed springs rotate it by the
        // inverse of the body's rotation.
        this.tmpA.setXY(this.restLength, this.stiffness);
        if (this.reversed)
        {
            Rotation solver = new Rotation(this.body.getRotation());
            solver.invert();
            solver.transform(this.tmpA,
                      this.target);
        }
        else
        {
            this.target.x = this.tmpA.x;
            this.target.y = this.tmpA.y;
        }

        // anchor is the unit direction of target.
        this.anchor.x = this.target.x;
        this.anchor.y = this.target.y;
        this.anchor.normalize();

        this.body.applyImpulse(this.force);
    }
    public final void apply()
    {
        if (this.pinned)
        {
            // The turning speed error times the inertia, both fixed point, reduced by 24 bits.
            int delta = (int) ((this.body.angularVelocity - this.restLength)
                                * this.body.params.inertia
                               >> 24);

            this.tmpC.x = this.force.x;

            // For example, force 300, delta 200 and limit 400 give 400, so only 100 is applied.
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

            // Removes the part of the velocity along anchor before scaling by mass.
            long dot = (long) anchor.x * this.body.velocity.x
                       + (long) anchor.y * body.velocity.y
                       >> 12;
            offset.addScaled(anchor,
                     -dot);
            offset.scale((long) this.body.params.mass);
            tmpC.set(this.force);

            force.x += offset.x;
            force.y += offset.y;

            // Each component is clamped separately to ±limit.
            force.clampMax(limit);
            force.clampMin(-limit);

            tmpB.setDifference(force,
                   tmpC);

            this.body.applyImpulse(tmpB);
        }
    }

    public final boolean affects(Body body)
    {
        return body.matches(this.body);
    }
}
