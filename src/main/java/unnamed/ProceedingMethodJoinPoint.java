package unnamed;

public interface ProceedingMethodJoinPoint extends ProceedingJoinPoint, MethodJoinPoint {
}
