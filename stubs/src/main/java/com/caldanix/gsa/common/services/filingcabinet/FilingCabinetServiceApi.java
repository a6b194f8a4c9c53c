// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.filingcabinet): named XML documents kept in a file.
package com.caldanix.gsa.common.services.filingcabinet;

import com.caldanix.gsa.common.services.PlatformServiceApi;

import java.util.Collection;

import uber.prime.types.XmlContentBuilder.XElement;

public interface FilingCabinetServiceApi extends PlatformServiceApi {

    /** An object that can be filed: it writes itself under the given element and is read back through a public constructor taking that Element. */
    interface FilingCabinetObject {
        void toXml(XElement root);
    }

    Collection<FilingCabinetId> getFilingCabinetIds();

    /** Rebuilds the filed object with clazz's (Element) constructor; null when nothing is filed under id. */
    <T> T getObjectValue(FilingCabinetId id, Class<T> clazz);

    void updateValue(FilingCabinetId id, FilingCabinetObject value);

    void removeData(FilingCabinetId id);
}
