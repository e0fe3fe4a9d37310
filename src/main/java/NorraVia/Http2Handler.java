package NorraVia;

/**
 * Frame handling callbacks for HTTP/2.
 */

public interface Http2Handler extends Listener {

}
