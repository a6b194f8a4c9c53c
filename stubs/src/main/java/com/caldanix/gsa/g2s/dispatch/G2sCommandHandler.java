// Stand-in for the maker's G2S library: something that handles the G2S commands a dispatcher hands it.
package com.caldanix.gsa.g2s.dispatch;

public interface G2sCommandHandler {
}
