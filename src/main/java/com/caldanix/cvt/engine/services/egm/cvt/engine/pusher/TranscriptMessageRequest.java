/*
 * Request carrying one transcriptable message and its T2 statistics, bound to the
 * transcript-message-request XML element. It can be built empty, from explicit values, or by
 * unmarshalling a DOM element through the base class. Both values are exposed through getters and
 * setters.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.pusher;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

@JaxbElement( name=TranscriptMessageRequest.ELEMENT_NAME )
public class TranscriptMessageRequest extends AbstractServiceRequest
{
    static final String ELEMENT_NAME = "transcript-message-request";

    /**
     * Marked not required, so an unmarshalled request can hold a null message; toString handles
     * that case.
     */
    @JaxbElementObjectAnnotation( name="transcriptable-message", required = false )
    private TranscriptableMessageImpl message;
    @JaxbElementObjectAnnotation( name="t2-stats" )
    private CvtEngineServiceApi.T2Stats t2Stats;

    /**
     * Starts with empty message and stats objects rather than nulls.
     */
    public TranscriptMessageRequest()
    {
        this( new TranscriptableMessageImpl(), new CvtEngineServiceApi.T2Stats() );
    }

    @ClassUtil.NewInstanceConstructor
    public TranscriptMessageRequest( final Element root )
    {
        super( root );
    }

    public TranscriptMessageRequest( final TranscriptableMessageImpl message, final CvtEngineServiceApi.T2Stats t2Stats )
    {
        this.message = message;
        this.t2Stats = t2Stats;
    }

    public TranscriptableMessageImpl getMessage()
    {
        return this.message;
    }

    public CvtEngineServiceApi.T2Stats getT2Stats()
    {
        return this.t2Stats;
    }

    public void setMessage( final TranscriptableMessageImpl message )
    {
        this.message = message;
    }

    public void setT2Stats( final CvtEngineServiceApi.T2Stats stats )
    {
        this.t2Stats = stats;
    }

    @Override
    public String toString()
    {
        if ( this.message == null )
        {
            return "TranscriptMessageRequest( message=null )";
        }

        // Shows the message id and qualified command name, not the message content.
        return "TranscriptMessageRequest( #" + this.message.getMessageId().toDisplayable() + ", summary=" + this.message.getQualifiedCommandName() + " )";
    }
}
