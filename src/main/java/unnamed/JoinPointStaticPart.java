package unnamed;

/**
 * What is known of a join point before it runs: its kind, the signature and the source line.
 */
public class JoinPointStaticPart {
    public final String kind;
    public final Object signature;
    public final int line;

    public JoinPointStaticPart(String kind, Object signature, int line) {
        this.kind = kind;
        this.signature = signature;
        this.line = line;
    }
}
