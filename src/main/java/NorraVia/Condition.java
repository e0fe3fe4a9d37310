package NorraVia;

/**
 * A WHERE condition: a Comparison or a ConditionGroup.
 */
public interface Condition {
}
