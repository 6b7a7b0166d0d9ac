package unnamed;

/**
 * The join-point factory of the settings screen's woven methods.
 */
public class dod extends JoinPointFactory {
    public dod(String fileName, Class<?> declaringClass) {
        super(fileName, declaringClass);
    }

    public Object a(String modifiers, String name, String declaringType, String parameterTypes,
            String parameterNames, String exceptionTypes, String returnType) {
        return makeMethodSignature(modifiers, name, declaringType, parameterTypes, parameterNames,
                exceptionTypes, returnType);
    }

    public dns a(String kind, Object signature, int line) {
        return new dns(kind, signature, line);
    }

    public static dnr a(dns staticPart, Object _this, Object target, Object arg) {
        return (dnr) makeJoinPoint(staticPart, _this, target, arg);
    }
}
