package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtPortMap;

import java.util.List;

import org.w3c.dom.Element;

import uber.core.utils.DirtyBitDetector;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * CVT Runtime Options
 */
@JaxbElement(name = CvtRuntimeOptions.ELEMENT_NAME)
public class CvtRuntimeOptions {
	/**
	 * Used to represent an entry in a collection of name/value pairs whose key is the name.
	 */
	@JaxbElement(name = "parameter")
	public static class ParameterEntry {

		static final String ELEMENT_NAME2 = "parameter";

		@JaxbElementAttributeAnnotation(name = "name", required = true)
		private final String name;

		@JaxbElementAttributeAnnotation(name = "value", required = false, defaultValue = "")
		private final String value;

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		public ParameterEntry(final Element root) {
			// The null assignments satisfy Java's definite assignment of final fields. The values
			// then come from root in the unmarshall call that follows.
			this.name = null;
			this.value = null;
			final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
			unmarshaller.unmarshall(this, root);
		}

		/**
		 * Constructor used to generate an ParameterEntry with a specific name and value.
		 * 
		 * @param name Name of the parameter.
		 * @param value String representation of the parameter's value.
		 */
		public ParameterEntry(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Copy constructor.
		 * 
		 * @param entry ParameterEntry object to copy.
		 */
		ParameterEntry(final ParameterEntry entry) {
			this.name = entry.name;
			this.value = entry.value;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ParameterEntry)) {
				return false;
			}
			final ParameterEntry entry = (ParameterEntry) obj;
			// Equality and hashCode use only the name and ignore the value. That lets list removal
			// replace by name. The name must be non-null, since both methods dereference it.
			return this.name.equals(entry.name);
		}

		/**
		 * @return Returns the name.
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			retval = retval * 37 + this.name.hashCode();
			return retval;
		}
	}

	/**
	 * Collection of parameters.
	 */
	@JaxbElement(name = "parameters")
	public static class Parameters implements UberCollection {

		static final String ELEMENT_NAME2 = "parameters";

		@JaxbListAnnotation(compositeTypes = {
			@JaxbElementObjectAnnotation(name = "parameter", type = ParameterEntry.class)
		})
		private final List<ParameterEntry> parameters;

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		public Parameters(final Element root) {
			// The list is created before unmarshalling, so the field is non-null whatever root
			// contains.
			this.parameters = CollectionUtil.newConcurrentArrayList("parameters");
			final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
			unmarshaller.unmarshall(this, root);
		}

