/*
 * Holds a head, two branches, an array of parts and a text, each set once by the constructor
 * because every field is final. The getters return the stored references, so the parts array is
 * not copied.
 */
package NorraVia;

public class ResultBundle {

    private final ResultHead head;
    private final ResultBranch left;
    private final ResultBranch right;
    private final ResultPart[] parts;
    private final String text;

    public ResultBundle(ResultHead head, ResultBranch left, ResultBranch right, ResultPart[] parts, String text) {
        this.head = head;
        this.left = left;
        this.right = right;
        this.parts = parts;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public ResultHead getHead() {
        return head;
    }

    public ResultBranch getLeft() {
        return left;
    }

    public ResultBranch getRight() {
        return right;
    }

    public ResultPart[] getParts() {
        return parts;
    }

}
