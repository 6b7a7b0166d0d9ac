package unnamed;

/**
 * The static part of a join point, as the settings screen's woven methods build it.
 */
public class dns extends JoinPointStaticPart {
    public dns(String kind, Object signature, int line) {
        super(kind, signature, line);
    }
}
