/*
 * Measures how far two bodies overlap, as a unit normal and a depth that the world uses to push a
 * moving body back out. check puts a circle first, calls checkCircle, and negates the normal when
 * it had to swap the pair. checkCircle compares two circles by their centres; for a polygon it
 * turns the vertices into world coordinates and finds the closest point on the outline.
 */
package unnamed;

/**
 * Overlap tests of a circle against a circle or a convex polygon. Two polygons never meet.
 */
public final class CollisionChecker
{
    private CollisionChecker()
    {
    }

    /**
     * Returns null when the bodies are apart; otherwise the normal points from a toward b.
     */
    public static CollisionResult check(Body a,
                                       Body b)
    {
        if (a.getVertices().length == 1)
            return checkCircle(a.position.x,
                               a.position.y,
                               a.getVertices()[0].x,
                               b);
        if (b.getVertices().length != 1)
            return null;
        CollisionResult result = checkCircle(b.position.x,
                                             b.position.y,
                                             b.getVertices()[0].x,
                                             a);
        // The test ran from b toward a, so negating the normal makes it point from a toward b
        // again.
        if (result != null)
        {
            result.normal.x = -result.normal.x;
            result.normal.y = -result.normal.y;
        }
        return result;
    }

    /**
     * A circle at (x, y) against a body; a radius of 0 tests a point. The normal points from the
     * circle toward the body.
     */
    static CollisionResult checkCircle(int x,
                                       int y,
                                       int radius,
                                       Body body)
    {
        Vec2[] vertices = body.getVertices();
        CollisionResult result = new CollisionResult();
        if (vertices.length == 1)
        {
            result.normal.setXY(body.position.x - x,
                                body.position.y - y);
            double distance = Math.sqrt((double) result.normal.x * result.normal.x
                                        + (double) result.normal.y * result.normal.y);
            // Both radii and the distance are fixed point, so they compare directly: radii of 4096
            // each with centres 6144 apart overlap by 8192 - 6144 = 2048.
            if (distance >= radius + vertices[0].x)
                return null;
            // Coincident centres give a zero vector, which normalize would leave at zero, so a
            // direction along x is used.
            if (distance < 1)
                result.normal.setXY(4096, 0);
            result.normal.normalize();
            result.depth = radius + vertices[0].x - (int) distance;
            return result;
        }

        int n = vertices.length;
        Vec2[] world = new Vec2[n];
        Rotation rotation = body.getRotation();
        long area = 0;
        for (int i = 0; i < n; ++i)
        {
            world[i] = new Vec2();
            rotation.transform(vertices[i],
                               world[i]);
            world[i].x += body.position.x;
            world[i].y += body.position.y;
        }
        for (int i = 0; i < n; ++i)
        {
            Vec2 p = world[i];
            Vec2 q = world[(i + 1) % n];
            // Only the sign of this shoelace sum is used, as the winding; side lets the edge tests
            // below work for either winding, and a sum of zero counts as negative.
            area += ((long) p.x * q.y - (long) q.x * p.y) >> 12;
        }
        int side = (area > 0) ? 1 : -1;

        // Finds the closest point on the outline, and whether the centre is inside every edge.
        boolean inside = true;
        double best = Double.MAX_VALUE;
        double closestX = 0, closestY = 0, inwardX = 0, inwardY = 0;
        for (int i = 0; i < n; ++i)
        {
            Vec2 p = world[i];
            Vec2 q = world[(i + 1) % n];
            double ex = q.x - p.x;
            double ey = q.y - p.y;
            double dx = x - p.x;
            double dy = y - p.y;
            // After side corrects for winding, a negative cross product puts the centre outside
            // this edge; a centre exactly on the edge still counts as inside.
            if ((ex * dy - ey * dx) * side < 0)
                inside = false;
            double t = (dx * ex + dy * ey) / (ex * ex + ey * ey);
            t = Math.max(0.0, Math.min(1.0, t));
            double cx = p.x + t * ex;
            double cy = p.y + t * ey;
            double d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
            if (d < best)
            {
                best = d;
                closestX = cx;
                closestY = cy;
                inwardX = -ey * side;
                inwardY = ex * side;
            }
        }
        double distance = Math.sqrt(best);
        if (!inside && distance >= radius)
            return null;
        // With the centre on the outline the two points coincide, so the edge's inward
        // perpendicular stands in. Otherwise the normal runs from outline to centre when inside
        // and from centre to outline when outside, so moving the circle against it by depth always
        // leaves the body.
        if (distance < 1)
            result.normal.setXY((int) inwardX, (int) inwardY);
        else if (inside)
            result.normal.setXY((int) (x - closestX), (int) (y - closestY));
        else
            result.normal.setXY((int) (closestX - x), (int) (closestY - y));
        result.normal.normalize();
        // Inside, the centre must cross the outline and then the whole radius: radius 20480 at
        // distance 8192 gives 28672. Outside, only the rest: 20480 - 8192 = 12288.
        result.depth = inside ? radius + (int) distance : radius - (int) distance;
        // A point on the outline touches without overlapping.
        return (result.depth > 0) ? result : null;
    }
}
