// Plain stand-in for the maker's SmartHost G2S host engine: the interface of the GAT algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms.gat;

import com.caldanix.g2s.smarthost.v1.algorithms.SmartHostAlgorithm;

public interface GatAlgorithm extends SmartHostAlgorithm {
}
