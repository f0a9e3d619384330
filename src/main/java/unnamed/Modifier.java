package unnamed;

/**
 * Optional controller of a Spring or Rope. The world passes none.
 */
public interface Modifier
{
    public abstract Modifier create();

    public abstract Modifier copy();
}
