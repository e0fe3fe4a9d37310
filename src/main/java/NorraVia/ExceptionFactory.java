package NorraVia;

/**
 * Creates exceptions from a message pattern with {0}-style arguments.
 */
public class ExceptionFactory {

    public static ErrorInfoException create(Subsystem subsystem, String message, Object... args) {
        return new ErrorInfoException(new ErrorInfo.Builder()
                .message(MessageFormatter.format(message, args)).subsystem(subsystem).build());
    }
}
