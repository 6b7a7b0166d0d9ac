package unnamed;

/**
 * The join point of one call: the woven method's this, target and arguments, and the closure
 * that runs its original body.
 */
public class JoinPointImpl implements ProceedingMethodJoinPoint, dnu {
    final JoinPointStaticPart staticPart;
    final Object _this;
    final Object target;
    private final Object[] args;
    AroundClosure closure;

    JoinPointImpl(JoinPointStaticPart staticPart, Object _this, Object target, Object[] args) {
        this.staticPart = staticPart;
        this._this = _this;
        this.target = target;
        this.args = args;
    }

    @Override
    public Object[] getArgs() {
        return args.clone();
    }

    @Override
    public Object proceed() {
        if (closure == null) {
            return null;
        }
        try {
            return closure.run(closure.state);
        } catch (Throwable thrown) {
            throw JoinPointImpl.<RuntimeException>sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
