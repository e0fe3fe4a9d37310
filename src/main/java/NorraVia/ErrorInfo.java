/*
 * Describes an error with a message, numeric code, vendor code, subsystem and string properties,
 * assembled through the nested Builder. The builder's setters change a private working instance,
 * and build copies it into a fresh ErrorInfo with its own property map, so a builder can keep
 * being used without altering infos it already built. builder(Throwable) seeds a builder from an
 * exception, and create is build plus a CORE default for the subsystem.
 */
package NorraVia;

import java.util.HashMap;
import java.util.Map;

/**
 * The description of an error: message, codes, subsystem and named properties.
 */
public class ErrorInfo {

    private String message;
    /**
     * Stays 0 unless the builder sets it; formatMessage still prints it.
     */
    private int code;
    private int vendorCode;
    private Subsystem subsystem;
    private final Map<String, String> properties = new HashMap<String, String>();

    public ErrorInfo(String message) {
        this.message = message;
    }

    /**
     * A builder seeded from a throwable: its message, and the code of a DriverException.
     */
    public static Builder builder(Throwable e) {
        Builder b = new Builder().message(TextUtil.getMessage(e));
        // An ErrorInfoException is skipped here; any other DriverException passes its string code
        // on as the exception.code property.
        if (e instanceof DriverException && !(e instanceof ErrorInfoException))
            b.property("exception.code", ((DriverException) e).getCode());
        return b;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public int getVendorCode() {
        return vendorCode;
    }

    public Subsystem getSubsystem() {
        return subsystem;
    }

    /**
     * The message, led by the code in brackets when withCode is set.
     */
    public String formatMessage(boolean withCode) {
        // A null message counts as empty, so code 42 with no message gives "[42] ".
        String msg = TextUtil.coalesce(message, "");
        return withCode ? "[" + code + "] " + msg : msg;
    }

    public static class Builder {

        private final ErrorInfo info = new ErrorInfo(null);

        public Builder message(String message) {
            info.message = message;
            return this;
        }

        public Builder code(int code) {
            info.code = code;
            return this;
        }

        public Builder vendorCode(int vendorCode) {
            info.vendorCode = vendorCode;
            return this;
        }

        public Builder property(String name, String value) {
            info.properties.put(name, value);
            return this;
        }

        public Builder subsystem(Subsystem subsystem) {
            info.subsystem = subsystem;
            return this;
        }

        public ErrorInfo build() {
            ErrorInfo result = new ErrorInfo(info.message);
            result.code = info.code;
            result.vendorCode = info.vendorCode;
            result.subsystem = info.subsystem;
            result.properties.putAll(info.properties);
            return result;
        }

        /**
         * Builds the info; a missing subsystem becomes CORE.
         */
        public ErrorInfo create() {
            ErrorInfo result = build();
            // Only create fills this default; build keeps a null subsystem.
            if (result.subsystem == null)
                result.subsystem = Subsystem.CORE;
            return result;
        }
    }
}
