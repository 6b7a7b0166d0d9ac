package unnamed;

/**
 * The parameters a screen hands with its request; the screens hand them empty, and each worker
 * builds the parameters it sends itself.
 */
public class RequestParams {
}
