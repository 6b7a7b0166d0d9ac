package unnamed;

/**
 * Builds the join points that woven methods hand to their aspect.
 */
public class JoinPointFactory {
    private final String fileName;
    private final Class<?> declaringClass;

    public JoinPointFactory(String fileName, Class<?> declaringClass) {
        this.fileName = fileName;
        this.declaringClass = declaringClass;
    }

    /**
     * The signature as text, e.g. "void Type.name(android.app.Activity activity)".
     */
    public Object makeMethodSignature(String modifiers, String name, String declaringType,
            String parameterTypes, String parameterNames, String exceptionTypes, String returnType) {
        return returnType + " " + declaringType + "." + name + "(" + parameterTypes
                + (parameterNames.isEmpty() ? "" : " " + parameterNames) + ")";
    }

    public JoinPointStaticPart makeStaticPart(String kind, Object signature, int line) {
        return new JoinPointStaticPart(kind, signature, line);
    }

    public static MethodJoinPoint makeJoinPoint(JoinPointStaticPart staticPart, Object _this,
            Object target, Object arg) {
        return new JoinPointImpl(staticPart, _this, target, new Object[] {arg});
    }
}
