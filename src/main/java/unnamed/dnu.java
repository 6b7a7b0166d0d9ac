package unnamed;

/**
 * One run of a woven method of the settings screen whose body proceed() runs.
 */
public interface dnu extends ProceedingJoinPoint, dnr {
}
