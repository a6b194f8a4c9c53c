/*
 * Describes a device-under-test request to check a piece of text, with a flag saying whether that
 * text is expected to be shown. The shorter public constructor delegates to the full one with
 * shown set to true, which matches the default declared for the show attribute. The full
 * constructor forwards the shared timeout, role, start message id, events and wait condition to
 * DutRequest. getInstance builds an instance from XML by passing the parsed root element to the
 * package-private constructor.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.types;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;

@JaxbElement(name = DutVerifyTextRequest.ELEMENT_NAME)
public class DutVerifyTextRequest extends DutRequest {

    static final String ELEMENT_NAME = "dut-verify-text";

    /**
     * Marked as reached through reflection, so its name and signature matter even without direct
     * callers; parse failures come out as DutRequestException.
     */
    @ClassUtil.InvokedByReflection
    public static DutVerifyTextRequest getInstance(final XmlContent content) throws DutRequestException {
        try {
            final Document doc = W3CUtils.parse(content);
            return new DutVerifyTextRequest(doc.getDocumentElement());
        } catch (final W3CUtils.W3CUtilsException ex) {
            throw new DutRequestException(ex);
        }
    }

    /**
     * Optional attribute whose declared default is true; note that the field is named shown while
     * the attribute is named show.
     */
    @JaxbElementAttributeAnnotation(name = "show", required = false, defaultValue = "true")
    private boolean shown;

    @JaxbElementAttributeAnnotation(name = "text", required = true)
    private String text;

    public DutVerifyTextRequest(final UberDuration timeout, final String role,
                                final MessageIdType startTestCaseMessageId,
                                final Collection<OneEventOf> events,
                                final DutAction.WaitForRequest waitFor,
                                final String text
    ) {
        this(timeout, role, startTestCaseMessageId, events, waitFor, text, true);
    }

    public DutVerifyTextRequest(final UberDuration timeout, final String role,
                                final MessageIdType startTestCaseMessageId,
                                final Collection<OneEventOf> events,
                                final DutAction.WaitForRequest waitFor,
                                final String text, final boolean shown
    ) {
        super(timeout, role, startTestCaseMessageId, events, waitFor);
        this.text = text;
        this.shown = shown;
    }

    /**
     * Assigns neither text nor shown itself, so they hold whatever super(element) sets or else
     * null and false.
     */
    DutVerifyTextRequest(final Element element) {
        super(element);

    }

    public String getText() {
        return text;
    }

    public boolean isShown() {
        return shown;
    }
}
