/*
 * Runs a particle emitter whose particles live in parallel fixed-point arrays, where 4096 stands
 * for 1.0. read builds an emitter from level data in the order the stream stores it, and copyWith
 * clones its settings with the attachment remapped onto another body array. Each step spawns
 * particles along the line from startPoint to endPoint, optionally carried by an attached Body. It
 * then advances every live particle by Verlet integration, ages it by one step and sorts the live
 * ones by x. applyForce and resolveCollision adjust positions between steps, and a slot whose
 * lifetime is zero or below is free to be reused.
 */
package unnamed;

import java.util.Random;

public final class Rope
{
    /**
     * Emission rate in fixed point; multiplied by LevelReader.timeStep it gives ratePerStep, in
     * the same 1/4096-particle units as spawned.
     */
    private int rate = 4096;
    private int rateJitter = 0;

    /**
     * Computed with the default rate. read() recomputes it once the real rate is loaded.
     */
    private int ratePerStep = (int) ((long) LevelReader.timeStep * rate) >> 12;

    /**
     * Derived the same way as ratePerStep; step moves the spawn credit by up to half of this value
     * in either direction.
     */
    private int rateJitterPerStep = (int) ((long) LevelReader.timeStep * rateJitter) >> 12;

    /**
     * Spawn credit counted in 1/4096 of a particle; it carries the leftover fraction from one step
     * to the next and is never below zero after a step.
     */
    private int spawned = 0;

    // direction:
    private int direction = 0;
    /**
     * The emitted angle can differ from direction by up to half of this value in either direction.
     */
    private int directionJitter = 0;

    // speed:
    private int speed = 4096;
    /**
     * Likewise, the emitted speed can differ from speed by up to half of this value.
     */
    private int speedJitter = 0;

    // life:
    private int lifetime = 0;
    private int lifetimeJitter = 0;

    // anchor:
    private Body attachment;

    // position:
    private Vec2 startPoint;
    private Vec2 endPoint;
    /**
     * When true and an attachment is set, startPoint and endPoint are offsets added to the body's
     * position without rotation, and the body's angle is not added to the emission angle.
     */
    private boolean absolute;

    /**
     * Number of particle slots; every parallel array has this length.
     */
    protected int count = 0;
    /**
     * Share of the normal velocity that is reversed on a collision, in fixed point.
     */
    private int bounce = 2048;
    /**
     * Multiplier on the force in applyForce; 4096 means full strength.
     */
    private int gravityScale = 4096;
    /**
     * Subtracted from 4096 to give the share of velocity kept each step: 0 keeps all of it, and
     * 410 keeps 3686/4096, about 90 percent.
     */
    private int friction = 0;

    boolean active = true;

    /**
     * Current and previous positions hold each particle's velocity implicitly as their difference;
     * a slot is live only while its lifetimes entry is above zero.
     */
    protected int[] xs;
    protected int[] ys;
    protected int[] prevXs;
    protected int[] prevYs;
    protected short[] lifetimes;

    private Random random = new Random();

    /**
     * Scratch objects shared by all Rope instances; they hold no state from one call to the next.
     */
    private static Rotation rotation = new Rotation();
    private static Vec2 tmpVec = new Vec2();
    private static Vec2 tmpVec2 = new Vec2();

   private Modifier controller = null;

    /**
     * Copies every setting and copies the controller, but the particle arrays are newly allocated
     * and zeroed, so the copy starts with no live particles. startPoint and endPoint refer to the
     * same Vec2 objects as in the source.
     */
    private Rope(Rope source)
    {
        this(source.count);

        rate = source.rate;
        ratePerStep = source.ratePerStep;
        rateJitter = source.rateJitter;
        rateJitterPerStep = source.rateJitterPerStep;

        lifetime = source.lifetime;
        lifetimeJitter = source.lifetimeJitter;

        attachment = source.attachment;

        startPoint = source.startPoint;
        endPoint = source.endPoint;
        absolute = source.absolute;

        speed = source.speed;
        speedJitter = source.speedJitter;

        direction = source.direction;
        directionJitter = source.directionJitter;

        bounce = source.bounce;

        gravityScale = source.gravityScale;
        friction = source.friction;

        // Handle modifiers.
        if (source.controller != null)
            this.controller = source.controller.copy();
    }

