package NorraVia;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out the connection of a request, and a new one after it was invalidated.
 */
public class ConnectionFactory {

	private static final Map<LoggableRequest, Connection> connections = new WeakHashMap<LoggableRequest, Connection>();

	public static synchronized Connection create(LoggableRequest request) {
		Connection c = connections.get(request);
		if (c == null || !c.isValid()) {
			c = new Connection();
			connections.put(request, c);
		}
		return c;
	}
}
