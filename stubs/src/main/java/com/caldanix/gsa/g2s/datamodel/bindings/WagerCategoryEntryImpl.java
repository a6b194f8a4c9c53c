// Stand-in for the maker's G2S library: one wager category of a game play device.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.WagerCategoryName;

public class WagerCategoryEntryImpl {
    private WagerCategoryName wagerCategory;
    private int minWagerCredits;
    private int maxWagerCredits;
    private G2sMeterValue theoPaybackPct;

    public WagerCategoryEntryImpl(final WagerCategoryName wagerCategory, final int minWagerCredits, final int maxWagerCredits,
            final G2sMeterValue theoPaybackPct) {
        this.wagerCategory = wagerCategory;
        this.minWagerCredits = minWagerCredits;
        this.maxWagerCredits = maxWagerCredits;
        this.theoPaybackPct = theoPaybackPct;
    }

    public WagerCategoryName getWagerCategory() {
        return wagerCategory;
    }

    public int getMinWagerCredits() {
        return minWagerCredits;
    }

    public int getMaxWagerCredits() {
        return maxWagerCredits;
    }

    public G2sMeterValue getTheoPaybackPct() {
        return theoPaybackPct;
    }

    @Override
    public String toString() {
        return "WagerCategoryEntryImpl( wagerCategory=" + wagerCategory + ", minWagerCredits=" + minWagerCredits + ", maxWagerCredits=" + maxWagerCredits + ", theoPaybackPct=" + theoPaybackPct + " )";
    }
}
