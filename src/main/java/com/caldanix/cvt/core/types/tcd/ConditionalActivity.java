/*
 * Holds the parts shared by if and while activities: a required Groovy expression attribute and a
 * list of step children. The constructor only passes the element up. Each leaf class runs the
 * unmarshaller itself, after this class's list initializer has run, and that call fills the fields
 * declared here.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

/**
 * An if or a while: steps governed by an expression. The leaf classes read the XML.
 */
public abstract class ConditionalActivity extends ProcedureActivity {

	@JaxbElementAttributeAnnotation( name = "expression", required = true )
	private GroovyExpression expression;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "step", type = StepActivity.class ) }, ordinal = 1 )
	private final List<StepActivity> steps = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	protected ConditionalActivity( final Element root ) {
		super( root );
	}

	public GroovyExpression getExpression() {
		return expression;
	}

	public List<StepActivity> getSteps() {
		return steps;
	}
}
