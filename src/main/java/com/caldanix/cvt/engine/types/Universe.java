/*
 * Holds the set of universe entries for one EGM and endpoint. Each entry pairs a test case with a
 * device under test and carries enabled and filtered flags. A universe is read from XML, built by
 * the factory methods, or filled by execute(), which passes this object to one of three builders
 * chosen by endpoint and universe type. Selection passes then rewrite the flags: applyTemplate or
 * applyForGearBox, applyDeviceFilters, applyDeviceSelection and propagate. Query methods slice the
 * entries by test case, functional group or device, and toXml writes the annotated fields back
 * out. execute() demands an empty entry list, so it must run before any entries are added.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.DeviceFilter;
import com.caldanix.cvt.core.types.DeviceSelectionMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.GamePlayDeviceFilter;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.AbstractSurveyDevice;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.services.egm.types.EgmMaxUniverseBuilder;
import com.caldanix.cvt.engine.services.egm.types.EgmStandaloneUniverseBuilder;
import com.caldanix.cvt.engine.services.egm.types.EgmUniverseBuilder;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.xml.JaxbEgmIdFactory;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.types.Displayable;
import uber.prime.types.UberCollection;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The annotated fields below map to the XML root element "universe". Fields marked JaxbTransient,
 * and the logger, are runtime-only and are neither read from nor written to XML.
 */
@JaxbElement(name = Universe.ELEMENT_NAME, namespaceURI = "http://www.vendor.example/cvt/schemas/tcd/v1.0.0", schema = "tcd.xsd", transientFields = {"logger"})
public final class Universe extends LoggerProvider implements UberCollection, Displayable {

   public static final String ELEMENT_NAME = "universe";

   // Parses the stream into a DOM and unmarshals it with validation on. The finally block closes
   // the stream on both success and parse failure, so callers must not reuse it. Parse errors come
   // back wrapped in UniverseException.
   public static Universe getInstance(final InputStream is) throws UniverseException {
      try {
         final Document document = W3CUtils.parse(is);
         return new Universe(document.getDocumentElement());
      } catch (final W3CUtils.W3CUtilsException e) {
         throw new UniverseException(e);
      } finally {
         StreamUtil.close(is);
      }
   }

   // Same parsing and validating path as the stream variant, but from XmlContent, so there is no
   // stream to close here.
   public static Universe getInstance(final XmlContent content) throws UniverseException {
      try {
         Document document = W3CUtils.parse(content);
         return new Universe(document.getDocumentElement());
      } catch (W3CUtils.W3CUtilsException e) {
         throw new UniverseException(e);
      }
   }

   // Builds a STANDARD universe with every collaborator supplied. The private constructor rejects
   // null or empty arguments before any field is set. Entries stay empty until execute() is
   // called.
   public static Universe newInstance(final G2SSchemaVersion schemaVersion, final EgmId egmId, final DeviceManager deviceManager, final Endpoint endPoint, final CvtTestMode cvtTestMode, final CvtTestSelectionCriteria criteria, final RequiredHostsType requiredHosts, final ServiceSurvey serviceSurvey, final EgmSurvey egmSurvey, final TcdServiceApi api, final boolean includeDisabled, final boolean includeFilteredEntries, final CvtHostMap hostMap, final boolean trialMode) {
      return new Universe(schemaVersion, egmId, deviceManager, endPoint, cvtTestMode, criteria, requiredHosts, serviceSurvey, egmSurvey, api, includeDisabled, includeFilteredEntries, hostMap, trialMode);
   }

   // Convenience overload that passes true for includeFilteredEntries, so add() keeps entries that
   // arrive already filtered.
   public static Universe newInstance(final G2SSchemaVersion schemaVersion, final EgmId egmId, final DeviceManager deviceManager, final Endpoint endPoint, final CvtTestMode cvtTestMode, final CvtTestSelectionCriteria criteria, final RequiredHostsType requiredHosts, final ServiceSurvey serviceSurvey, final EgmSurvey egmSurvey, final TcdServiceApi api, final boolean includeDisabled, final CvtHostMap hostMap, final boolean trialMode) {
      return newInstance(schemaVersion, egmId, deviceManager, endPoint, cvtTestMode, criteria, requiredHosts, serviceSurvey, egmSurvey, api, includeDisabled, true, hostMap, trialMode);
   }

   // Minimal STANDARD universe with a fresh empty selection criteria and a new host map. It has no
   // API, device manager or surveys, so it suits loading or holding entries rather than building
   // them with execute().
   public static Universe newInstance(final G2SSchemaVersion schemaVersion, final EgmId egmId, final Endpoint endPoint) {
      return new Universe(schemaVersion, egmId, endPoint);
   }

   // MAX universe with trial mode off. The constructor fixes the endpoint to EGM, so execute()
   // routes it to EgmMaxUniverseBuilder.
   public static Universe newMaxUniverse(final G2SSchemaVersion schemaVersion, final Endpoint endPoint, final TcdServiceApi api) {
      return new Universe(schemaVersion, api, UniverseType.MAX, false);
   }

   // STANDALONE universe. Its endpoint is fixed to EGM, so execute() routes it to
   // EgmStandaloneUniverseBuilder; trialMode is stored as given.
   public static Universe newStandaloneUniverse(final G2SSchemaVersion schemaVersion, final Endpoint endPoint, final TcdServiceApi api, final boolean trialMode) {
      return new Universe(schemaVersion, api, UniverseType.STANDALONE, trialMode);
   }

   // Selection criteria written as the first child element. execute() and toString() read its
   // protocol type and scope.
   @JaxbElementObjectAnnotation(name = "cvt-test-selection-criteria", ordinal = 1)
   private CvtTestSelectionCriteria criteria;

   // Service handle used when building; null for universes read from XML or made by the minimal
   // factory.
   @JaxbTransient
   private final TcdServiceApi api;

   // Optional attribute. The constructors assign CvtTestMode.ALL, INTERACTIVE or the caller's
   // value.
   @JaxbElementAttributeAnnotation(name = "cvt-test-mode", required = false, defaultValue = "INTERACTIVE", namespaceURI = "##unqualfied")
   private final CvtTestMode cvtTestMode;

   // Runtime device manager. Only the full constructor requires it; every other path leaves it
   // null, and execute() logs "N/A" for null.
   @JaxbTransient
   private final DeviceManager deviceManager;

   // Required attribute, converted through JaxbEgmIdFactory. MAX and STANDALONE universes get
   // fixed ids chosen by type.
   @JaxbElementAttributeAnnotation(name = "egm-id", required = true, factory = JaxbEgmIdFactory.class, namespaceURI = "##unqualfied")
   private EgmId egmId;

   @JaxbTransient
   private final EgmSurvey egmSurvey;

   // Selects the builder branch in execute(): EGM accepts MAX, STANDALONE and STANDARD, while HOST
   // accepts only STANDARD and STANDALONE.
   @JaxbElementAttributeAnnotation(name = "end-point", required = false, defaultValue = "EGM", namespaceURI = "##unqualfied")
   private Endpoint endPoint;

