// Stand-in for the maker's G2S library: one operating-hours entry of a cabinet.
package com.caldanix.gsa.g2s.datamodel.bindings.cabinet;

import com.caldanix.gsa.g2s.core.enums.OperatingHoursState;
import com.caldanix.gsa.g2s.core.enums.Weekday;

public interface CabinetOperatingHours {
    OperatingHoursState getState();
    long getTime();
    Weekday getWeekday();
}
