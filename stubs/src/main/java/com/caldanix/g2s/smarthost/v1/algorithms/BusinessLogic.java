// Plain stand-in for the maker's SmartHost G2S host engine: the business logic an algorithm may run.
package com.caldanix.g2s.smarthost.v1.algorithms;

public interface BusinessLogic<C extends HostAlgorithmConfig> {
    void execute(C config);
}