    /**
     * With a count of 0, resize leaves the arrays null, and the loops in step then do nothing.
     */
    private Rope(int particleCount)
    {
        resize(particleCount);
    }

    private Rope()
    {
    }

    /**
     * Remaps the attachment through its index into bodies, so bodies must be ordered like the
     * array the original attachment came from; a null array keeps the same Body.
     */
    public final Rope copyWith(Body[] bodies)
    {
        Rope copy = new Rope(this);

        if (attachment != null)
        {
            if (bodies == null)
                copy.attachment = this.attachment;
            else
                copy.attachment = bodies[attachment.index];
        }

        return copy;
    }

    /**
     * Returns the first slot at or after start whose lifetime is zero or below, or -1 if there is
     * none.
     */
    private final int findFree(int start)
    {
        for (int i = start; i < count; ++i)
            if (lifetimes[i] <= 0)
                return i;
        return -1;
    }

    // Insertion sort of the live particles by x.
    private final void sortByX()
    {
        for (int p = 1; p < this.count; ++p)
        {
            // Store current point
            if (this.lifetimes[p] > 0)
            {
                int x = this.xs[p];
                int y = this.ys[p];
                int l = this.lifetimes[p];
                int px = this.prevXs[p];
                int py = this.prevYs[p];

                // Find the insertion point
                int j = p-1;
                // Live particles are also moved past dead slots, so afterwards all live particles
                // come first in ascending x and the dead slots gather at the end. For example,
                // lifetimes [0, 5, 3] with xs [_, 9, 4] become xs [4, 9, _].
                while (j >= 0 && (this.xs[j] > x || this.lifetimes[j] <= 0))
                {
                    // Shift
                    this.xs[j+1] = this.xs[j];
                    this.ys[j+1] = this.ys[j];
                    this.lifetimes[j+1] = this.lifetimes[j];
                    this.prevXs[j+1] = this.prevXs[j];
                    this.prevYs[j+1] = this.prevYs[j];
                    --j;
                }

                // Insert
                this.xs[j+1] = x;
                this.ys[j+1] = y;
                this.lifetimes[j+1] = (short)l;
                this.prevXs[j+1] = px;
                this.prevYs[j+1] = py;
            }
        }
    }

