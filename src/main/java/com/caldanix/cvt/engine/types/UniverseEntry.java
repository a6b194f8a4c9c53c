/*
 * Models one test case's entry in a universe of runnable test cases. An entry can be built from a
 * full definition, from a definition summary paired with device-class functional groups, from an
 * XML element, or from another entry. Each entry keeps an enabled flag and a three-value state:
 * setEnabled moves between ENABLED and DISABLED, while setFilteredReason forces FILTERED with
 * enabled false and stores a reason plus a token list, which convert turns into a readable
 * message. Identity, ordering and hashing use only the functional group code and the test case id,
 * so enabled, state, the device map and tokens never change where an entry lands in a set or a
 * sort.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.encyclopedia.EncyclopediaUtils;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.core.types.tcd.TokenList;
import com.caldanix.cvt.core.web.CvtWebUtil;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.Displayable;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = UniverseEntry.ELEMENT_NAME2, namespaceURI = "http://www.caldanix.com/cvt/schemas/tcd/v1.0.0")
public class UniverseEntry implements Comparable<UniverseEntry>, Displayable {

	/**
	 * Why an entry was taken out of the run; every new entry starts at NOT_FILTERED, and each
	 * constant has its own message in convert, which reads named tokens from the entry's token
	 * list.
	 */
	public static enum FilteredReason {
		DEVICE_NOT_EGM_ENABLED,
		DEVICE_NOT_ENABLED_IN_SURVEY,
		DEVICE_SELECTION,
		INTERNAL_ERROR,
		MISSING_CONFIGURATION_INFO,
		MISSING_DEVICE_UNDER_TEST,
		MISSING_REAL_DEVICE,
		MISSING_REQUIRED_COMPONENT,
		MISSING_REQUIRED_FUNCTIONAL_GROUP,
		MISSING_REQUIRED_HOSTS,
		MISSING_REQUIRED_MINOR_FUNCTIONAL_GROUP,
		MISSING_REQUIRED_NETWORK_SERVICES,
		MISSING_SECONDARY_REQUIRED_DEVICE,
		NOT_FILTERED,
		PERMISSION_MISMATCH,
		SECONDARY_REQUIRED_DEVICE_NOT_FOUND,
		TRIAL_LICENSE,
		WRONG_CONFIGURATION_VALUE,
		WRONG_CVT_TEST_MODE;
	}

	/**
	 * DISABLED and ENABLED mirror the enabled flag, while FILTERED overrides it: a filtered entry
	 * stays disabled until unfilter is called.
	 */
	public static enum UniverseEntryState {
		DISABLED,
		ENABLED,
		FILTERED;

		/**
		 * Called by reflection to turn an attribute string into a constant; the match against
		 * name() is exact and case-sensitive, so a lower-case, blank or null value throws rather
		 * than returning null.
		 */
		@ClassUtil.InvokedByReflection
		public static UniverseEntryState newInstance(final String facet) {
			for (final UniverseEntryState value : UniverseEntryState.values()) {
				if (value.name().equals(facet)) {
					return value;
				}
			}

			throw new UberRuntimeException("We got an invalid UniverseEntryState value: '" + facet + "'", new Object[0]);

		}
	}

	static final String	ELEMENT_NAME2	= "entry";

	@JaxbElementAttributeAnnotation(name = "continuous", namespaceURI = "##unqualfied", required = false, defaultValue = "false")
	private final boolean					continuous;

	@JaxbElementAttributeAnnotation(name = "coverage", namespaceURI = "##unqualfied", required = false, defaultValue = "false")
	private final boolean					coverage;

	@JaxbElementAttributeAnnotation(name = "coverage-command-name", namespaceURI = "##unqualfied", required = false, defaultValue = "")
	private final String					coverageCommandName;

	@JaxbElementAttributeAnnotation(name = "deleted", namespaceURI = "##unqualfied", required = false, defaultValue = "false")
	private final boolean					deleted;

	/**
	 * Initialized to null and never assigned by this class's code; the annotation still declares
	 * the deprecated 'device' child element at ordinal 1, ahead of device-map and token-list.
	 */
	@Deprecated
	@JaxbElementObjectAnnotation(name = "device", required = false, ordinal = 1)
	@SuppressWarnings("unused")
	private final UniverseDevice			device		= null;

	/**
	 * The reference is final: setDeviceMap changes this instance through update instead of
	 * replacing it, and the copy constructor builds a new DeviceMap from the source's map.
	 */
	@JaxbElementObjectAnnotation(name = "device-map", required = false, ignoreIfEmpty = true, ordinal = 2)
	private final DeviceMap					deviceMap;

	/**
	 * Current enabled flag, kept in step with state by setEnabled, setFilteredReason and unfilter.
	 */
	@JaxbElementAttributeAnnotation(name = "enabled", namespaceURI = "##unqualfied", required = false, defaultValue = "true")
	private boolean							enabled;

	/**
	 * Stays NOT_FILTERED until setFilteredReason runs; unfilter does not reset it.
	 */
	@JaxbElementAttributeAnnotation(name = "filtered-reason", namespaceURI = "##unqualfied", required = false, defaultValue = "NOT_FILTERED")
	private FilteredReason					filteredReason;

	@JaxbElementAttributeAnnotation(name = "functional-group-class-code", namespaceURI = "##unqualfied", required = true)
	final private FunctionalGroupClassCode	functionalGroupClassCode;

	@JaxbElementAttributeAnnotation(name = "functional-group-code", namespaceURI = "##unqualfied", required = false, defaultValue = "COR")
	final private FunctionalGroupCode		functionalGroupCode;

	/**
	 * Neither read nor written by this class's code; only the XML mapping names it.
	 */
	@Deprecated
	@JaxbElementAttributeAnnotation(name = "gsa-class", namespaceURI = "##unqualfied", defaultValue = "", required = false)
	@SuppressWarnings("unused")
	private String							gsaClass;

	@JaxbElementAttributeAnnotation(name = "minor-functional-group", namespaceURI = "##unqualfied", required = false, defaultValue = "")
	private final String					minorFunctionalGroup;

	/**
	 * The definition, summary and copy constructors set it from enabled; the XML constructor
	 * leaves it to the unmarshaller. isDirty compares the current flag against it.
	 */
	@JaxbElementAttributeAnnotation(name = "original-enabled", namespaceURI = "##unqualfied", required = false, defaultValue = "true")
	private boolean							originalEnabled;

	@JaxbElementAttributeAnnotation(name = "state", namespaceURI = "##unqualfied", required = false, defaultValue = "ENABLED")
	private UniverseEntryState				state;

	@JaxbElementAttributeAnnotation(name = "tcd-description", namespaceURI = "##unqualfied", required = false, defaultValue = "Undefined")
	private final String					tcdDescription;

	@JaxbElementAttributeAnnotation(name = "id", namespaceURI = "##unqualfied", required = true)
	private final TestCaseId				testCaseId;

	/**
	 * Named values substituted into the filtered-reason message; setFilteredReason replaces it
	 * with a new TokenList built from the one it is given.
	 */
	@JaxbElementObjectAnnotation(name = "token-list", required = false, ignoreIfEmpty = true, ordinal = 3)
	private TokenList						tokenList;

	@JaxbElementAttributeAnnotation(name = "unique-id", namespaceURI = "##unqualfied", required = false, defaultValue = "{00000000-0000-0000-0000-000000000000}")
	private final GUID						uniqueId;

	/**
	 * Not serialized; computed from testCaseId at the end of each constructor except the copy
	 * constructor, which takes the source's value.
	 */
	@JaxbTransient
	private final String					url;

	/**
	 * Builds an entry from a full test case definition; the class code comes from the id's class
	 * abbreviation, and the entry starts with an empty device map and token list.
	 */
	public UniverseEntry(final TestCaseDefinition tcd) {
		super();
		this.testCaseId = tcd.getMetadata().getId();
		this.tcdDescription = tcd.getDescriptionAsText();
		this.enabled = tcd.getMetadata().isEnabled();
		this.deleted = tcd.getMetadata().isDeleted();
		this.uniqueId = GUID.ZERO;
		this.originalEnabled = this.enabled;
		// Scope sets at most one of continuous and coverage; any other scope leaves both false.
		this.continuous = tcd.getRequirements().getScope() == ScopeType.CONTINUOUS;
		this.coverage = tcd.getRequirements().getScope() == ScopeType.COVERAGE;
		this.functionalGroupCode = tcd.getFunctionalGroupCode();
		this.functionalGroupClassCode = new FunctionalGroupClassCode(this.testCaseId.getClassAbbreviation());
		this.deviceMap = new DeviceMap();
		// The initial state follows the definition's flag: enabled gives ENABLED, otherwise
		// DISABLED.
		this.state = this.enabled ? UniverseEntryState.ENABLED : UniverseEntryState.DISABLED;
		this.filteredReason = FilteredReason.NOT_FILTERED;
		this.tokenList = new TokenList();

		this.minorFunctionalGroup = tcd.getMinorFunctionalGroup();

		// Only coverage-scoped test cases get a command name, joined as class, dot, minor group;
		// for example class 'x' with minor group 'y' gives 'x.y'. Every other scope keeps an empty
		// string.
		if (tcd.getRequirements().getScope() == ScopeType.COVERAGE) {
			this.coverageCommandName = tcd.getGsaClass() + "." + this.minorFunctionalGroup;
		}
		else {
			this.coverageCommandName = "";
		}

		// Must come after testCaseId is assigned, because makeUrl reads it.
		this.url = makeUrl();
	}

	/**
	 * Same setup as the definition constructor but from a summary; here the class code is taken
	 * from the supplied device-class functional groups instead of from the test case id.
	 */
	public UniverseEntry(final TestCaseDefinitionSummary summary, final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa) {
		super();
		this.testCaseId = summary.getId();
		this.tcdDescription = summary.getTcdDescription();
		this.functionalGroupCode = summary.getFunctionalGroupCode();
		this.enabled = summary.isEnabled();
		this.deleted = summary.isDeleted();

		this.uniqueId = GUID.ZERO;

		this.originalEnabled = this.enabled;

		this.continuous = summary.getRequirements().getScope() == ScopeType.CONTINUOUS;
		this.coverage = summary.getRequirements().getScope() == ScopeType.COVERAGE;
		this.deviceMap = new DeviceMap();
		this.state = this.enabled ? UniverseEntryState.ENABLED : UniverseEntryState.DISABLED;
		this.filteredReason = FilteredReason.NOT_FILTERED;
		this.tokenList = new TokenList();

		this.minorFunctionalGroup = summary.getMinorFunctionalGroup();

		if (summary.getRequirements().getScope() == ScopeType.COVERAGE) {
			this.coverageCommandName = summary.getGsaClass() + "." + this.minorFunctionalGroup;
		}
		else {
			this.coverageCommandName = "";
		}

		this.functionalGroupClassCode = new FunctionalGroupClassCode(functionalGroupGsa.getCode());

		this.url = makeUrl();
	}

	/**
	 * Reflective constructor for XML reading: Java requires every final field to be assigned, so
	 * each one first gets a placeholder, and then the object and the element are handed to
	 * XmlUnmarshaller.
	 */
	@ClassUtil.NewInstanceConstructor
	UniverseEntry(final Element root) {
		super();
		this.functionalGroupCode = null;
		this.tcdDescription = null;
		this.testCaseId = null;
		this.functionalGroupClassCode = null;
		this.uniqueId = null;
		this.enabled = true;
		this.deleted = false;
		this.continuous = false;
		this.coverage = false;
		this.deviceMap = new DeviceMap();
		// enabled is true at this point, so the state is ENABLED before unmarshalling.
		this.state = this.enabled ? UniverseEntryState.ENABLED : UniverseEntryState.DISABLED;
		this.filteredReason = FilteredReason.NOT_FILTERED;
		this.tokenList = new TokenList();
		this.coverageCommandName = "";
		this.minorFunctionalGroup = "";
		final XmlUnmarshaller xmlUnmarshaller = new XmlUnmarshaller();
		xmlUnmarshaller.unmarshall(this, root);
		// Computed after unmarshalling so the URL uses the id read from the element.
		this.url = makeUrl();
	}

	/**
	 * Immutable values are shared, while the device map and token list get new instances built
	 * from the source's. originalEnabled is reset to the current enabled value, so the copy starts
	 * not dirty even when the source was dirty.
	 */
	UniverseEntry(final UniverseEntry entry) {
		super();
		this.functionalGroupCode = entry.functionalGroupCode;
		this.functionalGroupClassCode = entry.functionalGroupClassCode;
		this.enabled = entry.enabled;
		this.deleted = entry.deleted;
		this.testCaseId = entry.testCaseId;
		this.uniqueId = entry.uniqueId;
		this.tcdDescription = entry.tcdDescription;
		this.url = entry.url;
		this.continuous = entry.continuous;
		this.coverage = entry.coverage;
		this.deviceMap = new DeviceMap(entry.deviceMap);
		this.state = entry.state;
		this.filteredReason = entry.filteredReason;
		this.tokenList = new TokenList(entry.tokenList);
		this.coverageCommandName = entry.coverageCommandName;
		this.minorFunctionalGroup = entry.minorFunctionalGroup;
		this.originalEnabled = this.enabled;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final UniverseEntry obj) {
		// same functional group - order by testCaseId

		int x = this.functionalGroupCode.compareTo(obj.functionalGroupCode);
		// Sorts first by functional group code and then by test case id, the same two fields that
		// equals and hashCode use, so ordering agrees with equality.
		if (x != 0) {
			return x;
		}

		return this.testCaseId.compareTo(obj.testCaseId);
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Equality uses only the functional group code and the test case id; two entries with
		// different states, flags or devices still compare equal.
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof UniverseEntry)) {
			return false;
		}

		final UniverseEntry entry = (UniverseEntry) obj;

		if (!this.functionalGroupCode.equals(entry.functionalGroupCode)) {
			return false;
		}

		return this.testCaseId.equals(entry.testCaseId);
	}

	public String getCoverageCommandName() {
		return this.coverageCommandName;
	}

	public DeviceMap getDeviceMap() {
		return this.deviceMap;
	}

	public DeviceMap.DeviceMapEntry getDeviceUnderTest() {
		return this.deviceMap.getDeviceUnderTest();
	}

	public DeviceMap.DeviceMapEntry getDeviceUnderTestSilent() {
		return this.deviceMap.getDeviceUnderTestSilent();
	}

	public FilteredReason getFilteredReason() {
		return this.filteredReason;
	}

	/**
	 * Builds the message from filteredReason and the token list through convert, and logs a
	 * warning when the text still holds a '$', but returns it either way.
	 */
	public String getFilteredReasonAsString() {
		final String reason = convert();

		if (reason.contains("$")) {
			LoggerFacade.warnf("UniverseEntry filtered reason contains $: '%s'", reason);
		}

		return reason;

	}

	public FunctionalGroupClassCode getFunctionalGroupClassCode() {
		return this.functionalGroupClassCode;
	}

	public FunctionalGroupCode getFunctionalGroupCode() {
		return this.functionalGroupCode;
	}

	public String getMinorFunctionalGroup() {
		return this.minorFunctionalGroup;
	}

	public UniverseEntryState getState() {
		return this.state;
	}

	public String getTcdDescription() {
		return this.tcdDescription;
	}

	public TestCaseId getTestCaseId() {
		return this.testCaseId;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the same two fields as equals; for example, hashes 1 and 2 give (17*37+1)*37+2
		// = 23312.
		int retval = 17;
		retval = retval * 37 + this.functionalGroupCode.hashCode();
		retval = retval * 37 + this.testCaseId.hashCode();
		return retval;
	}

	public boolean isContinuous() {
		return this.continuous;
	}

	public boolean isCoverage() {
		return this.coverage;
	}

	/**
	 * True only when enabled differs from its starting value; an enabled entry that
	 * setFilteredReason later disables reads as dirty, and switching it back reads as not dirty.
	 */
	public boolean isDirty() {
		return this.originalEnabled != this.enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isFiltered() {
		return this.state == UniverseEntryState.FILTERED;
	}

	public void setDeviceMap(final DeviceMap deviceMap) {
		// A continuous entry needs the incoming device under test to be the all-devices id;
		// ValidateUtils checks this before the map is touched.
		if (isContinuous()) {
			ValidateUtils.isTrue(deviceMap.getDeviceUnderTest().getDeviceId().isAll(), "A continuous entry can only use G2S_all for the %s",
					"deviceUnderTest");
		}

		// The new map's content goes into the existing instance through update, so references
		// returned earlier by getDeviceMap point at the same object.
		this.deviceMap.update(deviceMap);
	}

	public void setEnabled(final boolean enabled) {
		// A filtered entry ignores the requested value and stays disabled and FILTERED; only
		// unfilter takes it out of that state.
		if (this.state == UniverseEntryState.FILTERED) {
			this.enabled = false;
		}
		else {
			this.enabled = enabled;
			this.state = this.enabled ? UniverseEntryState.ENABLED : UniverseEntryState.DISABLED;
		}
	}

	/**
	 * Filters with an empty token list, so any ${...} placeholder in the chosen message has no
	 * value to draw from.
	 */
	public void setFilteredReason(final FilteredReason filteredReason) {
		setFilteredReason(filteredReason, new TokenList());
	}

	/**
	 * Forces FILTERED and enabled false whatever the prior state was, and stores a new TokenList
	 * built from the argument rather than the caller's instance.
	 */
	public void setFilteredReason(final FilteredReason filteredReason, final TokenList tokenList) {
		this.filteredReason = filteredReason;
		this.state = UniverseEntryState.FILTERED;
		this.enabled = false;
		this.tokenList = new TokenList(tokenList);
	}

	/**
	 * @see uber.prime.types.Displayable#toDisplayable()
	 */
	@Override
	public String toDisplayable() {
		// 'C' marks a continuous entry and 'S' any other; for a filtered entry the converted
		// reason message follows the state name.
		final String label = this.continuous ? "C" : "S";
		final String label2 = this.enabled ? "Enabled" : "Not Enabled";
		String label3 = this.state.toString();

		if (this.state == UniverseEntryState.FILTERED) {
			label3 = this.state.toString() + ": " + convert();
		}

		return TextUtil.format("%s[%s] for %s - %s (%s)", this.testCaseId, label, getDeviceUnderTestSilent(), label2, label3);

	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A null id gets its own branch, since the normal branch calls testCaseId.toDisplayable.
		// In both branches the enabled value is followed by originalEnabled in parentheses.
		if (this.testCaseId == null) {
			return "UniverseEntry( testCaseId=<null>" + (isContinuous() ? "[C]" : "[S]") + ", deviceUnderTest=" + getDeviceUnderTestSilent()
					+ ", enabled=" + this.enabled + " (" + this.originalEnabled + "), continuous=" + this.continuous + ", state=" + this.state
					+ " )";
		}
		return "UniverseEntry( testCaseId=" + this.testCaseId.toDisplayable() + (isContinuous() ? "[C]" : "[S]") + ", deviceUnderTest="
				+ getDeviceUnderTestSilent() + ", enabled=" + this.enabled + " (" + this.originalEnabled + "), continuous=" + this.continuous
				+ ", state=" + this.state + " )";
	}

	/**
	 * Moves a filtered entry to DISABLED rather than back to its earlier state, and leaves
	 * filteredReason and tokenList as they were.
	 */
	public void unfilter() {
		this.state = UniverseEntryState.DISABLED;
		this.enabled = false;
	}

	protected boolean isDeleted() {
		return this.deleted;
	}

	/**
	 * Maps each reason to a message; most fill ${name} placeholders from the token list's
	 * properties through TextUtil.substitute, and the rest return fixed text, NOT_FILTERED
	 * included.
	 */
	private String convert() {
		switch (this.filteredReason) {
			case DEVICE_NOT_EGM_ENABLED:
				return TextUtil.substitute("The required device ${device} is disabled by the EGM so it won't be used.", this.tokenList.asProperties(), "XXX");
			case DEVICE_NOT_ENABLED_IN_SURVEY:
				return TextUtil.substitute("The required device ${device} is disabled in the EGM Survey so it won't be used.", this.tokenList.asProperties(), "XXX");
			case DEVICE_SELECTION:
				return TextUtil.substitute("The device was excluded by the Device Selection Mode.", this.tokenList.asProperties(), "XXX");
			case INTERNAL_ERROR:
				return "An internal error caused this Test Case to be filtered out.  Please contact CaldaNix.";
			case MISSING_CONFIGURATION_INFO:
				return "The optionList information for the device was not retrieved during the prolog.  Please report this to CaldaNix.";
			case MISSING_DEVICE_UNDER_TEST:
				return TextUtil.substitute("Missing device under test ${requiredDevice}.", this.tokenList.asProperties(), "XXX");
			case MISSING_REAL_DEVICE:
				return TextUtil.substitute("Test Case requires device ${requiredDevice} which the EGM does not have.", this.tokenList.asProperties(), "XXX");
			case MISSING_REQUIRED_COMPONENT:
				return TextUtil.substitute("Test Case requires a component for device class ${deviceClass} which the CVT does not have.", this.tokenList.asProperties(), "XXX");
			case MISSING_REQUIRED_FUNCTIONAL_GROUP:
				return TextUtil.substitute("Device is missing required functional group ${name} [${code}].", this.tokenList.asProperties(), "XXX");
			case MISSING_REQUIRED_HOSTS:
				return TextUtil.substitute("Test Case requires host ${requiredHost} which the EGM does not have.", this.tokenList.asProperties(), "XXX");
			case MISSING_REQUIRED_MINOR_FUNCTIONAL_GROUP:
				return TextUtil.substitute("Device is missing required minor functional group ${name}/${minor-functional-group} [${code}].",
						this.tokenList.asProperties(), "XXX");
			case MISSING_REQUIRED_NETWORK_SERVICES:
				return TextUtil.substitute("Test Case required network service ${networkService} which is not currently present.", this.tokenList.asProperties(), "XXX");
			case MISSING_SECONDARY_REQUIRED_DEVICE:
				return TextUtil.substitute("Test Case requires secondary required device ${secondaryRequiredDevice} which the EGM does not have.",
						this.tokenList.asProperties(), "XXX");
			case NOT_FILTERED:
				return "Uh-oh, this entry is not filtered.  You should not see this.";
			case PERMISSION_MISMATCH:
				return TextUtil.substitute("The EGM device ${requiredDevice} does not have the required ${permissions} permission(s)", this.tokenList.asProperties(), "XXX");
			case SECONDARY_REQUIRED_DEVICE_NOT_FOUND:
				return TextUtil.substitute("The EGM does not have a matching secondary required device ${secondaryRequiredDevice}.", this.tokenList.asProperties(), "XXX");
			case TRIAL_LICENSE:
				return "Filtered due to your Trial license.";
			case WRONG_CONFIGURATION_VALUE:
				return TextUtil.substitute("Option ${option} has value '${value}' but the Test Case needs it to be '${expectedValue}'.", this.tokenList.asProperties(), "XXX");
			case WRONG_CVT_TEST_MODE:
				return TextUtil.substitute("The Test Case is not of type ${cvtTestMode}.", this.tokenList.asProperties(), "XXX");

			// Reached only by a constant that has no case above; every constant currently declared
			// has its own case.
			default:
				return TextUtil.format("We are not formatting reason: %s [tokenList=%s].  Please tell Jordan.", this.filteredReason, this.tokenList);

		}
	}

	/**
	 * Concatenates the web root URL and this id's encyclopedia HTML file name with no separator
	 * added here.
	 */
	private String makeUrl() {
		return CvtWebUtil.getWebRootUrl() + EncyclopediaUtils.getHtmlFileName(this.testCaseId, false);
	}

}
