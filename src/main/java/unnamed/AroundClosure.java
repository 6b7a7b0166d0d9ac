package unnamed;

/**
 * Runs the original body of a woven method. Its state holds the body's arguments, the join point
 * last.
 */
public abstract class AroundClosure {
    protected final Object[] state;
    protected int flags;

    public AroundClosure(Object[] state) {
        this.state = state;
    }

    public abstract Object run(Object[] state) throws Throwable;

    /**
     * Ties this closure to the join point at the end of the state, so that its proceed() runs the
     * body.
     */
    public ProceedingMethodJoinPoint linkJoinPoint(int flags) {
        JoinPointImpl joinPoint = (JoinPointImpl) state[state.length - 1];
        joinPoint.closure = this;
        this.flags = flags;
        return joinPoint;
    }

    /** linkJoinPoint under the name the settings screen calls it by. */
    public dnu a(int flags) {
        return (dnu) linkJoinPoint(flags);
    }
}
