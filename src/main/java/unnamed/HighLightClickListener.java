package unnamed;

/**
 * Told when the highlighted area of a guide is tapped.
 */
public interface HighLightClickListener {
    void onClick();
}
