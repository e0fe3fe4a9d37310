package NorraVia;

import java.net.SocketTimeoutException;
import java.sql.SQLTimeoutException;

/**
 * An exception described by an ErrorInfo, with an optional kind that classifies it.
 */
public class ErrorInfoException extends DriverException {

    private ErrorInfo info;
    private ErrorKind kind;
    private boolean retriesExhausted;

    public ErrorInfoException(ErrorInfo info) {
        this(info, null);
    }

    private ErrorInfoException(ErrorInfo info, Throwable cause) {
        super(String.valueOf(info.getCode()), info.getMessage(), cause);
        this.info = info;
    }

    /**
     * Wraps a throwable, keeping it as the cause.
     */
    public static ErrorInfoException wrap(Throwable e, ErrorInfo info) {
        return new ErrorInfoException(info, e);
    }

    /**
     * Gives the exception a new info; its cause and kind stay.
     */
    public static ErrorInfoException withInfo(ErrorInfoException e, ErrorInfo info) {
        e.info = info;
        return e;
    }

    public static ErrorInfoException fromBuilder(Throwable e, ErrorInfo.Builder builder) {
        return wrap(e, builder.build());
    }

    public ErrorInfoException withKind(ErrorKind kind) {
        this.kind = kind;
        return this;
    }

    public ErrorKind getKind() {
        return kind;
    }

    public ErrorInfo getInfo() {
        return info;
    }

    @Override
    public String getMessage() {
        return info.getMessage();
    }

    @Override
    public String getCode() {
        return String.valueOf(info.getCode());
    }

    public String getProperty(String name) {
        return info.getProperty(name);
    }

    /**
     * Set by the exception.timeout property, or by a timeout among the causes.
     */
    public boolean isTimeout() {
        return TextUtil.equalsIgnoreCase(getProperty("exception.timeout"), "true")
                || TextUtil.findCause(getCause(), SocketTimeoutException.class) != null
                || TextUtil.findCause(getCause(), SQLTimeoutException.class) != null;
    }

    /**
     * Set by the exception.temporary property.
     */
    public boolean isTemporary() {
        return TextUtil.equalsIgnoreCase(getProperty("exception.temporary"), "true");
    }

    public boolean isRetriesExhausted() {
        return retriesExhausted;
    }

    public void setRetriesExhausted(boolean retriesExhausted) {
        this.retriesExhausted = retriesExhausted;
    }
}
