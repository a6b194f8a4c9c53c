/*
 * Models one procedure step: the constructor reads the step element into four optional sections,
 * namely preamble, actions, events and assertions. Each section starts empty before unmarshalling,
 * so a step that lacks one still returns a non-null object for it. isActionSuccessful looks up an
 * action by id within this step and reports its outcome.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.tcd.action.Action;
import com.caldanix.cvt.core.types.tcd.action.Actions;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A step: preamble scripts, actions, the events to wait for and the checks to make.
 */
@JaxbElement( name = "step", namespaceURI = TestCaseDefinition.NAMESPACE )
public class StepActivity extends ProcedureActivity {

	@JaxbElementObjectAnnotation( name = "preamble", type = Preamble.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private Preamble preamble;

	@JaxbElementObjectAnnotation( name = "actions", type = Actions.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private Actions actions;

	@JaxbElementObjectAnnotation( name = "events", type = Events.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private Events events;

	@JaxbElementObjectAnnotation( name = "assertions", type = Assertions.class, required = false, ignoreIfEmpty = true, ordinal = 4 )
	private Assertions assertions;

	@ClassUtil.NewInstanceConstructor
	public StepActivity( final Element root ) {
		super( root );
		// The empty defaults come after super and before unmarshall, so the unmarshall call fills
		// in whatever the element holds. Assigning them afterwards would discard the parsed
		// sections.
		this.preamble = new Preamble();
		this.actions = new Actions();
		this.events = new Events();
		this.assertions = new Assertions();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public Preamble getPreamble() {
		return preamble;
	}

	public Actions getActions() {
		return actions;
	}

	public Events getEvents() {
		return events;
	}

	public Assertions getAssertions() {
		return assertions;
	}

	/**
	 * Whether the action with this id ran successfully; false when there is no such action.
	 */
	public boolean isActionSuccessful( final String actionId ) {
		for( final Action action : actions.getActions() ) {
			// Uses actionId.equals, so a null actionId throws, while an action whose id is null
			// simply never matches. The first action with a matching id decides the result.
			if( actionId.equals( action.getId() ) ) {
				return action.isSuccess();
			}
		}
		// An unknown id reads as failure, so a caller cannot tell a missing action from one that
		// failed.
		return false;
	}

	@Override
	public String toString() {
		return "StepActivity( " + "preamble=" + preamble + ", " + "actions=" + actions + ", " + "events=" + events + ", " + "assertions=" + assertions + " )";
	}
}
