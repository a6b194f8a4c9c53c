/*
 * Keeps an in-memory list of test case definitions and answers queries for summaries, filters,
 * option data and device classes from it. init chooses the encyclopedia root and then starts a
 * background loader thread. That thread reads each encyclopedia entry from its file, then each
 * definition the authority service reports, wraps each one, and sets the loaded flag at the end.
 * Summary and option queries block on that flag for up to about a minute before reading the list.
 * Enable changes from an imported filter or a universe update are saved to the definition's file
 * first and then copied into the matching wrapper by update; the inner API class forwards every
 * call to the service.
 */
package com.caldanix.cvt.engine.services.tcd;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.MasterTestCaseFilter;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TcdEncyclopedia;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.Metadata;
import com.caldanix.cvt.core.types.tcd.Protocol;
import com.caldanix.cvt.core.types.tcd.Requirements;
import com.caldanix.cvt.core.types.tcd.TcdProcessStateType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.authority.AuthorityService;
import com.caldanix.cvt.engine.services.authority.AuthorityServiceApi;
import com.caldanix.cvt.engine.services.authority.AuthorityServiceConfig;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import uber.prime.logger.ModernLogger;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.StringType;
import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ContinuousIntegrationUtils;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.jaxb.JAXBUtil;

/**
 * Declares the authority service as a dependency, because both the loader's second pass and
 * getDefinition for V2 ids look up its API.
 */