		/**
		 * Constructor.
		 */
		Parameters() {
			this.parameters = CollectionUtil.newConcurrentArrayList("parameters");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Parameters)) {
				return false;
			}
			final Parameters params = (Parameters) obj;
			// The comparison is order-sensitive and, through ParameterEntry.equals, name-only. The
			// same names in the same order compare equal even when values differ.
			if (this.parameters.size() != params.parameters.size()) {
				return false;
			}
			for (int i = 0; i < this.parameters.size(); i++) {
				final ParameterEntry entry1 = this.parameters.get(i);
				final ParameterEntry entry2 = params.parameters.get(i);
				if (!entry1.equals(entry2)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * @return the parameter list.
		 */
		public List<ParameterEntry> getParameters() {
			// This returns the live list. Edits made through it bypass the replace-by-name rule in
			// add.
			return this.parameters;
		}

		/**
		 * Method to get the size (collection size) of the object.
		 * 
		 * @return Number of elements in the collection.
		 */
		public int getSize() {
			return this.parameters.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			// The hash combines entry hashes in list order, and each entry hash depends only on
			// its name, which keeps it consistent with equals. An empty list gives 17. One entry
			// named "a" gives 17*37 + (17*37 + 97) = 1355. Overflow wraps silently.
			int retval = 17;
			for (final ParameterEntry entry : this.parameters) {
				retval = retval * 37 + entry.hashCode();
			}
			return retval;
		}

		/**
		 * Method to get whether the object has any elements in the collection.
		 * 
		 * @return true is collection is empty, false otherwise.
		 */
		public boolean isEmpty() {
			return this.parameters.isEmpty();
		}

		/**
		 * Method to add a parameter entry to the collection.
		 * 
		 * @param name Name of the entry.
		 * @param value Value of the entry.
		 */
		void add(final String name, final String value) {
			final ParameterEntry newEntry = new ParameterEntry(name, value);
			// Entries compare equal by name alone, so this drops any existing entry of the same
			// name before appending. Setting a known name therefore replaces its value and moves
			// it to the end of the list.
			this.parameters.remove(newEntry);
			add(newEntry);
		}

		/**
		 * Get a parameter from the list.
		 * 
		 * @param name of the parameter to retrieve.
		 * @param defaultValue Value returned if the parameter is not found.
		 * 
		 * @return String representation of the parameter's value.
		 */
		String get(final String name, final String defaultValue) {
			for (final ParameterEntry entry : this.parameters) {
				// This is a linear scan that returns the first match. A null name matches nothing,
				// so defaultValue is returned.
				if( entry.getName().equals(name) ) {
					return entry.getValue();
				}
			}
			return defaultValue;
		}

		/**
		 * Method to update (assign) the values to those represented by another object.
		 * 
		 * @param newParameters The object to use for the update.
		 */
		void update(final Parameters newParameters) {
			// The list is cleared and refilled in source order through the private add, which does
			// no replace-by-name. Any repeated names in the source are kept as they are.
			this.parameters.clear();
			for (final ParameterEntry entry : newParameters.parameters) {
				add(new ParameterEntry(entry));
			}
		}

		/**
		 * Method to add a parameter entry to the collection.
		 * 
		 * @param newEntry entry to add to the collection
		 */
		private void add(final ParameterEntry newEntry) {
			this.parameters.add(newEntry);
		}
	}

	/**
	 * Utility class to store a window location position.
	 */
	@JaxbElement(name = "screen-location")
	public static class ScreenLocation extends XYPair {

		static final String ELEMENT_NAME2 = "screen-location";

		/**
		 * Constructor.
		 */
		public ScreenLocation() {
			super();
		}

		/**
		 * Constructor to set initial location values.
		 * 
		 * @param x Initial X coordinate value.
		 * @param y Initial Y coordinate value.
		 */
		public ScreenLocation(final int x, final int y) {
			super(x, y);
		}

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		ScreenLocation(final Element root) {
			super(root);
		}

		/**
		 * Copy constructor.
		 * 
		 * @param screenLocation ScreenLocation object to copy.
		 */
		ScreenLocation(final ScreenLocation screenLocation) {
			super(screenLocation.getX(), screenLocation.getY());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			// Checking the concrete type first means a ScreenLocation never equals a ScreenSize
			// with the same coordinates, even though XYPair.equals alone would accept it.
			if (!(obj instanceof ScreenLocation)) {
				return false;
			}
			return super.equals(obj);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			// The XYPair hash is wrapped once more, so this hash differs from the hash of the bare
			// pair with the same coordinates.
			retval = retval * 37 + super.hashCode();
			return retval;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return "ScreenLocation( " + super.toString() + " )";
		}

		/**
		 * Method to update (assign) the value to one represented by another object.
		 * 
		 * @param screenLocation The object to use for the update.
		 * 
		 * @return Whether the objects were actually different.
		 */
		public boolean update(final ScreenLocation screenLocation) {
			return super.update(screenLocation);
		}
	}

	/**
	 * Utility class to store a window size.
	 */
	@JaxbElement(name = "screen-size")
	public static class ScreenSize extends XYPair {

		static final String ELEMENT_NAME2 = "screen-size";

		/**
		 * Constructor.
		 */
		public ScreenSize() {
			super();
		}

		/**
		 * Constructor to set initial size values.
		 * 
		 * @param x Initial width.
		 * @param y Initial height.
		 */
		public ScreenSize(final int x, final int y) {
			super(x, y);
		}

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		ScreenSize(final Element root) {
			super(root);
		}

		/**
		 * Copy constructor.
		 * 
		 * @param screenSize ScreenSize object to copy.
		 */
		ScreenSize(final ScreenSize screenSize) {
			super(screenSize.getX(), screenSize.getY());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			// Checking the concrete type first means a ScreenSize never equals a ScreenLocation
			// with the same coordinates.
			if (!(obj instanceof ScreenSize)) {
				return false;
			}
			return super.equals(obj);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			retval = retval * 37 + super.hashCode();
			return retval;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return "ScreenSize( " + super.toString() + " )";
		}

		/**
		 * Method to update (assign) the value to one represented by another object.
		 * 
		 * @param screenLocation The object to use for the update.
		 * 
		 * @return Whether the objects were actually different.
		 */
		boolean update(final ScreenSize screenLocation) {
			return super.update(screenLocation);
		}
	}

	/**
	 * Properties of a single window.
	 */
	@JaxbElement(name = "window-configuration")
	public static class WindowConfiguration {

		static final String ELEMENT_NAME2 = "window-configuration";

		@JaxbElementAttributeAnnotation(name = "name", required = true)
		private final String name;

		@JaxbElementObjectAnnotation(name = "screen-location", ordinal = 1)
		private ScreenLocation screenLocation;

		@JaxbElementObjectAnnotation(name = "screen-size", ordinal = 2)
		private ScreenSize screenSize;

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		public WindowConfiguration(final Element root) {
			// Fields start as null and take their values from root. equals and hashCode
			// dereference name, location and size, so all three must be present afterwards.
			this.name = null;
			this.screenSize = null;
			this.screenLocation = null;
			final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
			unmarshaller.unmarshall(this, root);
		}

		/**
		 * Constructor.
		 * 
		 * @param name Name of the window this configuration is for.
		 * @param screenSize Initial screen size.
		 * @param screenLocation Initial screen location.
		 */
		public WindowConfiguration(final String name, final ScreenSize screenSize, final ScreenLocation screenLocation) {
			this.name = name;
			this.screenSize = screenSize;
			this.screenLocation = screenLocation;
		}

		/**
		 * Copy constructor.
		 * 
		 * @param windowConfig WindowConfiguration object to copy.
		 */
		WindowConfiguration(final WindowConfiguration windowConfig) {
			this.name = windowConfig.name;
			// Location and size are copied rather than shared, because XYPair is mutable through
			// setX and setY. Both must be non-null here, since the copy constructors read their
			// coordinates.
			this.screenLocation = new ScreenLocation(windowConfig.screenLocation);
			this.screenSize = new ScreenSize(windowConfig.screenSize);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof WindowConfiguration)) {
				return false;
			}
			final WindowConfiguration wc = (WindowConfiguration) obj;
			if (!this.name.equals(wc.name)) {
				return false;
			}
			if (!this.screenLocation.equals(wc.screenLocation)) {
				return false;
			}
			return this.screenSize.equals(wc.screenSize);
		}

