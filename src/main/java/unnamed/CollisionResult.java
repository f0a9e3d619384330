package unnamed;

/**
 * normal is a unit vector from the first body toward the second; depth is how far they overlap.
 * Both are fixed point.
 */
public final class CollisionResult
{
    public Vec2 normal = new Vec2();
    /**
     * Always above 0 in a result that CollisionChecker returns.
     */
    public int depth;
}
