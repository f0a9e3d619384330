/*
 * Interface for body constraints: per-step update and apply, copying onto other bodies, and a
 * check for a given body.
 */
package unnamed;

public interface Constraint {
    public abstract void update();

    public abstract void apply();

    public abstract Constraint copyWith(Body bodies[]);

    public abstract boolean affects(Body body);
}
