/*
 * Reads a procedure element into an optional transport alias and an ordered list of step, if and
 * while activities. Lookups and clean-up walk the list recursively into the steps of if and while
 * activities. Those activities hold only steps, so the walk goes one level deep.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The activities of a TCD, in order.
 */
@JaxbElement( name = "procedure", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Procedure {

	@JaxbElementAttributeAnnotation( name = "transport-alias", required = false, defaultValue = "" )
	private EgmId transportAlias;

	/**
	 * Each element name picks its class, so a while element becomes a WhileActivity; all of them
	 * share the ProcedureActivity supertype.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "step", type = StepActivity.class ), @JaxbElementObjectAnnotation( name = "if", type = IfActivity.class ), @JaxbElementObjectAnnotation( name = "while", type = WhileActivity.class ) }, ordinal = 0 )
	private final List<ProcedureActivity> activities = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public Procedure( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public EgmId getTransportAlias() {
		return transportAlias;
	}

	public List<ProcedureActivity> getActivities() {
		return activities;
	}

	Procedure() {
	}

	/**
	 * The step with this id anywhere in the procedure (inside if and while too), or null.
	 */
	public StepActivity getStep( final GUID stepId ) {
		return find( activities, stepId );
	}

	/**
	 * Looks only at top-level activities: an empty procedure, or one whose steps all sit inside if
	 * or while, returns GUID.ZERO.
	 */
	GUID getFirstStepId() {
		for( final ProcedureActivity activity : activities ) {
			if( activity instanceof StepActivity ) {
				return activity.getId();
			}
		}
		return GUID.ZERO;
	}

	void deleteUnitTestData() {
		delete( activities );
	}

	/**
	 * Steps have their actions' unit test data removed; if and while activities pass their own
	 * steps back into this method.
	 */
	private static void delete( final List<? extends ProcedureActivity> list ) {
		for( final ProcedureActivity activity : list ) {
			if( activity instanceof StepActivity ) {
				((StepActivity) activity).getActions().deleteUnitTestData();
			} else if( activity instanceof ConditionalActivity ) {
				delete( ((ConditionalActivity) activity).getSteps() );
			}
		}
	}

	/**
	 * Searches depth-first in list order, so the first step with a matching id wins, including one
	 * nested in an earlier if ahead of a later top-level step.
	 */
	private static StepActivity find( final List<? extends ProcedureActivity> list, final GUID stepId ) {
		for( final ProcedureActivity activity : list ) {
			StepActivity found = null;
			if( activity instanceof StepActivity && activity.getId().equals( stepId ) ) {
				found = (StepActivity) activity;
			} else if( activity instanceof ConditionalActivity ) {
				found = find( ((ConditionalActivity) activity).getSteps(), stepId );
			}
			// A null from a conditional with no match lets the loop go on to the next activity.
			if( found != null ) {
				return found;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Procedure( " + "transportAlias=" + transportAlias + " )";
	}
}
