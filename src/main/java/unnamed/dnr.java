package unnamed;

/**
 * One run of a woven method of the settings screen.
 */
public interface dnr extends MethodJoinPoint {
}
