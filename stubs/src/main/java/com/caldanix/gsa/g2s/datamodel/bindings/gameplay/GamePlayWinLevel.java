// Stand-in for the maker's G2S library: one win level of a game play device.
package com.caldanix.gsa.g2s.datamodel.bindings.gameplay;

public interface GamePlayWinLevel {
    int getWinLevelIndex();
    int getWinLevelCredits();
    int getMinProgCredits();
}
