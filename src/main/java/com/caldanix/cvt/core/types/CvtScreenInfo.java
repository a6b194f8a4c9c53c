/*
 * Base of the screen data types: a subclass reads itself from an element through the protected
 * constructor and writes itself back with toXml, both through the same annotation-driven
 * marshalling.
 */
package com.caldanix.cvt.core.types;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The data behind one screen of the CVT user interface, exchanged in its XML form.
 */
public abstract class CvtScreenInfo {

	protected CvtScreenInfo() {
	}

	/** hack() runs first, so the collections it makes are the ones unmarshalling fills. */
	protected CvtScreenInfo( final Element root ) {
		// Subclass field initializers run only after this constructor returns. A subclass field
		// that must exist during unmarshalling therefore has to be created in hack() and must
		// carry no initializer, or the initializer would replace it.
		hack();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/** @return this screen's XML form, the one the Element constructor reads back. */
	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	/** Sets up the fields that unmarshalling fills in; subclasses add theirs. */
	protected void hack() {
		// Nothing of its own.
	}
}
