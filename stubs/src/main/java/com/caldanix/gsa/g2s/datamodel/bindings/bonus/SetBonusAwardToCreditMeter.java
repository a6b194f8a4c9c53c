// Stand-in for the maker's G2S library: a setBonusAward that pays the award to the credit meter.
package com.caldanix.gsa.g2s.datamodel.bindings.bonus;

import com.caldanix.gsa.g2s.core.types.G2sMeterValue;

public class SetBonusAwardToCreditMeter {
    private long bonusId;
    private G2sMeterValue bonusAwardAmt;

    public SetBonusAwardToCreditMeter(final long bonusId, final G2sMeterValue bonusAwardAmt) {
        this.bonusId = bonusId;
        this.bonusAwardAmt = bonusAwardAmt;
    }

    public long getBonusId() {
        return bonusId;
    }

    public G2sMeterValue getBonusAwardAmt() {
        return bonusAwardAmt;
    }

    @Override
    public String toString() {
        return "SetBonusAwardToCreditMeter( bonusId=" + bonusId + ", bonusAwardAmt=" + bonusAwardAmt + " )";
    }
}
