package NorraVia;

/**
 * An HTTP answer with an error status; the message holds the status line.
 */
public class HttpStatusException extends ProviderException {

    private final int status;

    public HttpStatusException(int status, String message) {
        super(String.valueOf(status), message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
