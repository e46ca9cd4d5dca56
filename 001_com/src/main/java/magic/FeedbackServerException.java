/*
 * Kept separate from ApiException, which covers requests that got no answer at all.
 */
package magic;

/**
 * The feedback server answered but refused the feedback; the message is the server's own text.
 */
public class FeedbackServerException extends Exception {

    public FeedbackServerException(String message) {
        super(message);
    }
}