@PlatformServiceDependency(dependentServices = AuthorityServiceConfig.class)
public final class TcdService
    extends CvtEgmPlatformService<TcdServiceConfig, TcdServiceApi> {

    // FIELDS

    private final TcdServiceApiImpl api;

    /**
     * Set once in init, and null before it runs, so getDefinition, getSupportedDeviceClasses and
     * the loader all rely on init having been called first.
     */
    private TcdEncyclopedia encyclopedia;

    /**
     * Turned true only by the loader after both load passes finish; waitForLoadingToBeDone polls
     * it. If the loader throws or is stopped early, it stays false and every wait runs its full
     * timeout.
     */
    private final AtomicBoolean loaded;

    /**
     * Kept so shutdown can tell the loader thread to stop between entries.
     */
    private TcdLoader loader;

    /**
     * Built lazily on the first getOptionConfigDatabase call and then reused, so later update or
     * removeTcd calls do not change its contents.
     */
    private OptionConfigDatabase optionConfigDatabase;

    /**
     * One wrapper per loaded definition, in load order: encyclopedia files first, then authority
     * definitions. Ids are not checked for duplicates, so update and removeTcd act only on the
     * first wrapper with a given id.
     */
    private final List<TcdWrapper> tcds = new ArrayList<>();

    // CONSTRUCTORS

    @ClassUtil.NewInstanceConstructor
    public TcdService(final TcdServiceConfig config) {

        super(config);

        // Starts false so that queries made before the loader finishes wait for it instead of
        // reading a partial list.
        loaded = new AtomicBoolean(false);

        // Built as an inner-class instance so each API call can reach this service's list and
        // config.
        api = new TcdServiceApiImpl();

        infof("* Mode              : %s", getConfig().getMode());
        infof("* Test Case Root Dir: %s", getConfig().getTestCaseRootDir());
    }

    // TcdServiceApi

    private class TcdServiceApiImpl
        extends TcdServiceApiSkeleton
        implements TcdServiceApi {

        /**
         * Drops the list of error messages the service method builds; callers who need them use
         * importMasterTestCaseFilter, which wraps them in an UpdateResult.
         */
        @Override
        public void applyMasterTestCaseFilter(final MasterTestCaseFilter filter) {

            TcdService.this.applyMasterTestCaseFilter(filter);
        }

        @Override
        public boolean exportMasterTestCaseFilter(final String fileName) {

            return TcdService.this.exportMasterTestCaseFilter(fileName);
        }

        /**
         * The service method catches load failures and returns null instead of throwing, so
         * callers see null for an unknown id or an unreadable file.
         */
        @Override
        public TestCaseDefinition getDefinition(final TestCaseId testCaseId) {

            return TcdService.this.getDefinition(testCaseId);
        }

        @Override
        public MasterTestCaseFilter getMasterTestCaseFilter() {

            return TcdService.this.getMasterTestCaseFilter();
        }

        @Override
        public OptionConfigDatabase getOptionConfigDatabase() {

            return TcdService.this.getOptionConfigDatabase();
        }

        /**
         * Forwards to the filter that checks only end point, enabled, deleted and process state,
         * with no scope or protocol test.
         */
        @Override
        public Collection<TestCaseDefinitionSummary> getSummaries(final Endpoint endPoint,
                                                                  final boolean includeDisabled) {

            return TcdService.this.getSummaries(endPoint, includeDisabled);
        }

        @Override
        public Collection<TestCaseDefinitionSummary> getSummaries(final Endpoint endPoint,
                                                                  final ScopeType scope,
                                                                  final G2sProtocolVersion protocolVersion,
                                                                  final ProtocolType protocolType,
                                                                  final boolean includeDisabled) {

            return TcdService.this.getSummaries(endPoint,
                                                scope,
                                                protocolVersion,
                                                protocolType,
                                                includeDisabled);
        }

        @Override
        public Set<DeviceClass> getSupportedDeviceClasses() {

            return TcdService.this.getSupportedDeviceClasses();
        }

        @Override
        public CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String fileName) {

            return TcdService.this.importMasterTestCaseFilter(fileName);
        }

        @Override
        public void removeTcd(final TestCaseId id) {

            TcdService.this.removeTcd(id);
        }

        @Override
        public String toString() {

            return "TcdServiceApiImpl()";
        }

        @Override
        public boolean updateMaxUniverse(final Universe universe) {

            return TcdService.this.updateMaxUniverse(universe);
        }
    }

    // TcdWrapper

    private static class TcdWrapper {

        // FIELDS

        private final Endpoint endPoint;

        /**
         * Holds parts taken from a definition at load time, so summary queries read this list and
         * not the files.
         */
        private final Metadata metadata;

        private final Protocol protocol;

        private final Requirements requirements;

        private final TestCaseDefinitionSummary summary;

        // CONSTRUCTORS

        TcdWrapper(final TestCaseDefinition tcd) {

            protocol = tcd.getProtocol();
            endPoint = tcd.getEndPoint();

            metadata = tcd.getMetadata();
            // Requirements feed both the scope test in getSummaries and the option database.
            requirements = tcd.getRequirements();
            // The summary is produced once here, so a later enable change reaches it only through
            // update setting it explicitly.
            summary = tcd.toSummary();
        }

        // ACCESSORS

        Endpoint getEndPoint() {

            return endPoint;
        }

        Metadata getMetadata() {

            return metadata;
        }

        Protocol getProtocol() {

            return protocol;
        }

        Requirements getRequirements() {

            return requirements;
        }

        TestCaseDefinitionSummary getSummary() {

            return summary;
        }

        // Object

        @Override
        public String toString() {

            return "TcdWrapper( "
                   + "testCaseId=" + summary.getId().toDisplayable() + ", "
                   + "enabled=" + metadata.isEnabled() + ", "
                   + "scope=" + requirements.getScope() + ", "
                   + "processState=" + getMetadata().getProcessState()
                   + " )";
        }
    }

    /**
     * Passed as the value type to the CollectionUtil.newMap call in both getSummaries methods.
     */
    private static class Key extends StringType {

        private static final long serialVersionUID = 1L;
    }

    // TcdLoader

    private class TcdLoader extends LongRunningThreadSkeleton {

        TcdLoader(final ModernLogger logger) {

            super("tcd-loader", logger);
        }

        /**
         * Catches every Throwable so the thread always clears its running flag; after such a
         * failure the loaded flag is left false.
         */
        @Override
        public void execute() {

            try {

                doIt();
            }
            catch (final Throwable t) {

                errorf(t, "We caught an exception while loading the TCDs");
            }

            setRunning(false);
        }

        private void doIt() {

            // Checks isRunning before each entry, so shutdown stops the loop between files.
            // Returning early skips the authority pass and the loaded flag.
            for (final TcdEncyclopedia.Entry entry : TcdService.this.getEncyclopedia().getEntries()) {

                if (!isRunning()) {

                    return;
                }

                debugf("Load: %s", entry);

                try {

                    // A parse failure is logged for this entry only, and the loop moves on to the
                    // next file.
                    final TestCaseDefinition tcd = TestCaseDefinition.getInstance(entry.getTcdFile());
                    TcdService.this.add(tcd);

                    // Unit test data is removed only when running inside Eclipse and not under
                    // continuous integration.
                    if (EclipseUtil.isInsideOfEclipse() && !ContinuousIntegrationUtils.isInsideContinuousIntegration()) {
                        tcd.deleteUnitTestData();
                    }
                }
                catch (final TestCaseDefinitionException e) {

                    errorf(e, "Unable to load TCD %s", entry);
                }
            }

            {
                // When the authority API is not present this whole pass is skipped and loading
                // still completes.
                final UberOptional<AuthorityServiceApi> authorityApi = PlatformServicesManagerFactoryImpl.getServiceApi(AuthorityServiceApi.class,
                                                                                                                        true);
                if (authorityApi.isPresent()) {

                    for (final TestCaseDefinitionSummary summary : authorityApi.get().getSummaries()) {

                        debugf("Load: %s", summary);

                        try {

                            // Each definition is fetched by its summary id; a failure for one id
                            // is logged and the rest still load.
                            final TestCaseDefinition tcd = authorityApi.get().getTestCaseDefinition(summary.getId());

                            TcdService.this.add(tcd);

                            if (EclipseUtil.isInsideOfEclipse() && !ContinuousIntegrationUtils.isInsideContinuousIntegration()) {
                                tcd.deleteUnitTestData();
                            }

                        }
                        catch (final AuthorityService.AuthorityServiceException e) {

                            errorf(e, "Unable to load TCD %s", summary.getId());
                        }
                    }
                }

            }

            // Set only after both passes, so waiters see the file-based and authority definitions
            // together.
            TcdService.this.getLoaded().set(true);
        }
    }

    // PlatformService

    @Override
    public TcdServiceApi getApi() {

        return api;
    }

    @Override
    public void init() {

        super.init();

        // A configured root directory wins. Otherwise, inside Eclipse the root is the environment
        // root plus a test-cases folder, and elsewhere the default encyclopedia is used.
        if (getConfig().getTestCaseRootDir() != null) {

            encyclopedia = TcdEncyclopedia.getInstance(new File(getConfig().getTestCaseRootDir()));
        }
        else {

            if (EclipseUtil.isInsideOfEclipse()) {

                encyclopedia = TcdEncyclopedia.getInstance(new File(UberEnvironment.getRootDirectory() + File.separator + "test-cases"));
            }
            else {

                encyclopedia = TcdEncyclopedia.getInstance();
            }
        }

        // Started last so the encyclopedia is already set when the loader thread begins reading
        // its entries.
        loader = new TcdLoader(this);
        final Thread thread = ThreadManagerUtil.newInstance(loader, "encyclopedia-loader");
        thread.start();
    }

    @Override
    public void shutdown() {

        // loader is null when init never ran, so shutdown skips stopping it.
        if (loader != null) {
            loader.shutdown();
        }

        super.shutdown();
    }

    @Override
    public String toString() {

        return "TcdService( encyclopedia=" + encyclopedia + ", loaded=" + loaded + " )";
    }

    // Package Private Methods

    void add(final TestCaseDefinition tcd) {

        // Appends without checking for an existing wrapper with the same id.
        tcds.add(new TcdWrapper(tcd));
    }

    /**
     * For each filter id, looks up the encyclopedia entry, reloads the definition, and writes a
     * changed enabled flag to the file and then the wrapper. Returns one message per failed id; an
     * empty list means every id was found and every needed write worked.
     */
    Collection<String> applyMasterTestCaseFilter(final MasterTestCaseFilter filter) {

        infof("Apply Master Test Case Filter");
        infof("* Filter: %s", filter);

        final List<String> exceptions = new ArrayList<>();

        for (final MasterTestCaseFilter.TestCaseIdEntry entry : filter.getTestCaseIds()) {

            // Ids missing from the encyclopedia are reported and skipped, even if the authority
            // service knows them.
            final TcdEncyclopedia.Entry e = getEncyclopedia().getEntry(entry.getTestCaseId());

            if (e == null) {

                errorf("TCD entry %s does not exist.", entry);
                exceptions.add(TextUtil.format("TCD entry %s does not exist.", entry.getTestCaseId().toDisplayable()));
                continue;
            }

            // For V2 ids getDefinition asks the authority service first, but the save below still
            // writes to the encyclopedia entry's file.
            final TestCaseDefinition tcd = getDefinition(e.getTestCaseId());

            // getDefinition returns null when loading fails, so this is reported the same way as a
            // missing entry.
            if (tcd == null) {

                errorf("TCD entry %s does not exist.", entry);
                exceptions.add(TextUtil.format("TCD entry %s does not exist.", entry.getTestCaseId().toDisplayable()));
                continue;
            }

            // Only writes when the state differs. For example, a filter entry marked enabled for
            // an already enabled test causes no file write.
            if (tcd.getMetadata().isEnabled() != entry.isEnabled()) {

                tcd.getMetadata().setEnabled(entry.isEnabled());

                try {

                    // The file is saved before update, so the in-memory wrapper changes only when
                    // the write succeeds.
                    tcd.saveAs(e.getTcdFile());
                    update(tcd);
                }
                catch (final TestCaseDefinitionException e1) {

                    errorf(e1, "Unable to write out changes for TCD entry %s", e);
                    exceptions.add(TextUtil.format("Unable to write out changes for TCD entry %s.",
                                                  entry.getTestCaseId().toDisplayable()));
                }
            }
        }

        return exceptions;
    }

    /**
     * Builds the filter from the wrappers and marshals it to XML on disk. Returns false on a
     * marshalling or write failure and true otherwise.
     */
    boolean exportMasterTestCaseFilter(final String fileName) {

        try {

            final MasterTestCaseFilter filter = getMasterTestCaseFilter();
            infof("About to export filter %s", filter);

            final XmlContent content = JAXBUtil.marshall(filter);

            FileUtil.writeToDisk(fileName, content);

            return true;
        }
        catch (JAXBUtil.JAXBUtilsMarshallException | FileUtil.FileUtilException e) {

            errorf(e, "Unable to export the Master Test Case Filter");

            return false;
        }
    }

    /**
     * Reads the definition fresh from its source on each call rather than from the wrapper list,
     * and returns null when it cannot be found or loaded.
     */
    TestCaseDefinition getDefinition(final TestCaseId testCaseId) {

        ValidateUtils.notNull(testCaseId);

        debugf("Load TCD %s", testCaseId);

        // For V2 ids the authority service is tried first; if it throws, the lookup falls through
        // to the encyclopedia file.
        if (TestCaseId.isV2(testCaseId)) {

            final UberOptional<AuthorityServiceApi> authorityApi = PlatformServicesManagerFactoryImpl.newInstance()
                                                                                                     .getInstance()
                                                                                                     .getServiceApi(AuthorityServiceApi.class);
            try {
                final TestCaseDefinition tcd = authorityApi.get().getTestCaseDefinition(testCaseId);

                debugf("Return %s", tcd);

                return tcd;
            }
            catch (final AuthorityService.AuthorityServiceException e) {

                errorf(e, "Could not load test case defintion from AuthorityService");
            }

        }

        try {

            final TcdEncyclopedia.Entry entry = encyclopedia.getEntry(testCaseId);
            // An id unknown to the encyclopedia gives null without logging an error.
            if (entry == null) {

                return null;
            }

            final File tcdFile = entry.getTcdFile();
            final TestCaseDefinition tcd = TestCaseDefinition.getInstance(tcdFile);

            debugf("Return %s", tcd);

            return tcd;
        }
        catch (final TestCaseDefinitionException e) {

            errorf(e, "Unable to load TCD %s", testCaseId);
        }

        return null;
    }

    TcdEncyclopedia getEncyclopedia() {

        return encyclopedia;
    }

    AtomicBoolean getLoaded() {

        return loaded;
    }

    /**
     * Does not wait for loading, so a call made before the loader finishes returns only the
     * wrappers added so far. Disabled and deleted tests are included with their enabled flag.
     */
    MasterTestCaseFilter getMasterTestCaseFilter() {

        final MasterTestCaseFilter filter = MasterTestCaseFilter.newInstance();

        for (final TcdWrapper tcd : tcds) {

            filter.add(tcd.getMetadata().getId(), tcd.getMetadata().isEnabled());
        }

        return filter;
    }

    /**
     * Synchronized so concurrent first calls build the database only once; each later call returns
     * that same instance.
     */
    synchronized OptionConfigDatabase getOptionConfigDatabase() {

        if (optionConfigDatabase == null) {

            // Waits so the database covers the full list; after a timeout it is built from
            // whatever was loaded and never rebuilt.
            waitForLoadingToBeDone();

            infof("Load Option Config Database");

            optionConfigDatabase = new OptionConfigDatabase();

            for (final TcdWrapper wrapper : tcds) {

                optionConfigDatabase.add(wrapper.getMetadata().getId(), wrapper.getRequirements());
            }

            infof("Load Option Config Database is done");
        }

        return optionConfigDatabase;
    }

    /**
     * Keeps tests matching the end point that are enabled (unless disabled ones are asked for),
     * not deleted, and in an accepted process state.
     */
    Collection<TestCaseDefinitionSummary> getSummaries(final Endpoint endPoint, final boolean includeDisabled) {

        waitForLoadingToBeDone();

        infof("Get TCD Summaries [1]");
        infof("* End Point       : %s", endPoint);
        infof("* Include Disabled: %s", includeDisabled);

        final List<TestCaseDefinitionSummary> result = new ArrayList<>();
        CollectionUtil.newMap("key", Key.class);

        for (final TcdWrapper tcd : tcds) {

            debugf("Examine: %s", tcd);

            if (!tcd.getEndPoint().equals(endPoint)) {

                debugf("   Test has wrong end point.");
                continue;
            }

            if (!includeDisabled && !tcd.getMetadata().isEnabled()) {

                debugf("   Test is disabled.");
                continue;
            }

            // Deleted tests are dropped even when includeDisabled is true.
            if (tcd.getMetadata().isDeleted()) {

                debugf("   Test is deleted.");
                continue;
            }

            // In production mode a test with UNKNOWN process state is dropped here; in demo mode
            // every state passes.
            if (!isProcessStateCorrect(tcd.getMetadata().getProcessState())) {

                debugf("   Test is not implemented.");
                continue;
            }

            debugf("    Add test.");

            result.add(tcd.getSummary());
        }

        infof("Return %d entries.", result.size());

        return result;
    }

    /**
     * Applies the same filters as the two-argument version, plus the protocol version range, the
     * protocol type and a scope rule.
     */
    Collection<TestCaseDefinitionSummary> getSummaries(final Endpoint endPoint,
                                                       final ScopeType scope,
                                                       final G2sProtocolVersion protocolVersion,
                                                       final ProtocolType protocolType,
                                                       final boolean includeDisabled) {

        waitForLoadingToBeDone();

        infof("Get TCD Summaries [2]");
        infof("* End Point       : %s", endPoint);
        infof("* Scope           : %s", scope);
        infof("* Protocol Version: %s", protocolVersion);
        infof("* Protocol        : %s", protocolType);
        infof("* Include Disabled: %s", includeDisabled);

        final List<TestCaseDefinitionSummary> result = new ArrayList<>();
        CollectionUtil.newMap("key", Key.class);

        for (final TcdWrapper tcd : tcds) {

            debugf("Examine: %s", tcd);

            // The version test comes first, so a test outside the requested version range is
            // dropped before any other check.
            if (!tcd.getProtocol().inRange(protocolVersion)) {

                debugf("    Test has the wrong G2S schema version: %s and %s.", protocolVersion, tcd.getProtocol());
                continue;
            }

            if (!tcd.getEndPoint().equals(endPoint)) {

                debugf("    Test has wrong end point.");
                continue;
            }

            if (!includeDisabled && !tcd.getMetadata().isEnabled()) {

                debugf("    Test is disabled.");
                continue;
            }

            if (tcd.getMetadata().isDeleted()) {

                debugf("    Test is deleted.");
                continue;
            }

            if (!tcd.getProtocol().getProtocolType().equals(protocolType)) {

                debugf("    Test has wrong protocol.");
                continue;
            }

            if (!isProcessStateCorrect(tcd.getMetadata().getProcessState())) {

                debugf("    Test is not in the right process state.");
                continue;
            }

            // A CONTINUOUS or QUICK request accepts tests whose scope is QUICK or CONTINUOUS;
            // SUFFICIENT also accepts SUFFICIENT. For example, a SUFFICIENT request keeps a
            // CONTINUOUS test, while a QUICK request drops a SUFFICIENT one. Any other requested
            // scope keeps every test.
            switch (scope) {
                case CONTINUOUS:
                case QUICK:
                    if (tcd.getRequirements().getScope() != ScopeType.QUICK && tcd.getRequirements().getScope() != ScopeType.CONTINUOUS) {

                        debugf("    Test has wrong scope.");
                        // This continue targets the for loop, so the test is skipped rather than
                        // only leaving the switch.
                        continue;
                    }
                    break;

                case SUFFICIENT:
                    if (tcd.getRequirements().getScope() != ScopeType.QUICK
                        && tcd.getRequirements().getScope() != ScopeType.CONTINUOUS
                        && tcd.getRequirements().getScope() != ScopeType.SUFFICIENT) {

                        debugf("    Test has wrong scope.");
                        continue;
                    }
                    break;

                default:

                    break;
            }

            debugf("    Add test.");

            result.add(tcd.getSummary());
        }

        infof("Return %d entries.", result.size());

        return result;
    }

    /**
     * Returns a new set filled from the encyclopedia's device classes, so adding to or removing
     * from the result leaves the encyclopedia's collection as it was.
     */
    Set<DeviceClass> getSupportedDeviceClasses() {

        final Set<DeviceClass> supportedDeviceClasses = CollectionUtil.newSet("supportedDeviceClasses", DeviceClass.class);
        supportedDeviceClasses.addAll(encyclopedia.getSupportedDeviceClasses());
        return supportedDeviceClasses;
    }

    /**
     * Reads and parses the filter file and then applies it, returning its per-id messages. An
     * unopenable or unparsable file gives a single message naming the file.
     */
    CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String fileName) {

        try {

            final InputStream is = new FileInputStream(new File(fileName));
            final MasterTestCaseFilter filter = MasterTestCaseFilter.getInstance(is);

            final Collection<String> exceptions = applyMasterTestCaseFilter(filter);

            return new CvtEngineServiceApi.UpdateResult(exceptions);
        }
        catch (FileNotFoundException | MasterTestCaseFilter.MasterTestCaseFitlerException e) {

            errorf(e, "Unable to import Master Test Case Filter %s", fileName);
            return new CvtEngineServiceApi.UpdateResult("Unable to import Master Test Case Filter %s", fileName);
        }
    }

    /**
     * Removes only the first wrapper with a matching id from the in-memory list. The definition
     * file and an already built option database are not changed.
     */
    void removeTcd(final TestCaseId testCaseId) {

        TcdWrapper target = null;

        for (final TcdWrapper wrapper : tcds) {

            if (wrapper.getMetadata().getId().equals(testCaseId)) {

                target = wrapper;
                break;
            }
        }

        if (target != null) {

            warnf("Removing TCD %s", target.getMetadata().getId());
            tcds.remove(target);
        }
        else {

            warnf("Could not find TCD %s", testCaseId);
        }
    }

    /**
     * Writes the enabled flag of each dirty universe entry to its file and wrapper. Returns false
     * if any save failed; ids missing from the encyclopedia are logged but leave success true.
     */
    boolean updateMaxUniverse(final Universe universe) {

        infof("Update Max Universe");
        infof("* Universe: %s", universe);

        boolean success = true;

        // A failure does not stop the loop. For example, with three dirty entries where one is
        // missing and one fails to save, the third is still saved and the result is false.
        for (final UniverseEntry entry : universe.getEntries()) {

            // Entries that are not dirty are skipped, so their files are never rewritten.
            if (!entry.isDirty()) {

                continue;
            }

            final TcdEncyclopedia.Entry e = getEncyclopedia().getEntry(entry.getTestCaseId());
            if (e == null) {

                errorf("For some reason, the GUI said to change entry %s which does not exist.", entry);
                continue;
            }

            try {

                final TestCaseDefinition tcd = TestCaseDefinition.getInstance(entry.getTestCaseId());
                tcd.getMetadata().setEnabled(entry.isEnabled());
                // Saved before update, so the wrapper reflects the change only after the file
                // write succeeds.
                tcd.saveAs(e.getTcdFile());
                infof("* Dirty Entry %s saved to %s", entry, e.getTcdFile());
                update(tcd);
            }
            catch (final TestCaseDefinitionException e1) {

                errorf(e1, "Unable to write out changed TCD: %s", e);
                success = false;
            }
        }

        return success;
    }

    // Private Methods

    // Demo mode accepts every process state; production mode rejects unknown ones.
    private boolean isProcessStateCorrect(final TcdProcessStateType processState) {

        boolean z;

        switch (getConfig().getMode()) {
            case DEMO:

                z = true;
                break;

            case PRODUCTION:

                z = processState != TcdProcessStateType.UNKNOWN;
                break;

            // Any other mode rejects every state, so both getSummaries methods then return
            // nothing.
            default:

                z = false;
                break;
        }

        return z;
    }

    /**
     * Copies the enabled and deleted flags into the first wrapper with the same id, and the
     * enabled flag into its cached summary. It logs an error when no wrapper matches.
     */
    private void update(final TestCaseDefinition tcd) {

        for (final TcdWrapper wrapper : tcds) {

            if (wrapper.getMetadata().getId().equals(tcd.getMetadata().getId())) {

                wrapper.getMetadata().setEnabled(tcd.getMetadata().isEnabled());
                wrapper.getMetadata().setDeleted(tcd.getMetadata().isDeleted());

                wrapper.getSummary().setEnabled(tcd.getMetadata().isEnabled());
                return;
            }
        }

        errorf("TcdService#update failed to find match for %s", tcd);
    }

    /**
     * Polls the loaded flag once a second and gives up after 60 polls, about a minute. After a
     * timeout it returns normally, so the caller goes on with a partial list.
     */
    private void waitForLoadingToBeDone() {

        int count = 0;

        while (!loaded.get()) {

            UberDuration.C_1_SECOND.sleep();

            if (++count == 60) {

                errorf("We timed out waiting for the TCD Loader");
                break;
            }
        }
    }
}
