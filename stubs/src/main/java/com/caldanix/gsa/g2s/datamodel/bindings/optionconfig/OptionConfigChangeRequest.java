// Stand-in for the maker's G2S library: one parameter change inside an optionConfig option change.
package com.caldanix.gsa.g2s.datamodel.bindings.optionconfig;

public interface OptionConfigChangeRequest {
}
