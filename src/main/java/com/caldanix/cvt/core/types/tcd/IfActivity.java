package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Runs its steps when the expression is true.
 */
@JaxbElement( name = "if", namespaceURI = TestCaseDefinition.NAMESPACE )
public class IfActivity extends ProcedureActivity {

	@JaxbElementAttributeAnnotation( name = "expression", required = true )
	private GroovyExpression expression;

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "step", type = StepActivity.class ) }, ordinal = 1 )
	private final List<StepActivity> steps = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public IfActivity( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyExpression getExpression() {
		return expression;
	}

	public List<StepActivity> getSteps() {
		return steps;
	}

	@Override
	public String toString() {
		return "IfActivity( " + "expression=" + expression + " )";
	}
}
