/*
 * Builds a blank test session template under this template's own id and name, with only the G2S
 * protocol version set in its selection criteria; the tcdApi argument is not used.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;

/**
 * New service Template.
 */
class VirtualTemplateNew extends VirtualTemplate {

	VirtualTemplateNew() {
        super("{29237f44-6010-4232-80c2-d0076c740005}", "Template - New");
    }

	@Override
    protected TestSessionTemplate load(final TcdServiceApi tcdApi) {
        final TestSessionTemplate template = TestSessionTemplate.newInstance(getId().getGuid(),getName());
        // The new template starts at protocol version V1_1_0 and carries no other selection
        // criteria.
        template.getTestSelectionCriteria().setG2sProtocolVersion(G2sProtocolVersion.V1_1_0);
        return template;
    }
}
