/*
 * Base for JAXB-annotated request messages that XmlUnmarshaller fills in place from a DOM element.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.pusher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import uber.prime.utils.xml.XmlUnmarshaller;

@XmlRootElement( name = "AbstractServiceResponse", namespace = "http://cvt.caldanix.com/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "AbstractServiceResponse", namespace = "http://cvt.caldanix.com/" )
public abstract class AbstractServiceRequest
{
    protected AbstractServiceRequest()
    {
    }

    protected AbstractServiceRequest( final Element root )
    {
        // hack is a hook that runs before unmarshalling. Any subclass field initializers run after
        // this constructor returns and would overwrite the unmarshalled values.
        hack();
        new XmlUnmarshaller().unmarshall( this, root );
    }

    protected void hack()
    {
    }
}
