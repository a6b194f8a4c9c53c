package com.caldanix.cvt.engine.services.egm.cvt.engine.runners;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtPortMap;
import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.threads.ShortRunningThread;
import uber.prime.types.GUID;

/**
 * A Short Running Thread that does a piece of work for the state machine and hands control back to it.
 *
 * @param <T> the Screen Info class this Runner operates on.
 */
public  abstract class Runner<T extends CvtScreenInfo> extends ShortRunningThread {

    /** A local handle to the Screen Info object for this screen. */
    private final T screenInfo;

    /** The name of the CVT screen this runner is to go to after the processing is complete. */
    private final String screenName;

    /** The state machine this runner works for. */
    private final CvtStateMachine stateMachine;

    /**
     * Create an instance of the block of work.
     *
     * @param clazz        the Class that starts all "this" kind of work.
     * @param title        the title of the thread.
     * @param stateMachine the state machine this runner works for.
     * @param screenName   the name of the CVT screen to go to when this Runner is done with
     *                     its processing.
     * @param screenInfo   the Screen Info object for this screen.
     */
    protected Runner(final Class<?> clazz, final String title, final CvtStateMachine stateMachine, final String screenName, final T screenInfo) {
        // The class and title are handed to ShortRunningThread as given.
        super(clazz, title);
        // None of the arguments are checked here. Every accessor below reads through the state
        // machine on each call rather than caching what it returns.
        this.stateMachine = stateMachine;
        this.screenName = screenName;
        this.screenInfo = screenInfo;
    }

    /*
     * Methods the Runner uses to access State Machine related stuff.
     */

    public OptionConfigDatabase getOptionConfigDatabase() {
        return stateMachine.getOptionConfigDatabase();
    }

    /**
     * Returns the state machine's result unchanged.
     */
    public boolean saveTemplate(final TestSessionTemplate template) {
        return stateMachine.saveTemplate(template);
    }

    /*
     * Methods that vend data from the State Machine.
     */

    protected TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry getCatalogEntry(final GUID id) {
        return stateMachine.getCatalogEntry(id);
    }

    protected TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry getCatalogEntry(final String id) {
        return stateMachine.getCatalogEntry(id);
    }

    protected CvtConfigurableValues getConfigurableValues() {
        // Read through the current CvtConfig on each call, so a config replaced in the state
        // machine is seen on the next call.
        return stateMachine.getCvtConfig().getCvtRuntimeOptions().getConfigurableValues();
    }

    protected CvtConfig getCvtConfig() {
        return stateMachine.getCvtConfig();
    }

    protected CvtTestMode getCvtTestMode() {
        return stateMachine.getCvtTestMode();
    }

    /**
     * Separate from getSelectedEgm; each reads its own state-machine accessor, so subclasses must
     * pick the one they mean.
     */
    protected CvtEgm getEgm() {
        return stateMachine.getEgm();
    }

    protected Endpoint getEndpoint() {
        return stateMachine.getEndpoint();
    }

    protected TestSessionTemplate getEntry(final GUID id) {
        return stateMachine.getTestSessionTemplate(id);
    }

    protected TestSessionTemplate getEntry(final String id) {
        return stateMachine.getTestSessionTemplate(id);
    }

    protected CvtHostMap getHostMap() {
        return stateMachine.getHostMap();
    }

    protected CvtPortMap getPortMap() {
        // Comes from the same runtime options as getConfigurableValues.
        return stateMachine.getCvtConfig().getCvtRuntimeOptions().getPortMap();
    }

    protected RequiredHostsType getRequitedHosts() {
        return stateMachine.getRequiredHosts();
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return stateMachine.getSchemaVersion();
    }

    protected T getScreenInfo() {
        // The only value held by the runner itself; it is fixed at construction.
        return screenInfo;
    }

    protected CvtEgm getSelectedEgm() {
        return stateMachine.getSelectedEgm();
    }

