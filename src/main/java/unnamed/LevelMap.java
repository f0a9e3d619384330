/*
 * Draws a level world onto a Graphics: each body in world space, then each rope's live particles.
 * The constructor copies the given world through LevelReader, so the bodies drawn are separate
 * objects from the source's, and setMode picks filled or outlined shapes for later draw calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The world as it is drawn: filled shapes in mode 0, outlines otherwise.
 */
public final class LevelMap extends LevelReader
{
    private int mode = 0;
    private Vec2 corner = new Vec2();

    public LevelMap(LevelReader source)
    {
        super(source);
    }

    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * The ball is white, holes black, the goal green and walls brown; particles are blue dots.
     */
    public final void draw(Graphics g)
    {
        Body[] bodies = getBodies();
        for (int i = 0; i < bodies.length; ++i)
        {
            Body body = bodies[i];
            // Removed bodies and the spare last slot are null.
            if (body == null)
                continue;
            Vec2[] vertices = body.getVertices();
            if (vertices.length == 1)
            {
                g.setColor(body.isBall() ? 0xffffff : 0x000000);
                // The radius goes from fixed point to pixels: 24576 becomes 6, drawn in a 12-pixel
                // box around the centre.
                int r = vertices[0].x >> 12;
                if (this.mode == 0)
                    g.fillArc(body.position.x() - r, body.position.y() - r, 2 * r, 2 * r, 0, 360);
                else
                    g.drawArc(body.position.x() - r, body.position.y() - r, 2 * r, 2 * r, 0, 360);
                continue;
            }
            // The colour is chosen by vertex count alone: six vertices mean green.
            g.setColor(vertices.length == 6 ? 0x20c040 : 0x8b5a2b);
            int n = vertices.length;
            int[] xs = new int[n];
            int[] ys = new int[n];
            Rotation rotation = body.getRotation();
            for (int k = 0; k < n; ++k)
            {
                rotation.transform(vertices[k],
                                   this.corner);
                // Position is added before the shift, so each vertex is rounded once, in world
                // coordinates.
                xs[k] = (this.corner.x + body.position.x) >> 12;
                ys[k] = (this.corner.y + body.position.y) >> 12;
            }
            for (int k = 0; k < n; ++k)
            {
                // Fills a convex polygon as a fan from vertex 0: a four-vertex polygon becomes
                // triangles 0-1-2 and 0-2-3.
                if (this.mode == 0 && k >= 2)
                    g.fillTriangle(xs[0], ys[0], xs[k - 1], ys[k - 1], xs[k], ys[k]);
                else if (this.mode != 0)
                    g.drawLine(xs[k], ys[k], xs[(k + 1) % n], ys[(k + 1) % n]);
            }
        }

        g.setColor(0x40a0ff);
        for (int r = 0; r < this.ropes.size(); ++r)
        {
            Rope rope = (Rope) this.ropes.elementAt(r);
            for (int i = 0; i < rope.count; ++i)
                if (rope.lifetimes[i] > 0)
                    g.fillRect(rope.xs[i] >> 12, rope.ys[i] >> 12, 2, 2);
        }
    }
}
