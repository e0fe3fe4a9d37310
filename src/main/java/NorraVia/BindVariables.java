package NorraVia;

/**
 * The values bound to a query's parameters.
 */
public class BindVariables {
}
