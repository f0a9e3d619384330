/*
 * Holds one level's moving state and advances it. read builds a world from level data, and the
 * copy constructor gives an independent world over the same shapes. Each step runs in a fixed
 * order: gravity on bodies with mass, springs, angles, movement in substeps with separate pushing
 * solid movers out of solid bodies, and last the ropes, whose live particles are pushed out of
 * solid bodies. removeBody drops a body with whatever still refers to it.
 */
package unnamed;

import java.util.Vector;

/**
 * The physics world of a level: bodies, springs and ropes, stepped 30 times a second. Values are
 * 12-bit fixed point, positions in pixels.
 */
public class LevelReader
{
    public static final int stepRate = 30 << 12;
    /**
     * Integer division makes this 136, about 0.0332 s, so one step is slightly shorter than 1/30
     * s.
     */
    public static final int timeStep = 4096 / 30;

    /**
     * Ends with a spare null slot.
     */
    private Body[] bodies;
    private Vector springs = new Vector();
    protected Vector ropes = new Vector();
    private Vec2 gravity = new Vec2();

    private static Vec2 tmp = new Vec2();

    private LevelReader()
    {
    }

    /**
     * Copies the bodies and rebinds the springs and ropes to the copies.
     */
    public LevelReader(LevelReader source)
    {
        // Same length as the source, spare slot included, so each copied body keeps its index and
        // getBody and removeBody still find it there.
        this.bodies = new Body[source.bodies.length];
        for (int i = 0; i < this.bodies.length; ++i)
            if (source.bodies[i] != null)
                this.bodies[i] = new Body(source.bodies[i]);
        for (int i = 0; i < source.springs.size(); ++i)
            this.springs.addElement(((Constraint) source.springs.elementAt(i)).copyWith(this.bodies));
        for (int i = 0; i < source.ropes.size(); ++i)
            this.ropes.addElement(((Rope) source.ropes.elementAt(i)).copyWith(this.bodies));
        // Copied by value, so setGravity on one world leaves the other alone.
        this.gravity.set(source.gravity);
    }

    /**
     * Reads the bodies, then the springs, then the ropes.
     */
    public static LevelReader read(DataReader reader)
    {
        LevelReader level = new LevelReader();
        Vector bodies = new Vector();
        int count = reader.readCount();
        // Each body's index is its place in the file, which is also its slot in bodies.
        for (int i = 0; i < count; ++i)
            bodies.addElement(new Body(reader, i));
        // One slot longer than the count; copyInto leaves the last slot null.
        level.bodies = new Body[count + 1];
        bodies.copyInto(level.bodies);
        count = reader.readCount();
        for (int i = 0; i < count; ++i)
            level.springs.addElement(Spring.read(reader, bodies, null));
        count = reader.readCount();
        for (int i = 0; i < count; ++i)
            level.ropes.addElement(Rope.read(reader, level, null));
        return level;
    }

    /**
     * Null when there is no such body.
     */
    public final Body getBody(int index)
    {
        return (index < this.bodies.length) ? this.bodies[index] : null;
    }

    public final Body[] getBodies()
    {
        return this.bodies;
    }

    /**
     * In pixels per second squared.
     */
    public final void setGravity(Vec2 gravity)
    {
        this.gravity.set(gravity);
    }

    /**
     * Takes the body out, with the springs that act on it and the ropes attached to it.
     */
    public final void removeBody(Body body)
    {
        this.bodies[body.index] = null;
        // Springs and ropes are walked from the end, so removing one does not shift the entries
        // still to be checked.
        for (int i = this.springs.size() - 1; i >= 0; --i)
            if (((Constraint) this.springs.elementAt(i)).affects(body))
                this.springs.removeElementAt(i);
        for (int i = this.ropes.size() - 1; i >= 0; --i)
            if (body.matches(((Rope) this.ropes.elementAt(i)).getAttachment()))
                this.ropes.removeElementAt(i);
    }

