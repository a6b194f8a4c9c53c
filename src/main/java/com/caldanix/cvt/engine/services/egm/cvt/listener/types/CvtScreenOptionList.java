/*
 * Carries an option-configuration command across the listener as raw XML, together with a separate
 * list of validation-error strings, under the "cvt-screen-option-list" element. The constructor
 * that takes a command copies the command's XML and its errors. getOptionListAsPojo reverses this:
 * it parses the XML back into an OptionConfigOptionList2 and reattaches the stored errors. The
 * Element constructor fills both fields through XmlUnmarshaller.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = CvtScreenOptionList.ELEMENT_NAME)
public final class CvtScreenOptionList extends CvtHostInfo {
    static final String ELEMENT_NAME = "cvt-screen-option-list";

    public CvtScreenOptionList() {
        this.optionList = null;
        this.validationErrors = CollectionUtil.newConcurrentArrayList("validationErrors");
    }

    @SuppressWarnings("UnusedDeclaration")
    public CvtScreenOptionList(final Element root) {
        // Both fields are final, so they are assigned before unmarshall runs on this object, and
        // the list already exists when the unmarshaller reaches it.
        this.optionList = null;
        this.validationErrors = CollectionUtil.newConcurrentArrayList("validationErrors");
        new XmlUnmarshaller().unmarshall(this, root);
    }

    public CvtScreenOptionList(final OptionConfigOptionList2 optionList) {
        this.optionList = optionList.getXmlContent();
        this.validationErrors = CollectionUtil.newConcurrentArrayList("validationErrors");
        // The errors are copied into this object's own list, so later changes to the command's
        // list do not reach it.
        this.validationErrors.addAll(optionList.getValidationErrors());
    }

    @SuppressWarnings("UnusedDeclaration")
    public void addValidationError(final String validationError) {
        this.validationErrors.add(validationError);
    }

    public XmlContent getOptionList() {
        return optionList;
    }

    public OptionConfigOptionList2 getOptionListAsPojo() {
        try {
            // The XML is read with the default schema version, and the command factory is then
            // built for whatever version the parsed message reports.
            final G2sMessage message =
                    G2SMessageFactory.getInstance(optionList, G2SSchemaVersion.getDefault());
            final OptionConfigOptionList2 command =
                    new CvtG2sCommandFactory(message.getSchemaVersion()).newInstance(
                            OptionConfigOptionList2.class, message);
            // Each call builds a new command and appends this object's errors after any errors the
            // factory already recorded.
            command.getValidationErrors().addAll(validationErrors);
            return command;
        } catch (final G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
            // A parse or build failure yields null, so callers must check the result.
            return null;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public Collection<String> getValidationErrors() {
        // Returns the backing list itself, so additions made through it change this object.
        return validationErrors;
    }

    @JaxbElementObjectAnnotation(name = "option-list")
    private final XmlContent optionList;

    @JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(name = "validation-error", type = String.class))
    private final List<String> validationErrors;
}
