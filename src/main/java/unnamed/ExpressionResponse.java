package unnamed;

import java.util.List;

/**
 * One page of an author's expression packages.
 */
public class ExpressionResponse {
    private final List<ExpressionInfo> mExpressionInfos;
    private final boolean mEnd;

    ExpressionResponse(List<ExpressionInfo> expressionInfos, boolean end) {
        mExpressionInfos = expressionInfos;
        mEnd = end;
    }

    public List<ExpressionInfo> getExpressionInfos() {
        return mExpressionInfos;
    }

    /** Whether the author has no items after this page. */
    public boolean isEnd() {
        return mEnd;
    }
}