    public final void step()
    {
        // A gravity of 300 pixels per second squared (1228800) adds 1228800 * 136 >> 12 = 40800,
        // about 10 pixels per second, each step.
        for (int i = 0; i < this.bodies.length; ++i)
            if (this.bodies[i] != null && this.bodies[i].isBall())
                this.bodies[i].velocity.addScaled(this.gravity, timeStep);

        for (int i = 0; i < this.springs.size(); ++i)
        {
            Constraint spring = (Constraint) this.springs.elementAt(i);
            spring.update();
            spring.apply();
        }

        for (int i = 0; i < this.bodies.length; ++i)
        {
            Body body = this.bodies[i];
            // Every body turns, with or without mass, and its angle is kept in [0, 2pi).
            if (body != null)
                body.angle = SineTable.wrapAngle(body.angle
                                                 + (int) ((long) body.angularVelocity * timeStep >> 12));
        }

        // Moving bodies go in substeps of at most 4 pixels, so they cannot pass through a wall.
        for (int i = 0; i < this.bodies.length; ++i)
        {
            Body body = this.bodies[i];
            if (body == null || !body.isBall())
                continue;
            tmp.set(body.velocity);
            tmp.scale(timeStep);
            // One substep per started 4 pixels: at 200 pixels per second the step moves 27200
            // (about 6.6 pixels), 27200 / 16384 = 1, so 2 substeps of 13600.
            int substeps = 1 + Math.max(Math.abs(tmp.x), Math.abs(tmp.y)) / (4 << 12);
            for (int k = 0; k < substeps; ++k)
            {
                // The displacement is taken again from the velocity each substep, since separate
                // may have cancelled part of it against a wall.
                tmp.set(body.velocity);
                tmp.scale(timeStep);
                body.position.x += tmp.x / substeps;
                body.position.y += tmp.y / substeps;
                if (body.solid)
                    separate(body);
            }
        }

        for (int r = 0; r < this.ropes.size(); ++r)
        {
            Rope rope = (Rope) this.ropes.elementAt(r);
            if (!rope.active)
                continue;
            rope.step();
            rope.applyForce(this.gravity, timeStep);
            for (int i = 0; i < rope.count; ++i)
            {
                if (rope.lifetimes[i] <= 0)
                    continue;
                for (int j = 0; j < this.bodies.length; ++j)
                {
                    Body body = this.bodies[j];
                    if (body == null || !body.solid)
                        continue;
                    CollisionResult hit = CollisionChecker.checkCircle(rope.xs[i],
                                                                       rope.ys[i],
                                                                       0,
                                                                       body);
                    if (hit != null)
                    {
                        // Particles are tested as points; the unit normal scaled by the depth
                        // becomes the push vector, of depth length, that resolveCollision
                        // receives.
                        hit.normal.scale(hit.depth);
                        rope.resolveCollision(hit.normal,
                                              i);
                    }
                }
            }
        }
    }

    /**
     * Pushes a moving body out of every solid body it overlaps, and cancels its speed into them.
     */
    private void separate(Body body)
    {
        // Each later body is tested from the position that earlier hits already moved this one to.
        for (int j = 0; j < this.bodies.length; ++j)
        {
            Body other = this.bodies[j];
            if (other == null || other == body || !other.solid)
                continue;
            CollisionResult hit = CollisionChecker.check(body,
                                                         other);
            if (hit == null)
                continue;
            body.position.addScaled(hit.normal,
                                    -hit.depth);
            // Speed along the normal, in fixed point since the normal is 4096 long. Only motion
            // into the other body is removed and sliding along it is kept: velocity (0, 8192)
            // against normal (0, 4096) gives speed 8192 and leaves (0, 0).
            long speed = (long) body.velocity.x * hit.normal.x
                         + (long) body.velocity.y * hit.normal.y
                         >> 12;
            if (speed > 0)
                body.velocity.addScaled(hit.normal,
                                        -speed);
        }
    }
}
