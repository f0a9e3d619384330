package unnamed;

/**
 * Sound resources by index: 0 background music, 1 level cleared, 2 fell into a hole.
 */
public final class SoundPaths {
    /**
     * Callers pick a sound by index, so the order matters.
     */
    public static final String[] paths = { "/sound/music.amr", "/sound/cleared.amr",
            "/sound/hole.amr" };

    private SoundPaths() {
    }
}