    protected TcdServiceApi getTcdServiceApi() {
        return stateMachine.getTcdApi();
    }

    protected EgmTestCaseUniverseRunnerServiceApi getTestCaseRunner() {
        return stateMachine.getTestCaseRunner();
    }

    /*
     * Functions that cause impact to the State Machine
     * 
     * These Methods don't return values.
     */

    /**
     * Send the Screen Name to the GUI.
     */
    protected void gotoScreen() {
        // Sends whatever screen name the state machine currently holds, which a subclass may have
        // changed through setScreenName. nextScreen instead always uses the name given at
        // construction.
        stateMachine.gotoScreen();
    }

    /**
     * Inform the GUI to hide the hour-glass page.
     */
    protected void hourGlassHide() {
        stateMachine.getEngineListenerApi().hourGlassHide();
    }

    /**
     * Inform the GUI to put up the hour-glass page.
     *
     * @param title   the title of the dialog.
     * @param content the content for the dialog.
     */
    protected void hourGlassShow(final String title, final String content) {
        // A max of -1 is passed when no progress bound is given.
        hourGlassShow(title, content, -1);
    }

    /**
     * Inform the GUI to put up the hour-glass page.
     *
     * @param title   the title of the dialog.
     * @param content the content for the dialog.
     * @param max     the maximum potential value of the progress-bar
     */
    protected void hourGlassShow(final String title, final String content, final int max) {
        // The later hourGlassUpdate calls pass their own cur and max, so this max is only the
        // starting bound.
        stateMachine.getEngineListenerApi().hourGlassShow(title, content, max);
    }

    /**
     * Update the hour-glass page progress meter and content.
     *
     * @param content the content for the dialog.
     * @param cur     the current value of the progress bar.
     * @param max     the maximum value of the progress bar.
     */
    protected void hourGlassUpdate(final String content, final int cur, final int max) {
        stateMachine.getEngineListenerApi().hourGlassUpdate(content, cur, max);
    }

    /**
     * Send the (expected/configured) Screen Name to the GUI.
     */
    protected void nextScreen() {
        // Uses the screen name fixed at construction, regardless of any setScreenName call.
        stateMachine.nextScreen(screenName);
    }

    protected void notifySelectedEgm(final CvtScreenInfo00.EgmEntry egmEntry) {
        stateMachine.notifySelectedEgm(egmEntry);
    }

    protected void resetDeviceFilters() {
        stateMachine.resetDeviceFilters();
    }

    protected void resetDeviceSelectionMode() {
        stateMachine.resetDeviceSelectionMode();
    }

    protected void saveCvtConfig() {
        stateMachine.saveCvtConfig();
    }

    protected void setEgmSurvey(final EgmSurvey egmSurvey) {
        stateMachine.setEgmSurvey(egmSurvey);
    }

    protected void setReconciledUniverse(final Universe universe) {
        stateMachine.setReconciledUniverse(universe);
    }

    /**
     * Easy wrapper to set the Current Screen Name in the state machine.
     *
     * @param screenName the name of the current screen.
     */
    protected void setScreenName(final String screenName) {
        // Only records the name in the state machine. The GUI sees it when gotoScreen runs
        // afterwards.
        stateMachine.setCurrentScreenName(screenName);
    }

    protected void setSelectedEgm(final HostId hostId, final EgmId egmId) {
        stateMachine.setSelectedEgm(hostId, egmId);
    }

    protected void setUniverse(final Universe universe) {
        stateMachine.setUniverse(universe);
    }

    /**
     * Send the dialog information to the GUI.
     *
     * @param title   the title of the dialog.
     * @param content the content for the dialog.
     */
    protected void showModalDialogBox(final String title, final String content) {
        stateMachine.getEngineListenerApi().showModalDialogBox(title, content);
    }

    protected void startNetworkServices() {
        stateMachine.startNetworkServices();
    }

}
