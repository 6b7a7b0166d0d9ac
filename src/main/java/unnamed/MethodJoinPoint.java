package unnamed;

/**
 * One run of a woven method: its arguments.
 */
public interface MethodJoinPoint {
    Object[] getArgs();
}
