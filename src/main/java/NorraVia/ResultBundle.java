package NorraVia;

/**
 * All fields are final and set only in the constructor. getParts returns the stored array itself,
 * so changes to it are seen by every holder.
 */
public class ResultBundle {

    private final ResultHead laneResult;
    private final ResultBranch isSplitResult;
    private final ResultBranch singleSplitResult;
    private final ResultPart[] contentSets;
    private final String result;

    public ResultBundle(ResultHead laneResult, ResultBranch isSplitResult, ResultBranch singleSplitResult, ResultPart[] contentSets, String output) {
        this.laneResult = laneResult;
        this.isSplitResult = isSplitResult;
        this.singleSplitResult = singleSplitResult;
        this.contentSets = contentSets;
        this.result = output;
    }

    public String getText() {
        return result;
    }

    public ResultHead getHead() {
        return laneResult;
    }

    public ResultBranch getLeft() {
        return isSplitResult;
    }

    public ResultBranch getRight() {
        return singleSplitResult;
    }

    public ResultPart[] getParts() {
        return contentSets;
    }

}
