package unnamed;

/**
 * A join point whose original method body an around advice can run with proceed().
 */
public interface ProceedingJoinPoint {
    Object[] getArgs();

    /** Runs the original body; what it throws passes through unchecked. */
    Object proceed();
}