   // Backing list, written as repeated "entry" children after the criteria and host map. Insertion
   // order is kept, and nothing here stops duplicate test case and device pairs.
   @JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(name = "entry", type = UniverseEntry.class), ordinal = 3)
   private final List<UniverseEntry> entries;

   // Optional host map, written second. Every constructor except the copy sets a non-null map.
   @JaxbElementObjectAnnotation(name = "cvt-host-map", required = false, ordinal = 2)
   private CvtHostMap hostMap;

   // Carried for the builders through isIncludeDisabled(); no method here filters on it.
   @JaxbTransient
   private boolean includeDisabled;

   // When false, add() silently drops entries that arrive filtered. Every constructor except the
   // full one forces it to true.
   @JaxbTransient
   private final boolean includeFilteredEntries;

   // Logged by execute() only for STANDALONE universes. The MAX and STANDALONE constructor sets it
   // to null.
   @JaxbElementAttributeAnnotation(name = "required-hosts", required = false, defaultValue = "1", namespaceURI = "##unqualfied")
   private RequiredHostsType requiredHosts;

   // Resolved from schemaVersionTag through G2SSchemaVersion.getInstance in each constructor, so
   // it always matches the serialized tag.
   @JaxbTransient
   private final G2SSchemaVersion schemaVersion;

   // String form of the schema version that goes to XML. When reading, the unmarshaller fills it
   // before schemaVersion is derived from it.
   @JaxbElementAttributeAnnotation(name = "schema-version", required = false, defaultValue = "2.1.0", namespaceURI = "##unqualfied")
   private final String schemaVersionTag;

   @JaxbTransient
   private final ServiceSurvey serviceSurvey;

   // Optional attribute reported by isTrialMode(); the copy constructor does not set it.
   @JaxbElementAttributeAnnotation(name = "trial-mode", required = false, defaultValue = "false", namespaceURI = "##unqualfied")
   private boolean trialMode;

   // Chooses the builder in execute(). A universe read from XML is STANDARD, because the reading
   // constructor assigns it after unmarshalling.
   @JaxbElementAttributeAnnotation(name = "universe-type", required = false, defaultValue = "STANDARD", namespaceURI = "##unqualfied")
   private final UniverseType universeType;

   // Timestamp attribute. It is set at construction and overwritten with the current time by every
   // toXml() call.
   @JaxbElementAttributeAnnotation(name = "written-on", required = false, defaultValue = "1966-06-23T12:00:00-06:00", namespaceURI = "##unqualfied")
   private Calendar writtenOn;

   // Appends directly, without the device-map, device-zero and filtered checks that add() applies.
   public void addAll(final Collection<UniverseEntry> newEntries) {
      entries.addAll(newEntries);
   }

   // Wraps the definition in a new entry and routes it through add(). The checks there apply, and
   // a filtered entry may be dropped.
   public void addEntry(final TestCaseDefinition tcd) {
      final UniverseEntry entry = new UniverseEntry(tcd);
      add(entry);
   }

   // Appends directly and skips the validation in add(); the caller must ensure the entry is well
   // formed.
   public void addEntry(final UniverseEntry entry) {
      entries.add(entry);
   }

   // Dispatches on the runtime filter type. Only GamePlayDeviceFilter is acted on; any other type
   // is logged as an error and leaves every entry unchanged.
   public void applyDeviceFilters(final EgmSurvey theEgmSurvey, final DeviceFilter deviceFilter) {
      infof("Universe#applyDeviceFilters");
      infof("* Device Filter: %s", deviceFilter);
      infof("* Universe     : %s", this);
      if (deviceFilter instanceof GamePlayDeviceFilter) {
         apply(theEgmSurvey, (GamePlayDeviceFilter) deviceFilter);
      } else {
         errorf("We got a device filter we do not support: %s [%s]", deviceFilter, deviceFilter.getClass().getCanonicalName());
      }
   }

   // Narrows the devices per test case. The ids come from getTestCaseIdsEnabled(), a fresh set
   // computed before the loop, so flag changes inside the loop do not alter which ids are visited.
   // ALL only counts entries and changes no flags. FIRST and RANDOM keep one enabled entry per
   // test case id and mark the others with the DEVICE_SELECTION reason.
   public void applyDeviceSelection(final DeviceSelectionMode deviceSelectionMode) {
      infof("Universe#applyDeviceSelection");
      infof("* Device Selection Mode: %s", deviceSelectionMode);
      infof("* Universe             : %s", this);
      infof("* Universe Entries: %d", entries.size());
      for (final UniverseEntry entry : entries) {
         infof("    entry: %s", entry);
      }
      infof("* Enabled Entries      : %d", getTestCaseIdsEnabled().size());
      int enableCount = 0;
      for (final TestCaseId testCaseId : getTestCaseIdsEnabled()) {
         final Collection<UniverseEntry> entries2 = getEntries(testCaseId);
         infof("   Mapped %s:", testCaseId);
         for (final UniverseEntry e : entries2) {
            infof("        %s", e);
         }
         // Each case reads and rewrites only entries2, the entries for the current test case id,
         // so test cases are handled independently.
         switch (deviceSelectionMode) {
            case ALL:
               enableCount += entries2.size();
               break;
            case FIRST:
               // FIRST disables every enabled entry, then re-enables only the first in list order.
               // For enabled entries on devices 3, 5 and 7, device 3 stays enabled, and 5 and 7
               // are disabled and tagged DEVICE_SELECTION.
               final List<UniverseEntry> enabledEntries = new ArrayList<>();
               for (final UniverseEntry entry : entries2) {
                  if (entry.isEnabled()) {
                     entry.setEnabled(false);
                     enabledEntries.add(entry);
                  }
               }
               int count = 0;
               for (final UniverseEntry entry : enabledEntries) {
                  if (count++ == 0) {
                     enableCount++;
                     entry.setEnabled(true);
                  } else {
                     entry.setFilteredReason(UniverseEntry.FilteredReason.DEVICE_SELECTION);
                  }
               }
               break;
            case RANDOM:
               infof("            Apply Random");
               // RANDOM tags every enabled entry as filtered, then picks one index uniformly and
               // unfilters and re-enables that entry. With three candidates and index 1, the
               // second entry survives and the other two stay disabled-by-filter.
               final List<UniverseEntry> map = new ArrayList<>();
               for (final UniverseEntry entry : entries2) {
                  if (entry.isEnabled()) {
                     entry.setFilteredReason(UniverseEntry.FilteredReason.DEVICE_SELECTION);
                     map.add(entry);
                  }
               }
               infof("                map  : [%d] %s", map.size(), map);
               final int index = RandomUtil.nextInt(map.size());
               infof("                index: %d", index);
               final UniverseEntry entry = CollectionUtil.get(map, index);
               enableCount++;
               entry.unfilter();
               entry.setEnabled(true);
               break;
         }
         infof("      Processed entries:");
         for (final UniverseEntry e : entries2) {
            infof("        %s", e);
         }
      }
      infof("Enabled %d device(s)", enableCount);
   }

   // First disables every entry, then re-enables all entries whose test case id appears anywhere
   // in the template. Unlike applyTemplate, it ignores the template test case's own enabled flag
   // and unfilters filtered entries. Finally it collapses the universe to at most one entry per
   // test case id.
   public void applyForGearBox(final TestSessionTemplate template) {
      infof("Universe#applyForGearBox");
      infof("* Template: %s", template);
      infof("* Universe: %s", this);
      if (template.isEmpty()) {
         warnf("The Test Session Template %s is empty.  This is usually a bad sign.", template);
      }
      // Disabling everything first means any entry the template does not name ends up disabled.
      for (final UniverseEntry entry : entries) {
         infof("* Disable %s", entry);
         entry.setEnabled(false);
      }
      int enabledCount = 0;
      infof("* Apply Template");
      for (final TestSessionTemplate.TestSessionTemplateFunctionalGroup testSessionTemplateFunctionalGroup : template.getFunctionalGroups()) {
         infof("    testSessionTemplateFunctionalGroup: %s", testSessionTemplateFunctionalGroup);
         for (final TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry testSessionTemplateFunctionalGroupEntry : testSessionTemplateFunctionalGroup.getEntries()) {
            infof("        testSessionTemplateFunctionalGroupEntry: %s", testSessionTemplateFunctionalGroupEntry);
            for (final TestSessionTemplate.TestSessionTemplateTestCase testSessionTemplateTestCase : testSessionTemplateFunctionalGroupEntry.getEntries()) {
               infof("            testSessionTemplateTestCase: %s", testSessionTemplateTestCase);
               final Collection<UniverseEntry> entries2 = getEntries(testSessionTemplateTestCase.getTestCaseId());
               infof("                entries[%s]: %s", entries2.size(), entries2);
               for (final UniverseEntry entry : entries2) {
                  entry.setEnabled(true);
                  if (!entry.isFiltered()) {
                     enabledCount++;
                  } else {
                     entry.unfilter();
                     entry.setEnabled(true);
                     enabledCount++;
                     infof("                    keep filtered entry %s", entry);
                  }
               }
            }
         }
      }
      infof("Enabled %d entries", enabledCount);
      // Walks entries in key order (test case, device class, device id) and keeps one per test
      // case. A later entry replaces the stored one only when the stored one is disabled. For T on
      // device 1 (disabled) and device 2 (enabled), device 2 is kept; if device 1 were enabled,
      // device 2 would be dropped.
      final Map<TestCaseId, UniverseEntry> newEntries = CollectionUtil.newMap("newEntries", TestCaseId.class);
      for (final UniverseEntry entry : getEntriesSorted()) {
         UniverseEntry e = newEntries.get(entry.getTestCaseId());
         if (e == null || !e.isEnabled()) {
            if (entry.isFiltered()) {
               entry.unfilter();
            }
            newEntries.put(entry.getTestCaseId(), entry);
         }
      }
      // The list is rebuilt from the map values, so its order afterwards follows the map returned
      // by CollectionUtil.newMap rather than the sorted walk.
      clearEntires();
      addAll(newEntries.values());
   }

   // Disables every entry, then enables entries for each template test case whose enabled flag is
   // set. Filtered entries that the template names stay filtered but become enabled. Filtered
   // entries the template never names are unfiltered at the end, while staying disabled.
   public void applyTemplate(final TestSessionTemplate template) {
      infof("Universe#applyTemplate");
      infof("* Template: %s", template);
      infof("* Universe: %s", this);
      if (template.isEmpty()) {
         warnf("The Test Session Template %s is empty.  This is usually a bad sign.", template);
      }
      for (final UniverseEntry entry : entries) {
         infof("* Disable %s", entry);
         entry.setEnabled(false);
      }
      int enabledCount = 0;
      infof("* Apply Template");
      // Snapshot of the currently filtered entries, keyed by test case, device class and device
      // id. Entries the template claims are removed from it, so whatever remains was not
      // referenced.
      final Map<UniverseEntryKey, UniverseEntry> filteredEntries = CollectionUtil.newMap("filteredEntries", UniverseEntryKey.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isFiltered()) {
            filteredEntries.put(new UniverseEntryKey(entry), entry);
         }
      }
      infof("Filtered Entries: [%d]", filteredEntries.size());
      for (final UniverseEntry e : filteredEntries.values()) {
         infof("    * %s", e);
      }
      for (final TestSessionTemplate.TestSessionTemplateFunctionalGroup testSessionTemplateFunctionalGroup : template.getFunctionalGroups()) {
         infof("    testSessionTemplateFunctionalGroup: %s", testSessionTemplateFunctionalGroup);
         for (final TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry testSessionTemplateFunctionalGroupEntry : testSessionTemplateFunctionalGroup.getEntries()) {
            infof("        testSessionTemplateFunctionalGroupEntry: %s", testSessionTemplateFunctionalGroupEntry);
            for (final TestSessionTemplate.TestSessionTemplateTestCase testSessionTemplateTestCase : testSessionTemplateFunctionalGroupEntry.getEntries()) {
               infof("            testSessionTemplateTestCase: %s", testSessionTemplateTestCase);
               // A template test case marked disabled leaves its entries disabled, because of the
               // blanket disable above.
               if (!testSessionTemplateTestCase.isEnabled()) {
                  infof("                      skipping disabled: %s", testSessionTemplateTestCase);
                  continue;
               }
               final Collection<UniverseEntry> entries2 = getEntries(testSessionTemplateTestCase.getTestCaseId());
               infof("                entries[%s]: %s", entries2.size(), entries2);
               for (final UniverseEntry entry : entries2) {
                  entry.setEnabled(true);
                  if (!entry.isFiltered()) {
                     enabledCount++;
                  } else {
                     infof("                    keep filtered entry %s", entry);
                     filteredEntries.remove(new UniverseEntryKey(entry));
                  }
               }
            }
         }
      }
      infof("Enabled %d entries", enabledCount);
      infof("Filtered Entries: [%d]", filteredEntries.size());
      for (final UniverseEntry e : filteredEntries.values()) {
         infof("    * %s", e);
      }
      // Filtered entries not referenced by the template are released
      for (final UniverseEntry e : filteredEntries.values()) {
         e.unfilter();
      }
   }

   // Empties the backing list; execute() requires this state before building.
   public void clearEntires() {
      entries.clear();
   }

   // Copy with fresh entry objects, each made through UniverseEntry's copy constructor and passed
   // through add(). Collaborators and criteria are shared references, not copies.
   public Universe cloneUniverse() {
      return new Universe(this);
   }

   // Looks only at entries with the same test case id and device class. It returns true only when
   // such an entry covers all devices. The validation fails when an all-devices entry is being
   // tested against an existing single-device entry. Two entries for the same specific device
   // yield false.
   public boolean contains(final UniverseEntry newEntry) {
      final G2sDeviceIdentifier newDeviceUnderTest = newEntry.getDeviceUnderTest();
      for (final UniverseEntry entry : entries) {
         if (!entry.getTestCaseId().equals(newEntry.getTestCaseId())) {
            continue;
         }
         final G2sDeviceIdentifier deviceUnderTest = entry.getDeviceUnderTest();
         if (!deviceUnderTest.getDeviceClass().equals(newDeviceUnderTest.getDeviceClass())) {
            continue;
         }
         ValidateUtils.isFalse(newDeviceUnderTest.getDeviceId().isAll() && !deviceUnderTest.getDeviceId().isAll(), "We have a non-G2S_All entry and are trying to add a G2S_all entry.  That is bad.  [%s, %s]", newDeviceUnderTest, deviceUnderTest);
         if (deviceUnderTest.getDeviceId().isAll()) {
            return true;
         }
      }
      return false;
   }

   // True as soon as one enabled non-continuous entry exists; false for an empty universe.
   public boolean containsEnabledStandardTests() {
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled() && !entry.isContinuous()) {
            return true;
         }
      }
      return false;
   }

   // The argument must be continuous. It removes every entry with the same test case id and device
   // class whose device id is the all-devices value, and returns how many were removed (0 when
   // none match).
   public int deleteLikeEntries(final UniverseEntry filterEntry) {
      ValidateUtils.isTrue(filterEntry.isContinuous());
      final List<UniverseEntry> entriesToDelete = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (!entry.getTestCaseId().equals(filterEntry.getTestCaseId())) {
            continue;
         }
         final G2sDeviceIdentifier deviceUnderTest = entry.getDeviceUnderTest();
         if (!deviceUnderTest.getDeviceClass().equals(filterEntry.getDeviceUnderTest().getDeviceClass())) {
            continue;
         }
         if (!deviceUnderTest.getDeviceId().isAll()) {
            continue;
         }
         entriesToDelete.add(entry);
      }
      infof("            Delete Universe Entries:");
      infof("                Filter Entry: %s", filterEntry);
      for (final UniverseEntry entry : entriesToDelete) {
         infof("                  * %s", entry);
      }
      entries.removeAll(entriesToDelete);
      return entriesToDelete.size();
   }

   // Builds the entries by handing this universe to the builder matching endpoint and universe
   // type. The entry list must be empty on entry. Any Throwable, including the
   // unsupported-combination exceptions thrown below, is caught and only logged, so callers get no
   // exception and may see a partly built universe.
   public void execute() {
      infof("Universe.execute");
      infof("* EGM ID          : %s", egmId);
      infof("* End Point       : %s", endPoint);
      infof("* Protocol Type   : %s", criteria.getProtocolType());
      infof("* G2S Schema      : %s", schemaVersion);
      infof("* Scope           : %s", criteria.getScopeType());
      infof("* Required Hosts  : %s", universeType == UniverseType.STANDALONE ? requiredHosts : "N/A");
      infof("* Include Disabled: %s", includeDisabled);
      infof("* Include Filtered: %s", includeFilteredEntries);
      infof("* CVT Test Mode   : %s", cvtTestMode);
      infof("* Universe Type   : %s", universeType);
      infof("* Device Manager  : %s", deviceManager == null ? "N/A" : deviceManager);
      // Guards against building twice into the same list; a non-empty universe fails here before
      // any builder runs.
      ValidateUtils.isEmpty(entries, "entries must be empty at this point");
      try {
         switch (endPoint) {
            case EGM:
               switch (universeType) {
                  case MAX:
                     new EgmMaxUniverseBuilder(this).execute();
                     break;
                  case STANDALONE:
                     new EgmStandaloneUniverseBuilder(this).execute();
                     break;
                  case STANDARD:
                     new EgmUniverseBuilder(this).execute();
                     break;
                  default:
                     throw new CvtEngineRuntimeException("We do not support universeType " + universeType);
               }
               break;
            case HOST:
               switch (universeType) {
                  case STANDARD:
                     new EgmUniverseBuilder(this).execute();
                     break;
                  case STANDALONE:
                     new EgmStandaloneUniverseBuilder(this).execute();
                     break;
                  default:
                     throw new CvtEngineRuntimeException("We do not support universeType " + universeType);
               }
               break;
            default:
               throw new CvtEngineRuntimeException("We do not support endpoint " + endPoint);
         }
      } catch (final Throwable t) {
         errorf(t, "We were unable to build the universe.");
      }
   }

   // Distinct enabled devices of the given class, compared by G2sDeviceIdentifier equality. The
   // result is empty when no enabled entry has that class.
   public Collection<G2sDeviceIdentifier> getAllEnabledDevices(final DeviceClass deviceClass) {
      final Set<G2sDeviceIdentifier> result = CollectionUtil.newSet("result", G2sDeviceIdentifier.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled() && entry.getDeviceUnderTest().getDeviceClass().equals(deviceClass)) {
            result.add(entry.getDeviceUnderTest());
         }
      }
      return result;
   }

   // Continuous entries regardless of their enabled or filtered state, in list order.
   public Collection<UniverseEntry> getContinuousTests() {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.isContinuous()) {
            result.add(entry);
         }
      }
      return result;
   }

   // Counts disabled entries, including those that are disabled because they are filtered.
   public int getDisabledTestCasesCount() {
      int result = 0;
      for (final UniverseEntry entry : entries) {
         if (!entry.isEnabled()) {
            result++;
         }
      }
      return result;
   }

   public EgmId getEgmId() {
      return egmId;
   }

   public Collection<UniverseEntry> getEnabledEntries() {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            result.add(entry);
         }
      }
      return result;
   }

   // Enabled entries for one test case in list order; unlike getEntriesEnabled, the result is
   // unsorted.
   public Collection<UniverseEntry> getEnabledEntries(final TestCaseId testCaseId) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.getTestCaseId().equals(testCaseId) && entry.isEnabled()) {
            result.add(entry);
         }
      }
      return result;
   }

   // An all-devices argument matches every device; any other value must equal the entry's device
   // id exactly.
   public Collection<UniverseEntry> getEnabledEntries(final TestCaseId testCaseId, final DeviceId deviceUnderTest) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.getTestCaseId().equals(testCaseId) && entry.isEnabled() && (deviceUnderTest.isAll() || entry.getDeviceUnderTest().getDeviceId().equals(deviceUnderTest))) {
            result.add(entry);
         }
      }
      return result;
   }

   // Counts only enabled entries that are not continuous, the same test that
   // containsEnabledStandardTests() applies.
   public int getEnabledStandardTestCasesCount() {
      int result = 0;
      for (final UniverseEntry entry : entries) {
         if (!entry.isContinuous() && entry.isEnabled()) {
            result++;
         }
      }
      return result;
   }

   public int getEnabledTestCasesCount() {
      int result = 0;
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            result++;
         }
      }
      return result;
   }

   // Returns a copy, so callers can iterate while this universe's list is modified, but the entry
   // objects themselves are shared.
   public Collection<UniverseEntry> getEntries() {
      return new ArrayList<>(entries);
   }

   // Result is a sorted set of entries, so its order and the collapse of equal entries follow
   // UniverseEntry's own comparison.
   public Collection<UniverseEntry> getEntries(final FunctionalGroupClassCode functionalGroupClassCode, final FunctionalGroupCode functionalGroupCode) {
      final Set<UniverseEntry> result = CollectionUtil.newTreeSet("result", UniverseEntry.class);
      for (final UniverseEntry entry : entries) {
         if (entry.getFunctionalGroupClassCode().equals(functionalGroupClassCode) && entry.getFunctionalGroupCode().equals(functionalGroupCode)) {
            result.add(entry);
         }
      }
      return result;
   }

   public Collection<UniverseEntry> getEntries(final TestCaseId testCaseId) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.getTestCaseId().equals(testCaseId)) {
            result.add(entry);
         }
      }
      return result;
   }

   public Collection<UniverseEntry> getEntries(final UniverseFunctionalGroup functionalGroup, final FunctionalGroupCode functionalGroupCode) {
      return getEntries(functionalGroup.getFunctionalGroupClassCode(), functionalGroupCode);
   }

   // Sorted by device class and then device id, so the first element is the lowest device.
   // getUrl() relies on that order through the enabled-or-filtered variant.
   public Collection<UniverseEntry> getEntriesEnabled(final TestCaseId testCaseId) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled() && entry.getTestCaseId().equals(testCaseId)) {
            result.add(entry);
         }
      }
      Collections.sort(result, (u1, u2) -> {
               int x = u1.getDeviceUnderTest().getDeviceClass().compareTo(u2.getDeviceUnderTest().getDeviceClass());
               if (x != 0) {
                  return x;
               }
               return u1.getDeviceUnderTest().getDeviceId().compareTo(u2.getDeviceUnderTest().getDeviceId());
            }
      );
      return result;
   }

   // Includes entries that are enabled or filtered, sorted the same way as getEntriesEnabled.
   public Collection<UniverseEntry> getEntriesEnabledOrFiltered(final TestCaseId testCaseId) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if ((entry.isEnabled() || entry.isFiltered()) && entry.getTestCaseId().equals(testCaseId)) {
            result.add(entry);
         }
      }
      Collections.sort(result, (u1, u2) -> {
               int x = u1.getDeviceUnderTest().getDeviceClass().compareTo(u2.getDeviceUnderTest().getDeviceClass());
               if (x != 0) {
                  return x;
               }
               return u1.getDeviceUnderTest().getDeviceId().compareTo(u2.getDeviceUnderTest().getDeviceId());
            }
      );
      return result;
   }

   // Filtered entries for one test case, in device class and device id order.
   public Collection<UniverseEntry> getEntriesFiltered(final TestCaseId testCaseId) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.isFiltered() && entry.getTestCaseId().equals(testCaseId)) {
            result.add(entry);
         }
      }
      Collections.sort(result, (u1, u2) -> {
               int x = u1.getDeviceUnderTest().getDeviceClass().compareTo(u2.getDeviceUnderTest().getDeviceClass());
               if (x != 0) {
                  return x;
               }
               return u1.getDeviceUnderTest().getDeviceId().compareTo(u2.getDeviceUnderTest().getDeviceId());
            }
      );
      return result;
   }

   // Keyed by test case, device class and device id; the filtered flag is ignored by compareTo.
   // Entries with the same key collapse to the last one added, and values come back in key order.
   public Collection<UniverseEntry> getEntriesSorted() {
      final Map<UniverseEntryKey, UniverseEntry> result = CollectionUtil.newTreeMap("result", UniverseEntryKey.class);
      for (final UniverseEntry entry : entries) {
         result.put(new UniverseEntryKey(entry), entry);
      }
      return result.values();
   }

   public int getFilteredTestCasesCount() {
      int result = 0;
      for (final UniverseEntry entry : entries) {
         if (entry.isFiltered()) {
            result++;
         }
      }
      return result;
   }

   // Distinct functional group codes under one class code, gathered from all entries whatever
   // their state.
   public Collection<FunctionalGroupCode> getFunctionalGroupCodes(final FunctionalGroupClassCode functionalGroupClassCode) {
      final Set<FunctionalGroupCode> result = CollectionUtil.newTreeSet("result", FunctionalGroupCode.class);
      for (final UniverseEntry entry : getEntries(functionalGroupClassCode)) {
         result.add(entry.getFunctionalGroupCode());
      }
      return result;
   }

   public Collection<FunctionalGroupCode> getFunctionalGroupCodes(final UniverseFunctionalGroup functionalGroup) {
      return getFunctionalGroupCodes(functionalGroup.getFunctionalGroupClassCode());
   }

   // Like the variant above, but only enabled entries contribute codes.
   public Collection<FunctionalGroupCode> getFunctionalGroupCodesEnabled(final UniverseFunctionalGroup functionalGroup) {
      final Set<FunctionalGroupCode> result = CollectionUtil.newTreeSet("result", FunctionalGroupCode.class);
      for (final UniverseEntry entry : getEntries(functionalGroup.getFunctionalGroupClassCode())) {
         if (entry.isEnabled()) {
            result.add(entry.getFunctionalGroupCode());
         }
      }
      return result;
   }

   // Codes from entries that are enabled or filtered; entries that are neither are skipped.
   public Collection<FunctionalGroupCode> getFunctionalGroupCodesEnabledOrFiltered(final UniverseFunctionalGroup functionalGroup) {
      final Set<FunctionalGroupCode> result = CollectionUtil.newTreeSet("result", FunctionalGroupCode.class);
      for (final UniverseEntry entry : getEntries(functionalGroup.getFunctionalGroupClassCode())) {
         if (entry.isEnabled() || entry.isFiltered()) {
            result.add(entry.getFunctionalGroupCode());
         }
      }
      return result;
   }

   // One group per entry; the sorted set collapses entries that map to equal groups.
   public Collection<UniverseFunctionalGroup> getFunctionalGroups() {
      final Set<UniverseFunctionalGroup> result = CollectionUtil.newTreeSet("result", UniverseFunctionalGroup.class);
      for (final UniverseEntry entry : entries) {
         result.add(new UniverseFunctionalGroup(entry));
      }
      return result;
   }

   // Groups that have at least one enabled entry.
   public Collection<UniverseFunctionalGroup> getFunctionalGroupsEnabled() {
      final Set<UniverseFunctionalGroup> result = CollectionUtil.newTreeSet("result", UniverseFunctionalGroup.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            final UniverseFunctionalGroup group = new UniverseFunctionalGroup(entry);
            result.add(group);
         }
      }
      return result;
   }

   // Groups that have at least one enabled or filtered entry.
   public Collection<UniverseFunctionalGroup> getFunctionalGroupsEnabledOrFiltered() {
      final Set<UniverseFunctionalGroup> result = CollectionUtil.newTreeSet("result", UniverseFunctionalGroup.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled() || entry.isFiltered()) {
            final UniverseFunctionalGroup group = new UniverseFunctionalGroup(entry);
            result.add(group);
         }
      }
      return result;
   }

   public CvtHostMap getHostMap() {
      return hostMap;
   }

   public G2SSchemaVersion getSchemaVersion() {
      return schemaVersion;
   }

   // Two test cases on the same device count once. For enabled entries on device 1, device 1 and
   // device 2, the result is 2. The entries are wrapped in DeviceIdentifierImpl so that the set
   // compares them by that type's equality.
   public int getSelectedDevicesCount() {
      // Collect all the Device Under Tests
      // Set will ensure we have unique entries
      final Set<G2sDeviceIdentifier> selectedDevices = CollectionUtil.newSet("selectedDevices", G2sDeviceIdentifier.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            selectedDevices.add(new DeviceIdentifierImpl(entry.getDeviceUnderTest()));
         }
      }
      return selectedDevices.size();
   }

   public int getSize() {
      return entries.size();
   }

   // Distinct test case ids in one functional group, whatever the enabled state.
   public Collection<TestCaseId> getTestCaseIds(final FunctionalGroupClassCode functionalGroupClassCode, final FunctionalGroupCode functionalGroupCode) {
      final Set<TestCaseId> result = CollectionUtil.newTreeSet("result", TestCaseId.class);
      for (final UniverseEntry entry : entries) {
         if (entry.getFunctionalGroupClassCode().equals(functionalGroupClassCode) && entry.getFunctionalGroupCode().equals(functionalGroupCode)) {
            result.add(entry.getTestCaseId());
         }
      }
      return result;
   }

   public Collection<TestCaseId> getTestCaseIds(final UniverseFunctionalGroup functionalGroup, final FunctionalGroupCode functionalGroupCode) {
      return getTestCaseIds(functionalGroup.getFunctionalGroupClassCode(), functionalGroupCode);
   }

   // Distinct ids compared by test case id only. When the same test case appears on several
   // devices, the continuous flag comes from the first entry added.
   public Collection<TestCaseIdInfo> getTestCaseIdsEnabled(final FunctionalGroupClassCode functionalGroupClassCode, final FunctionalGroupCode functionalGroupCode) {
      final Set<TestCaseIdInfo> result = CollectionUtil.newTreeSet("result", TestCaseIdInfo.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            if (entry.getFunctionalGroupClassCode().equals(functionalGroupClassCode) && entry.getFunctionalGroupCode().equals(functionalGroupCode)) {
               result.add(new TestCaseIdInfo(entry));
            }
         }
      }
      return result;
   }

   public Collection<TestCaseIdInfo> getTestCaseIdsEnabled(final UniverseFunctionalGroup functionalGroup, final FunctionalGroupCode functionalGroupCode) {
      return getTestCaseIdsEnabled(functionalGroup.getFunctionalGroupClassCode(), functionalGroupCode);
   }

   // Same as getTestCaseIdsEnabled, but filtered entries also count.
   public Collection<TestCaseIdInfo> getTestCaseIdsEnabledOrFiltered(final FunctionalGroupClassCode functionalGroupClassCode, final FunctionalGroupCode functionalGroupCode) {
      final Set<TestCaseIdInfo> result = CollectionUtil.newTreeSet("result", TestCaseIdInfo.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled() || entry.isFiltered()) {
            if (entry.getFunctionalGroupClassCode().equals(functionalGroupClassCode) && entry.getFunctionalGroupCode().equals(functionalGroupCode)) {
               result.add(new TestCaseIdInfo(entry));
            }
         }
      }
      return result;
   }

   public Collection<TestCaseIdInfo> getTestCaseIdsEnabledOrFiltered(final UniverseFunctionalGroup functionalGroup, final FunctionalGroupCode functionalGroupCode) {
      return getTestCaseIdsEnabledOrFiltered(functionalGroup.getFunctionalGroupClassCode(), functionalGroupCode);
   }

   // Takes the URL of the lowest-sorted enabled or filtered entry for the test case. It returns
   // the fixed vendor address when no such entry exists.
   public String getUrl(final TestCaseId testCaseId) {
      final Collection<UniverseEntry> e = getEntriesEnabledOrFiltered(testCaseId);
      if (e.isEmpty()) {
         return "http://www.vendor.example/";
      }
      return CollectionUtil.getFirst(e).getUrl();
   }

   public Calendar getWrittenOn() {
      return writtenOn;
   }

   public boolean isEmpty() {
      return entries.isEmpty();
   }

   public boolean isTrialMode() {
      return trialMode;
   }

   // Accessors below expose runtime-only state; they return null for universes built by paths that
   // do not set these fields.
   protected TcdServiceApi getApi() {
      return api;
   }

   protected CvtTestMode getCvtTestMode() {
      return cvtTestMode;
   }

   protected DeviceManager getDeviceManager() {
      return deviceManager;
   }

   protected EgmSurvey getEgmSurvey() {
      return egmSurvey;
   }

   protected Endpoint getEndPoint() {
      return endPoint;
   }

   protected RequiredHostsType getRequiredHosts() {
      return requiredHosts;
   }

   protected ServiceSurvey getServiceSurvey() {
      return serviceSurvey;
   }

   protected boolean isIncludeDisabled() {
      return includeDisabled;
   }

   // Every builder-facing add passes here. The device map must be non-empty and the device under
   // test must not be device 0, or validation fails. Filtered entries are discarded silently when
   // includeFilteredEntries is false.
   void add(final UniverseEntry entry) {
      ValidateUtils.notEmpty(entry.getDeviceMap(), "The Device Map cannot be empty");
      ValidateUtils.isFalse(entry.getDeviceUnderTest().isZero(), "The Device Under Test cannot be device 0");
      if (entry.isFiltered() && !includeFilteredEntries) {
         return;
      }
      entries.add(entry);
   }

   CvtTestSelectionCriteria getCriteria() {
      return criteria;
   }

   // Makes every entry of a test case share one enabled state. The state is taken from the first
   // non-filtered entry in list order. For T with A enabled, B disabled and C filtered, both B and
   // C become enabled; C keeps its filtered flag.
   public void propagate() {
      final Map<TestCaseId, Boolean> testCaseIds = CollectionUtil.newMap("testCaseIds", TestCaseId.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isFiltered()) {
            continue;
         }
         Boolean value = testCaseIds.get(entry.getTestCaseId());
         if (value != null) {
            continue;
         }
         value = entry.isEnabled();
         testCaseIds.put(entry.getTestCaseId(), value);
      }
      // A test case with no non-filtered entry has no map value. All of its entries must then be
      // filtered, and each is unfiltered instead of being enabled.
      for (final UniverseEntry entry : entries) {
         final Boolean value = testCaseIds.get(entry.getTestCaseId());
         if (value == null) {
            ValidateUtils.isTrue(entry.isFiltered(), "If this fires, we have lost the plot in Universe#propagate.  Please tell Alex.");
            entry.unfilter();
         } else {
            entry.setEnabled(value);
         }
      }
   }

   public void setHostMap(final CvtHostMap hostMap) {
      this.hostMap = hostMap;
   }

   /**
    * Shrinks the Universe to its first {@code count} entries; only allowed
    * when running inside Eclipse.
    *
    * @param count number of entries to keep
    */
   public void squeeze(final int count) {
      // A count above the number of entries throws from List.get, and a count of 0 empties the
      // universe.
      ValidateUtils.isTrue(EclipseUtil.isInsideOfEclipse());
      final List<UniverseEntry> savedEntries = new ArrayList<>();
      for (int i = 0; i < count; i++) {
         savedEntries.add(entries.get(i));
      }
      entries.clear();
      entries.addAll(savedEntries);
   }

   // Keeps entries whose id matches any argument, in their original order. With no arguments,
   // every entry is removed.
   public void squeeze(final TestCaseId... testCaseIds) {
      ValidateUtils.isTrue(EclipseUtil.isInsideOfEclipse());
      final List<UniverseEntry> savedEntries = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         for (final TestCaseId testCaseId : testCaseIds) {
            if (entry.getTestCaseId().equals(testCaseId)) {
               savedEntries.add(entry);
               break;
            }
         }
      }
      entries.clear();
      entries.addAll(savedEntries);
   }

   @Override
   public String toDisplayable() {
      // Reads as enabled count of total, then the filtered count. For 12 entries with 8 enabled
      // and 2 filtered: "Selected TCDs: 8 of 12, 2 filtered".
      return TextUtil.format("Selected TCDs: %d of %d, %d filtered, Schema: %s", getEnabledTestCasesCount(), entries.size(), Integer.valueOf(getFilteredTestCasesCount()), schemaVersion);
   }

   @Override
   public String toString() {
      // The null check covers a universe whose criteria element was absent from XML, so toString()
      // can still be logged safely.
      if (criteria == null) {
         return "Universe( universeType=" + universeType + ", endPoint=" + endPoint + ", scope=<null>, protocolType=<null>, entries=" + entries.size() + ", selectedTestCases=" + getEnabledTestCasesCount() + " )";
      }
      return "Universe( universeType=" + universeType + ", endPoint=" + endPoint + ", scope=" + getCriteria().getScopeType() + ", protocolType=" + getCriteria().getProtocolType() + ", entries=" + entries.size() + ", selectedTestCases=" + getEnabledTestCasesCount() + " )";
   }

   // Stamps writtenOn with the current time before marshalling, so each call changes this object
   // and the written-on attribute.
   public XmlContent toXml() {
      writtenOn = DateUtil.newInstance();
      return new XmlMarshaller().marshall(this);
   }

   // Validation is on for every universe loaded through getInstance.
   private Universe(final Element root) {
      this(root, true);
   }

   @ClassUtil.NewInstanceConstructor
   private Universe(final Element root, final boolean validate) {
      // Every field without an XML attribute or element is given a default before unmarshalling;
      // the unmarshaller then overwrites the annotated ones from the document.
      super(Universe.class, ELEMENT_NAME);
      entries = new ArrayList<>();
      api = null;
      deviceManager = null;
      egmSurvey = null;
      serviceSurvey = null;
      schemaVersionTag = null;
      writtenOn = DateUtil.newInstance();
      hostMap = new CvtHostMap();
      includeFilteredEntries = true;
      cvtTestMode = CvtTestMode.ALL;
      new XmlUnmarshaller(validate).unmarshall(this, root);
      // Runs after unmarshalling because schemaVersionTag holds the document's value only once the
      // unmarshaller has filled it.
      schemaVersion = G2SSchemaVersion.getInstance(schemaVersionTag);
      // Assigned after unmarshalling, so a parsed universe is STANDARD whatever the XML says.
      universeType = UniverseType.STANDARD;
   }

   private Universe(final G2SSchemaVersion schemaVersion, final EgmId egmId, final DeviceManager deviceManager, final Endpoint endPoint, final CvtTestMode cvtTestMode, final CvtTestSelectionCriteria criteria, final RequiredHostsType requiredHosts, final ServiceSurvey serviceSurvey, final EgmSurvey egmSurvey, final TcdServiceApi api, final boolean includeDisabled, final boolean includeFilteredEntries, final CvtHostMap hostMap, final boolean trialMode) {
      super(Universe.class, ELEMENT_NAME);
      ValidateUtils.notNull(schemaVersion);
      ValidateUtils.notNull(egmId);
      ValidateUtils.notNull(deviceManager);
      ValidateUtils.notNull(endPoint);
      ValidateUtils.notNull(cvtTestMode);
      ValidateUtils.notNull(criteria);
      ValidateUtils.notEmpty(requiredHosts);
      ValidateUtils.notEmpty(serviceSurvey, "serviceSurvey cannot be empty");
      ValidateUtils.notNull(egmSurvey);
      ValidateUtils.notNull(api, "The api cannot be null");
      ValidateUtils.notNull(hostMap);
      // The tag is derived from the argument, and schemaVersion is later re-resolved from that
      // tag, so the stored instance comes from G2SSchemaVersion.getInstance.
      schemaVersionTag = schemaVersion.getSchemaVersion().getSchemaVersion();
      this.egmId = egmId;
      this.deviceManager = deviceManager;
      this.endPoint = endPoint;
      this.cvtTestMode = cvtTestMode;
      this.criteria = criteria;
      this.requiredHosts = requiredHosts;
      this.serviceSurvey = serviceSurvey;
      this.egmSurvey = egmSurvey;
      this.api = api;
      this.includeDisabled = includeDisabled;
      this.includeFilteredEntries = includeFilteredEntries;
      this.hostMap = hostMap;
      universeType = UniverseType.STANDARD;
      this.trialMode = trialMode;
      entries = new ArrayList<>();
      this.schemaVersion = G2SSchemaVersion.getInstance(schemaVersionTag);
      writtenOn = DateUtil.newInstance();
   }

   // Leaves requiredHosts null and trialMode false; includeDisabled stays false as well.
   private Universe(final G2SSchemaVersion schemaVersion, final EgmId egmId, final Endpoint endPoint) {
      super(Universe.class, ELEMENT_NAME);
      ValidateUtils.notNull(schemaVersion);
      schemaVersionTag = schemaVersion.getSchemaVersion().getSchemaVersion();
      this.egmId = ValidateUtils.notNull(egmId);
      this.endPoint = ValidateUtils.notNull(endPoint);
      entries = new ArrayList<>();
      api = null;
      cvtTestMode = CvtTestMode.ALL;
      criteria = CvtTestSelectionCriteria.newInstance();
      deviceManager = null;
      egmSurvey = null;
      hostMap = new CvtHostMap();
      includeFilteredEntries = true;
      this.schemaVersion = G2SSchemaVersion.getInstance(schemaVersionTag);
      serviceSurvey = null;
      universeType = UniverseType.STANDARD;
      writtenOn = DateUtil.newInstance();
   }

   // Shared by the MAX and STANDALONE factories. The type decides the fixed EGM id, and the
   // criteria scope is set to SUFFICIENT.
   private Universe(final G2SSchemaVersion schemaVersion, final TcdServiceApi api, final UniverseType universeType, final boolean trialMode) {
      super(Universe.class, ELEMENT_NAME);
      ValidateUtils.notNull(schemaVersion, "The schemaVersion cannot be null");
      ValidateUtils.notNull(api, "The api argument cannot be null");
      schemaVersionTag = schemaVersion.getSchemaVersion().getSchemaVersion();
      egmId = universeType == UniverseType.STANDALONE ? EgmId.getInstance("RBG_standaloneUniverse") : EgmId.getInstance("RBG_maxUniverse");
      deviceManager = null;
      endPoint = Endpoint.EGM;
      cvtTestMode = CvtTestMode.INTERACTIVE;
      criteria = CvtTestSelectionCriteria.newInstance();
      requiredHosts = null;
      serviceSurvey = null;
      egmSurvey = null;
      this.api = api;
      hostMap = new CvtHostMap();
      includeFilteredEntries = true;
      this.universeType = universeType;
      this.trialMode = trialMode;
      entries = new ArrayList<>();
      this.schemaVersion = G2SSchemaVersion.getInstance(schemaVersionTag);
      writtenOn = DateUtil.newInstance();
      criteria.setScopeType(ScopeType.SUFFICIENT);
   }

   // includeFilteredEntries is forced to true, so add() keeps filtered copies, while its
   // device-map and device-zero checks still apply to each copied entry.
   private Universe(final Universe universe) {
      super(Universe.class, ELEMENT_NAME);
      entries = new ArrayList<>();
      api = universe.api;
      deviceManager = universe.deviceManager;
      egmId = universe.egmId;
      egmSurvey = universe.egmSurvey;
      endPoint = universe.endPoint;
      cvtTestMode = universe.cvtTestMode;
      criteria = universe.criteria;
      serviceSurvey = universe.serviceSurvey;
      schemaVersion = universe.schemaVersion;
      schemaVersionTag = universe.schemaVersionTag;
      hostMap = universe.hostMap;
      includeFilteredEntries = true;
      universeType = universe.universeType;
      for (final UniverseEntry entry : universe.entries) {
         add(new UniverseEntry(entry));
      }
   }

   // An empty or all-devices filter leaves the universe unchanged. Otherwise each enabled
   // GAME_PLAY entry is disabled, then re-enabled only if its device id equals a survey device
   // that matches the filter. For matches {2, 4}, entries on 2, 3 and 4 become enabled, disabled
   // and enabled. Disabled entries and other device classes are not touched.
   private void apply(final EgmSurvey theEgmSurvey, final GamePlayDeviceFilter deviceFilter) {
      if (deviceFilter.isEmpty() || deviceFilter.isAll()) {
         return;
      }
      final Collection<AbstractSurveyDevice> matchingDevices = theEgmSurvey.getDevices(deviceFilter);
      for (final UniverseEntry entry : entries) {
         if (!entry.isEnabled()) {
            continue;
         }
         if (!entry.getDeviceUnderTest().getDeviceClass().equals(DeviceClass.GAME_PLAY)) {
            continue;
         }
         entry.setEnabled(false);
         for (final AbstractSurveyDevice matchingDevice : matchingDevices) {
            if (entry.getDeviceUnderTest().getDeviceId().equals(matchingDevice.toDeviceId())) {
               entry.setEnabled(true);
               break;
            }
         }
      }
   }

   // Entries of one functional group class, in list order, whatever their state. The functional
   // group code lookups build on it.
   private Collection<UniverseEntry> getEntries(final FunctionalGroupClassCode functionalGroupClassCode) {
      final List<UniverseEntry> result = new ArrayList<>();
      for (final UniverseEntry entry : entries) {
         if (entry.getFunctionalGroupClassCode().equals(functionalGroupClassCode)) {
            result.add(entry);
         }
      }
      return result;
   }

   // Distinct ids of enabled entries in sorted order; applyDeviceSelection uses it for its loop.
   private Collection<TestCaseId> getTestCaseIdsEnabled() {
      final Set<TestCaseId> result = CollectionUtil.newTreeSet("result", TestCaseId.class);
      for (final UniverseEntry entry : entries) {
         if (entry.isEnabled()) {
            result.add(entry.getTestCaseId());
         }
      }
      return result;
   }

   public static enum UniverseType {
      MAX,
      STANDALONE,
      STANDARD;
   }

   // Summary of one test case for grouped listings. Ordering, equality and hash all use the test
   // case id alone, so in a set the continuous flag of the first instance added wins.
   public static final class TestCaseIdInfo implements Comparable<TestCaseIdInfo> {
      private final boolean continuousTest;
      private final TestCaseId testCaseId;

      TestCaseIdInfo(final UniverseEntry entry) {
         testCaseId = entry.getTestCaseId();
         continuousTest = entry.isContinuous();
      }

      @Override
      public int compareTo(final TestCaseIdInfo obj) {
         return testCaseId.compareTo(obj.testCaseId);
      }

      @Override
      public boolean equals(final Object obj) {
         if (obj == null) {
            return false;
         }
         if (obj == this) {
            return true;
         }
         if (obj instanceof TestCaseIdInfo) {
            final TestCaseIdInfo info = (TestCaseIdInfo) obj;
            return testCaseId.equals(info.testCaseId);
         }
         return false;
      }

      public TestCaseId getTestCaseId() {
         return testCaseId;
      }

      @Override
      public int hashCode() {
         final int retval = 17;
         return 37 * retval + testCaseId.hashCode();
      }

      public boolean isContinuousTest() {
         return continuousTest;
      }
   }

   // Checked wrapper for XML parse failures raised by the getInstance factories.
   public static final class UniverseException extends UberException {

      private static final long serialVersionUID = 1L;

      UniverseException(final Exception e) {
         super(e);
      }
   }

   // Identifies an entry by test case, device class and device id. compareTo and hashCode ignore
   // the filtered flag, so a filtered and an unfiltered entry for the same device collide in maps.
   private static class UniverseEntryKey implements Comparable<UniverseEntryKey> {

      private final DeviceClass deviceClass;
      private final DeviceId deviceId;
      private final boolean filtered;
      private final TestCaseId testCaseId;

      UniverseEntryKey(final UniverseEntry entry) {
         testCaseId = entry.getTestCaseId();
         deviceClass = entry.getDeviceUnderTest().getDeviceClass();
         deviceId = entry.getDeviceUnderTest().getDeviceId();
         filtered = entry.isFiltered();
      }

      @Override
      public int compareTo(final UniverseEntryKey entry) {
         int x = testCaseId.compareTo(entry.testCaseId);
         if (x != 0) {
            return x;
         }
         x = deviceClass.compareTo(entry.deviceClass);
         if (x != 0) {
            return x;
         }
         return deviceId.compareTo(entry.deviceId);
      }

      @Override
      public boolean equals(final Object obj) {
         if (obj == null) {
            return false;
         }
         if (obj == this) {
            return true;
         }
         if (obj instanceof UniverseEntryKey) {
            final UniverseEntryKey key = (UniverseEntryKey) obj;
            if (testCaseId.equals(key.testCaseId) && deviceClass.equals(key.deviceClass)) {
               // Comparing against an all-devices id while this key is not filtered is logged as
               // an error, but equality is still decided by device id, so the result does not
               // change.
               if ((deviceId.isAll() || key.deviceId.isAll()) && !filtered) {
                  LoggerFacade.errorf("Please tell Alex that Universe.UniverseEntryKey#equals got a G2S_all instance.");
                  LoggerFacade.errorf("* this: %s", this);
                  LoggerFacade.errorf("* obj : %s", obj);
                  LoggerFacade.errorf(new UberLocationException(), "Where are we?");
               }
               return deviceId.equals(key.deviceId);
            }
         }
         return false;
      }

      @Override
      public int hashCode() {
         int retval = 17;
         retval = 37 * retval + testCaseId.hashCode();
         retval = 37 * retval + deviceClass.hashCode();
         return 37 * retval + deviceId.hashCode();
      }

      @Override
      public String toString() {
         return "UniverseEntryKey( testCaseId=" + testCaseId + ", deviceClass=" + deviceClass + ", deviceId=" + deviceId + " )";
      }
   }
}
