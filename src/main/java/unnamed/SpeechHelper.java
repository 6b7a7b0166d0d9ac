package unnamed;

/**
 * The voice input's recogniser.
 */
public class SpeechHelper {
    public void stop() {
    }
}