    /**
     * Spawns first, then integrates and ages, then sorts; a particle spawned here therefore also
     * moves and loses one step of lifetime within the same call.
     */
    public final void step()
    {
        // Slots are filled in ascending order, starting from the lowest free one.
        int index = findFree(0);
        // Each spawn adds 1 << 12 to spawned, so emission continues until spawned reaches
        // ratePerStep or no free slot remains.
        while (spawned < ratePerStep && index != -1)
        {
             // 1 - generate lifetime.

            int life = lifetime + ((int) ((long) ((random.nextInt() & 4095) - 2048) * lifetimeJitter) >> 12);

            // life is lifetime plus lifetimeJitter times a random factor in [-0.5, 0.5), in
            // seconds. The step count is life times stepRate, both fixed point, reduced by 24 bits
            // to whole steps: 8192 (2.0) by 122880 (30.0) gives 60. It is stored as a short, so
            // counts above 32767 wrap.
            lifetimes[index] = (short) ((int) ((long) life * LevelReader.stepRate) >> 12 >> 12);

             // 2 - generate position.

            long p = random.nextInt() & 4095;

            // Without an attachment the particle starts p/4096 of the way from startPoint to
            // endPoint, so p = 2048 gives the midpoint.
            if (attachment == null)
            {
                xs[index] = startPoint.x + (int) (p * (endPoint.x - startPoint.x) >> 12);
                ys[index] = startPoint.y + (int) (p * (endPoint.y - startPoint.y) >> 12);
            }
            else if (absolute)
            {
                xs[index] = attachment.position.x + startPoint.x
                                           + ((int) ((p * (endPoint.x - startPoint.x)))
                                             >> 12);
                ys[index] = attachment.position.y + startPoint.y
                                           + ((int) ((p * (endPoint.y - startPoint.y)))
                                             >> 12);
            }
            else
            {
                // In relative mode the point on the line is rotated by the body's rotation before
                // the body's position is added.
                tmpVec.setXY(startPoint.x + (int) (p * (endPoint.x - startPoint.x) >> 12),
                             startPoint.y + (int) (p * (endPoint.y - startPoint.y) >> 12));
                attachment.getRotation().transform(tmpVec,
                                   tmpVec2);
                xs[index] = tmpVec2.x + attachment.position.x;
                ys[index] = tmpVec2.y + attachment.position.y;
            }

             // 3 - generate velocity direction.

            int n = (random.nextInt() & 4095) - 2048;
            // n lies in [-2048, 2047], so the jitter term ranges from half of directionJitter
            // below to just under half above.
            int angle = direction + ((int) (((long) directionJitter * n) >> 12));

            if (!absolute && attachment != null)
                angle += attachment.angle;

            angle = SineTable.wrapAngle(angle);

            rotation.setAngle(angle);

             // 4 - generate velocity magnitude.

            n = (random.nextInt() & 4095) - 2048;

            // The velocity is speed plus up to half of speedJitter either way, pointing along
            // angle. An attached body's velocity is added.
            rotation.transformXY(speed + ((int) (((long) speedJitter * n)
                                         >> 12)),
                                0,
                                tmpVec);
            if (attachment != null)
            {
                tmpVec.x += this.attachment.velocity.x;
                tmpVec.y += this.attachment.velocity.y;
            }

             // 5 - spawn the particle.

            tmpVec.scale(LevelReader.timeStep);
            // The velocity scaled by the time step is a per-step displacement, and placing the
            // previous position one displacement behind gives the particle that velocity under the
            // Verlet update below.
            prevXs[index] = xs[index] - tmpVec.x;
            prevYs[index] = ys[index] - tmpVec.y;

            this.spawned += 1 << 12;

            // A slot that received a lifetime of zero or below is still free, so findFree returns
            // it again and the next spawn overwrites it.
            index = findFree(index);
        }

        int m = (random.nextInt() & 4095) - 2048;

        // Subtracting ratePerStep leaves the fractional credit. With ratePerStep 6144 (1.5
        // particles) and no jitter, the credit goes 0 to 4096 to 8192 (two spawns) and drops to
        // 2048; the next step goes 2048 to 6144 (one spawn) and drops to 0, so spawns alternate
        // between two and one.
        spawned = Math.max(0,
                           spawned - ratePerStep
                                   - (int) ((long) m * rateJitterPerStep
                                            >> 12));

        int damp = (1 << 12) - friction;

        int i;
        for (i = 0; i < count; ++i)
        {
            if (lifetimes[i] > 0)
            {
                int x = xs[i];
                int y = ys[i];

                // With no friction the multiply is skipped and the full displacement is repeated.
                if (damp != (1 << 12))
                {
                    xs[i] += (int) ((long) damp * (xs[i] - prevXs[i])) >> 12;
                    ys[i] += (int) ((long) damp * (ys[i] - prevYs[i])) >> 12;
                }
                else
                {
                    xs[i] += (xs[i] - prevXs[i]);
                    ys[i] += (ys[i] - prevYs[i]);
                }

                // The previous position takes the position from before this move, so the next step
                // repeats this displacement.
                prevXs[i] = x;
                prevYs[i] = y;

                // A particle whose lifetime reaches zero here is dead from now on, and its slot
                // can be reused.
                --lifetimes[i];
            }
        }

        // Sorting after every step keeps the live particles together at the front of the arrays,
        // ordered by x.
        sortByX();
    }

