package NorraVia;

/**
 * One request on a connection; carries the connection settings and the query.
 */
public class RequestContext extends ProviderConnection {
}
