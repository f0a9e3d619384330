/*
 * Holds a kind code and up to three integer arguments, and keeps only the arguments that apply to
 * that kind.
 */
package unnamed;

public final class Descriptor
{
    public int kind;
    public int arg1;
    public int arg2;
    public int arg3;

    protected Descriptor(int kind,
                            int arg1,
                            int arg2,
                            int arg3)
    {
        this.kind = kind;
        // Kinds 1 to 3 keep arg1 and arg2, kinds 4 to 6 keep only arg1, and other kinds keep
        // neither; arg3 is kept for every kind. For example, new Descriptor(5, 7, 8, 9) leaves
        // arg2 at 0.
        switch (kind)
        {
            case 1:
            case 2:
            case 3:
                this.arg1 = arg1;
                this.arg2 = arg2;
                break;
            case 4:
            case 5:
            case 6:
                this.arg1 = arg1;
            default:
                break;
        }
        this.arg3 = arg3;
    }
    Descriptor(Descriptor d)
    {
        kind = d.kind;
        arg1 = d.arg1;
        arg2 = d.arg2;
        arg3 = d.arg3;
    }
}
