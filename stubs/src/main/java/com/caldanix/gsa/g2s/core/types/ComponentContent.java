// Stand-in for the maker's G2S library: the stored content of one GAT component of an EGM (kept in the filing cabinet).
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi.FilingCabinetObject;

import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.Element;

import uber.prime.types.XmlContentBuilder.XElement;

public final class ComponentContent implements FilingCabinetObject {

    private static final String COMPONENT_ID = "component-id";
    private static final String CONTENT = "content";

    private final String componentId;
    private final byte[] content;

    public ComponentContent(final String componentId, final byte[] content) {
        if (componentId == null || componentId.isEmpty()) {
            throw new IllegalArgumentException("A component needs an id.");
        }
        this.componentId = componentId;
        this.content = content == null ? new byte[0] : content.clone();
    }

    /** Reads back what {@link #toXml(XElement)} wrote. */
    public ComponentContent(final Element element) {
        this(element.getAttribute(COMPONENT_ID), Base64.getDecoder().decode(element.getAttribute(CONTENT)));
    }

    public String getComponentId() {
        return this.componentId;
    }

    public byte[] getContent() {
        return this.content.clone();
    }

    @Override
    public void toXml(final XElement root) {
        root.addElement("component-content").addAttribute(COMPONENT_ID, this.componentId)
                .addAttribute(CONTENT, Base64.getEncoder().encodeToString(this.content));
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ComponentContent && ((ComponentContent) obj).componentId.equals(this.componentId)
                && Arrays.equals(((ComponentContent) obj).content, this.content);
    }

    @Override
    public int hashCode() {
        return this.componentId.hashCode();
    }

    @Override
    public String toString() {
        return "ComponentContent(" + this.componentId + ", " + this.content.length + " bytes)";
    }
}
