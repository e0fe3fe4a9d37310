/*
 * Joins two conditions into one node of a WHERE tree, with a flag choosing OR over AND; either
 * side may itself be a group.
 */
package NorraVia;

/**
 * Two conditions joined by AND or OR.
 */
public class ConditionGroup implements Condition {

	private final Condition left;
	private final boolean or;
	private final Condition right;

	public ConditionGroup(Condition left, boolean or, Condition right) {
		this.left = left;
		this.or = or;
		this.right = right;
	}

	public Condition getLeft() {
		return left;
	}

	public Condition getRight() {
		return right;
	}

	public boolean isOr() {
		return or;
	}
}