    /**
     * The displacement is timestep² × gravityScale × force, three fixed-point factors reduced by
     * 24 bits. A timestep of 2048 (0.5) with gravityScale 4096 gives a factor of 1024 (0.25).
     */
    public final void applyForce(Vec2 force, int timestep)
    {
        int delta = (int) (((long) timestep * timestep * gravityScale) >> 24);

        int i;
        for (i = 0; i < count; ++i)
        {
            if (lifetimes[i] > 0)
            {
                // Only the current position moves, so under the Verlet update the push also
                // becomes a change of velocity that carries into later steps.
                xs[i] += (int) ((long) delta * force.x) >> 12;
                ys[i] += (int) ((long) delta * force.y) >> 12;
            }
        }
    }
    /**
     * penetration is normalized in place. The particle and its
     * previous position move out together. The velocity component along the normal is cancelled,
     * then bounce of it is reversed; the default of 2048 returns half. This uses the shared
     * static scratch vectors.
     */
    protected final void resolveCollision(Vec2 penetration,
                                           int i)
    {
        this.xs[i] -= penetration.x;
        this.ys[i] -= penetration.y;

        this.prevXs[i] -= penetration.x;
        this.prevYs[i] -= penetration.y;

        penetration.normalize();
        this.tmpVec2.setXY(this.xs[i]
                                        - this.prevXs[i],
                                        this.ys[i]
                                        - this.prevYs[i]);
        this.tmpVec.set(penetration);
        this.tmpVec.scale((long) this.tmpVec2.x * penetration.x
                          + (long) this.tmpVec2.y * penetration.y
                          >> 12);
        this.prevXs[i] += this.tmpVec.x;
        this.prevYs[i] += this.tmpVec.y;

        this.tmpVec.scale(this.bounce);
        this.xs[i] -= this.tmpVec.x;
        this.ys[i] -= this.tmpVec.y;
    }

    public final Body getAttachment()
    {
        return this.attachment;
    }

    /**
     * Reallocates all five arrays only when the size changes; any particles already in them are
     * discarded.
     */
    private void resize(int newCount)
    {
        if (count != newCount)
        {
            count = newCount;

            xs = new int[newCount];
            ys = new int[newCount];
            prevXs = new int[newCount];
            prevYs = new int[newCount];
            lifetimes = new short[newCount];
        }
    }
    /**
     * Fields are read in the fixed order that the level data stores them, and changing this order
     * breaks parsing of every later value. The no-argument constructor leaves the arrays
     * unallocated until resize is called here.
     */
    public static Rope read(DataReader reader, LevelReader level, Modifier m)
    {
        Rope rope = new Rope();

        // The byte is a body index that is resolved through level.
        rope.attachment = level.getBody(reader.readByte());
        rope.absolute = (reader.readByte() != 0);

        rope.startPoint = reader.readVec();
        rope.endPoint = reader.readVec();

        rope.direction = reader.readFixed();
        rope.directionJitter = reader.readFixed();

        rope.speed = reader.readFixed();
        rope.speedJitter = reader.readFixed();

        rope.rate = reader.readFixed();
        // Recomputed here because the field initializers used the default rate and rateJitter.
        rope.ratePerStep = (int) ((long) LevelReader.timeStep * rope.rate) >> 12;
        rope.rateJitter = reader.readFixed();
        rope.rateJitterPerStep = (int) ((long) LevelReader.timeStep * rope.rateJitter) >> 12;

        rope.lifetime = reader.readFixed();
        rope.lifetimeJitter = reader.readFixed();

        rope.resize(reader.readCount());

        rope.bounce = reader.readFixed();

        rope.gravityScale = reader.readFixed();
        rope.friction = reader.readFixed();

        // Data at version 1792 or below ends after friction; later data adds a marker, and a
        // controller is created only when a Modifier is passed in.
        if (reader.getVersion() <= 1792)
            return rope;
        reader.readMarker();
        if (m != null)
            rope.controller = m.create();
        return rope;
    }
}
