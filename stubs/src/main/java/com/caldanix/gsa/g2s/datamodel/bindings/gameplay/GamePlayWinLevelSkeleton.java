// Stand-in for the maker's G2S library: a game play win level that the caller fills in.
package com.caldanix.gsa.g2s.datamodel.bindings.gameplay;

public abstract class GamePlayWinLevelSkeleton implements GamePlayWinLevel {
    @Override
    public String toString() {
        return "WinLevel( index=" + getWinLevelIndex() + ", credits=" + getWinLevelCredits() + ", minProgCredits="
                + getMinProgCredits() + " )";
    }
}
