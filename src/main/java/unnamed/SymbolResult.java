package unnamed;

import java.util.List;

/**
 * One page of an author's symbol packages.
 */
public class SymbolResult {
    private final List<SymbolInfo> mSymbolInfos;
    private final boolean mEnd;

    SymbolResult(List<SymbolInfo> symbolInfos, boolean end) {
        mSymbolInfos = symbolInfos;
        mEnd = end;
    }

    public List<SymbolInfo> getSymbolInfos() {
        return mSymbolInfos;
    }

    /** Whether the author has no items after this page. */
    public boolean isEnd() {
        return mEnd;
    }
}
