// Plain stand-in for the maker's SmartHost G2S host engine: the marker interface of a host algorithm.
package com.caldanix.g2s.smarthost.v1.algorithms;

public interface SmartHostAlgorithm {
}