		/**
		 * @return the name of the window this configuration is for.
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			retval = retval * 37 + this.name.hashCode();
			retval = retval * 37 + this.screenLocation.hashCode();
			retval = retval * 37 + this.screenSize.hashCode();
			return retval;
		}

		/**
		 * @return the screen location.
		 */
		ScreenLocation getScreenLocation() {
			return this.screenLocation;
		}

		/**
		 * @return the screen size.
		 */
		ScreenSize getScreenSize() {
			return this.screenSize;
		}

		/**
		 * Method to set the screen location of this window.
		 * 
		 * @param screenLocation Screen location to apply to this window.
		 */
		void setScreenLocation(final ScreenLocation screenLocation) {
			// The reference is stored, not copied. Later setX or setY calls on the caller's object
			// change this window's location.
			this.screenLocation = screenLocation;
		}

		/**
		 * Method to set the screen size of this window.
		 * 
		 * @param screenSize Screen size to apply to this window.
		 */
		void setScreenSize(final ScreenSize screenSize) {
			// The reference is stored, not copied. Later setX or setY calls on the caller's object
			// change this window's size.
			this.screenSize = screenSize;
		}
	}

	/**
	 * Collection of window configurations.
	 */
	@JaxbElement(name = "window-configurations")
	public static class WindowConfigurations implements UberCollection {

		static final String ELEMENT_NAME2 = "window-configurations";

		@JaxbListAnnotation(compositeTypes = {
			@JaxbElementObjectAnnotation(name = "window-configuration", type = WindowConfiguration.class)
		})
		private final List<WindowConfiguration> windowConfigurations;

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		public WindowConfigurations(final Element root) {
			this.windowConfigurations = CollectionUtil.newConcurrentArrayList("windowConfigurations");
			final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
			unmarshaller.unmarshall(this, root);
		}

		/**
		 * Constructor.
		 */
		WindowConfigurations() {
			this.windowConfigurations = CollectionUtil.newConcurrentArrayList("windowConfigurations");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof WindowConfigurations)) {
				return false;
			}
			final WindowConfigurations wc = (WindowConfigurations) obj;
			// This comparison is order-sensitive. The same configurations in a different order
			// compare unequal.
			if (this.windowConfigurations.size() != wc.windowConfigurations.size()) {
				return false;
			}
			for (int i = 0; i < this.windowConfigurations.size(); i++) {
				final WindowConfiguration wc1 = this.windowConfigurations.get(i);
				final WindowConfiguration wc2 = wc.windowConfigurations.get(i);
				if (!wc1.equals(wc2)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * @return Number of elements in the collection.
		 */
		public int getSize() {
			return this.windowConfigurations.size();
		}

		/**
		 * Method to get a specific window configuration.
		 * 
		 * @param name of the window configuration to retrieve.
		 * 
		 * @return The WindowConfiguration for the specified window, or null if none exists.
		 */
		public WindowConfiguration getWindowConfiguration(final String name) {
			for( final WindowConfiguration windowConfiguration : this.windowConfigurations ) {
				// This returns the stored object itself, so setters on it change this collection
				// directly. It returns null when no entry has the name.
				if( windowConfiguration.getName().equals(name) ) {
					return windowConfiguration;
				}
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			for (final WindowConfiguration wc : this.windowConfigurations) {
				retval = retval * 37 + wc.hashCode();
			}
			return retval;
		}

		/**
		 * @return true is collection is empty, false otherwise.
		 */
		public boolean isEmpty() {
			return this.windowConfigurations.isEmpty();
		}

		/**
		 * Method to add a window configuration entry to the collection.
		 * 
		 * @param name Name of the window this configuration entry is for.
		 * @param screenSize Screen size for the specified window.
		 * @param screenLocation Location for the specified window.
		 */
		void add(final String name, final ScreenSize screenSize, final ScreenLocation screenLocation) {
			final WindowConfiguration newWindowConfig = new WindowConfiguration(name, screenSize, screenLocation);
			// WindowConfiguration equality includes location and size as well as name. Only an
			// entry identical in all three is dropped before appending. An entry with the same
			// name but other geometry stays, and getWindowConfiguration returns whichever of them
			// comes first.
			this.windowConfigurations.remove(newWindowConfig);
			add(newWindowConfig);
		}

		/**
		 * Method to update (assign) the values to those represented by another object.
		 * 
		 * @param newWindowConfigurations The object to use for the update.
		 */
		void update(final WindowConfigurations newWindowConfigurations) {
			// The list is refilled with deep copies, so later changes to the source's location or
			// size objects do not reach this list.
			this.windowConfigurations.clear();
			for (final WindowConfiguration windowConfig : newWindowConfigurations.windowConfigurations) {
				add(new WindowConfiguration(windowConfig));
			}
		}

		/**
		 * Method to add a window configuration entry to the collection.
		 * 
		 * @param newWindowConfig configuration entry to add to the collection
		 */
		private void add(final WindowConfiguration newWindowConfig) {
			this.windowConfigurations.add(newWindowConfig);
		}
	}

	/**
	 * Utility class to store an x/y pair.
	 */
	public static abstract class XYPair {

		@JaxbElementAttributeAnnotation(name = "x")
		private int x;

		@JaxbElementAttributeAnnotation(name = "y")
		private int y;

		/**
		 * Constructor to set initial X/Y pair values.
		 */
		protected XYPair() {
			this(0, 0);
		}

		/**
		 * Constructor used to generate a new object from its marshalled XML representation.
		 * 
		 * @param root The root element of the XML representation of the object.
		 */
		@ClassUtil.NewInstanceConstructor
		protected XYPair(final Element root) {
			// x and y hold Java's default of 0 until the unmarshall call assigns them from root.
			final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
			unmarshaller.unmarshall(this, root);
		}

		/**
		 * Constructor to set initial X/Y pair values.
		 * 
		 * @param x Initial X value.
		 * @param y Initial Y value.
		 */
		protected XYPair(final int x, final int y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof XYPair)) {
				return false;
			}
			final XYPair xy = (XYPair) obj;
			if (this.x != xy.x) {
				return false;
			}
			return this.y == xy.y;
		}

		/**
		 * @return the X value.
		 */
		public int getX() {
			return this.x;
		}

		/**
		 * @return the Y value.
		 */
		public int getY() {
			return this.y;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			int retval = 17;
			retval = retval * 37 + HashUtil.calculate(this.x);
			retval = retval * 37 + HashUtil.calculate(this.y);
			return retval;
		}

		/**
		 * Method to set the X value.
		 * 
		 * @param x Value to set the X value to.
		 */
		public void setX(final int x) {
			this.x = x;
		}

		/**
		 * Method to set the Y value.
		 * 
		 * @param y Value to set the Y value to.
		 */
		public void setY(final int y) {
			this.y = y;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return "[" + this.x + ", " + this.y + "]";
		}

		/**
		 * Method to update (assign) the values to those represented by another object.
		 * 
		 * @param xyPair The object to use for the update.
		 * 
		 * @return Whether the objects were actually different.
		 */
		boolean update(final XYPair xyPair) {
			// The difference is computed before assignment. Once x and y are overwritten, both
			// sides would match and the result would always be false.
			final boolean result = (this.x != xyPair.x) || (this.y != xyPair.y);
			this.x = xyPair.x;
			this.y = xyPair.y;
			return result;
		}
	}

	public static final String ELEMENT_NAME = "cvt-runtime-options";

	@JaxbElementObjectAnnotation(name = "cvt-configurable-values", type = CvtConfigurableValues.class)
	private final CvtConfigurableValues configurableValues;

	@JaxbElementAttributeAnnotation(name = "display-cvt-assistant", required = false, defaultValue = "true")
	private boolean displayCvtAssistant;

	@JaxbElementObjectAnnotation(name = "parameters")
	private final Parameters parameters;

	@JaxbElementAttributeAnnotation(name = "pft-enabled", required = false, defaultValue = "false")
	private boolean pftEnabled;

	@JaxbElementObjectAnnotation(name = "port-map", required = false)
	private final CvtPortMap portMap;

	@JaxbElementObjectAnnotation(name = "window-configurations", type = WindowConfigurations.class)
	private final WindowConfigurations windowConfigurations;

	/**
	 * Constructor.
	 */
	public CvtRuntimeOptions() {
		this.displayCvtAssistant = true;
		this.pftEnabled = false;
		this.windowConfigurations = new WindowConfigurations();
		// The "main" entry is created here so that setScreenLocation and setScreenSize have an
		// entry to change. Without it, both setters do nothing.
		this.windowConfigurations.add("main", new ScreenSize(-1, -1), new ScreenLocation(-1, -1));
		this.parameters = new Parameters();
		this.portMap = new CvtPortMap();
		this.configurableValues = new CvtConfigurableValues();
	}

	/**
	 * Constructor used to generate a new object from its marshalled XML representation.
	 * 
	 * @param root The root element of the XML representation of the object.
	 */
	@ClassUtil.NewInstanceConstructor
	public CvtRuntimeOptions(final Element root) {
		// Unlike the no-argument constructor, this adds no "main" window entry. Screen setters
		// take effect only if root supplies a window configuration named "main".
		this.windowConfigurations = new WindowConfigurations();
		this.parameters = new Parameters();
		// displayCvtAssistant is not assigned here, so it stays false until the unmarshall call
		// sets it. The annotation names "true" as its default.
		this.pftEnabled = false;
		this.portMap = new CvtPortMap();
		this.configurableValues = new CvtConfigurableValues();
		final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();
		unmarshaller.unmarshall(this, root);
	}

	/**
	 * @return the configurableValues
	 */
	public CvtConfigurableValues getConfigurableValues() {
		return this.configurableValues;
	}

	/**
	 * Method to get a parameter from the list.
	 * 
	 * @param name of the parameter to retrieve.
	 * @param defaultValue Value returned if the parameter is not found.
	 * 
	 * @return String representation of the parameter's value.
	 */
	public String getParameter(final String name, final String defaultValue) {
		return this.parameters.get(name, defaultValue);
	}

	/**
	 * @return the parameters
	 */
	public Parameters getParameters() {
		return this.parameters;
	}

	/**
	 * @return the portMap
	 */
	public CvtPortMap getPortMap() {
		return this.portMap;
	}

	/**
	 * @return the displayCvtAssistant
	 */
	public boolean isDisplayCvtAssistant() {
		return this.displayCvtAssistant;
	}

	/**
	 * @return the pftEnabled
	 */
	public boolean isPftEnabled() {
		return this.pftEnabled;
	}

	/**
	 * Method to set whether or not to display the CVT assistant.
	 * 
	 * @param displayCvtAssistant Set to true to display the CVT assistant.
	 */
	public void setDisplayCvtAssistant(final boolean displayCvtAssistant) {
		this.displayCvtAssistant = displayCvtAssistant;
	}

	/**
	 * Method to add/set an operating parameter to the list.
	 * 
	 * @param name of the parameter to set.
	 * @param value String representation of the parameter's value.
	 */
	public void setParameter(final String name, final String value) {
		this.parameters.add(name, value);
	}

	/**
	 * Method to set whether or not to enable PFT.
	 * 
	 * @param pftEnabled Set to true enable PFT.
	 */
	public void setPftEnabled(final boolean pftEnabled) {
		this.pftEnabled = pftEnabled;
	}

	/**
	 * Method to set the screen location of the main window.
	 * 
	 * @param screenLocation Screen location to apply to main window.
	 */
	public void setScreenLocation(final ScreenLocation screenLocation) {
		// When no "main" entry exists, the location is silently ignored.
		final WindowConfiguration windowConfig = this.windowConfigurations.getWindowConfiguration("main");
		if( windowConfig != null ) {
			windowConfig.setScreenLocation(screenLocation);
		}
	}

	/**
	 * Method to set the screen size of the main window.
	 * 
	 * @param screenSize Screen size to apply to main window.
	 */
	public void setScreenSize(final ScreenSize screenSize) {
		// When no "main" entry exists, the size is silently ignored.
		final WindowConfiguration windowConfig = this.windowConfigurations.getWindowConfiguration("main");
		if( windowConfig != null ) {
			windowConfig.setScreenSize(screenSize);
		}
	}

	/**
	 * Method to set a timeout entry.
	 * 
	 * @param name Name of the timeout.
	 * @param binding Binding name of the timeout.
	 * @param description Description of the timeout.
	 * @param value Timeout value.
	 */
	public void setTimeoutEntry(final String name, final String binding, final String description, final long value) {
		this.configurableValues.add(name, binding, description, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Only counts and the PFT flag are shown. The assistant flag, port map and configurable
		// values are left out.
		return "CvtRuntimeOptions( windowConfigs=" + this.windowConfigurations.getSize() + ", parameters=" + this.parameters.getSize()
			+ ", pftEnabled=" + this.pftEnabled + " )";
	}

	/**
	 * @return This object in internal XML format.
	 */
	public XmlContent toXml() {
		return new XmlMarshaller().marshall(this);
	}

	/**
	 * Method to update (assign) the values to those represented by another object.
	 * 
	 * @param runtimeOptions The object to use for the update
	 * 
	 * @return Whether this object was changed as a result of the update.
	 */
	public boolean update(final CvtRuntimeOptions runtimeOptions) {
		// The result is taken before any field is overwritten, so it reflects the state prior to
		// the copy. Moving it below the assignments would compare this object with values already
		// copied from the source.
		final boolean result = new DirtyBitDetector(this, runtimeOptions).isDirty();
		this.displayCvtAssistant = runtimeOptions.isDisplayCvtAssistant();
		// The collections are final and refilled in place, so references obtained earlier through
		// the getters see the new content.
		this.windowConfigurations.update(runtimeOptions.windowConfigurations);
		this.parameters.update(runtimeOptions.parameters);
		this.pftEnabled = runtimeOptions.isPftEnabled();
		this.portMap.update(runtimeOptions.getPortMap());
		this.configurableValues.update(runtimeOptions.getConfigurableValues());
		return result;
	}
}
