// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): the owner a service reports to.
package com.caldanix.gsa.common.services;

public interface PlatformServiceSourceBase {
}
