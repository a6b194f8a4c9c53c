package com.caldanix.cvt.engine.services.egm.cvt.engine.runners;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurveyException;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.testsessiontemplates.TestSessionTemplateServiceApi;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import uber.prime.utils.FileUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UberOptional;

/**
 * Runs when the user leaves the home screen with an EGM chosen. It stores the screen info and
 * selects the EGM. It then either surveys the EGM or loads its stored survey and universes.
 * Whichever screen was chosen along the way is sent at the end.
 */
public class Screen00Runner extends Runner<CvtScreenInfo00> {

    public Screen00Runner(final CvtStateMachine stateMachine, final String screenName, final CvtScreenInfo00 screenInfo) {
        super(Screen00Runner.class, "screen-00-runner", stateMachine, screenName, screenInfo);
    }

    @Override
    protected void execute() throws Exception {
        infof("----------------------------------------------------------------------------------");
        infof("Leaving Home Screen with selected EGM.");
        infof("Screen Info: %s", getScreenInfo());

        // selectAndProcessEgm only sets the next screen name through setScreenName. gotoScreen then sends it,
        // so it must come last.
        selectAndProcessEgm();

        gotoScreen();
    }

    /**
     * Remove the temporary templates from the template catalog.
     */
    private void deleteTemporaryTemplates() {
        // If the template service is not registered, nothing is removed and the survey still goes
        // ahead.
        final UberOptional<TestSessionTemplateServiceApi> templateApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TestSessionTemplateServiceApi.class);
        if (templateApi.isPresent()) {
            templateApi.get().removeTemporaryTemplates();
        }
    }

    /**
     * Store the screen info, select the chosen EGM and process it as a known or unknown EGM.
     */
    private void selectAndProcessEgm() {
        // The config is written only when update reports a change.
        if (getCvtConfig().getScreenInfo00().update(getScreenInfo())) {
            saveCvtConfig();
        }

        // Without a selected EGM we go back to the home screen,
        // otherwise we set the Selected EGM and go ahead and prep the universes.
        final CvtScreenInfo00.EgmEntry egmEntry = getCvtConfig().getScreenInfo00().getSelectedEgm();
        if (egmEntry == null) {
            errorf("The GUI told us that the user selected an EGM but there was no EGM.  So we go to %s.", "Screen00");
            gotoScreen("Screen00");
        } else {
            infof("We are going with EGM Entry %s", egmEntry);
            notifySelectedEgm(egmEntry);
            // processUnknownEgm reads the EGM back through getSelectedEgm, so the selection has to
            // be made first.
            setSelectedEgm(egmEntry.getHostId(), egmEntry.getEgmId());

            // Make sure we have an EGM Directory in the CVT history directory.
            final File egmDir = new File(UberEnvironment.getRootDirectory() + File.separator + "history" + File.separator + egmEntry.getEgmId().toDirectoryName());
            FileUtil.mkdir(egmDir);

            // Attempt to load up the Survey.  If there is no Survey, then that means we really have to do an EGM Survey.
            final EgmSurvey survey = loadSurvey(egmEntry);
            if (survey == null) {
                processUnknownEgm();
            } else {
                errorf("Somehow we got down here and that is not a good thing.  Bad things are about to happen.");
                processKnownEgm(egmEntry, survey);
            }
        }
    }

    /**
     * Well, go to the CVT Screen named by the only parameter.
     *
     * @param screenName the name of the screen to go to next.
     */
    private void gotoScreen(final String screenName) {
        setScreenName(screenName);
    }

    private Universe loadReconciledUniverse(final CvtScreenInfo00.EgmEntry egm) {
        final String fileName = egm.getUniverseReconciledFile();
        // A missing file is not logged, while a failed load is logged. Both return null, so
        // callers cannot tell them apart.
        if (!FileUtil.exists(fileName)) {
            return null;
        }

        try {
            final InputStream is = new FileInputStream(fileName);
            return Universe.getInstance(is);
        } catch (FileNotFoundException | Universe.UniverseException e) {
            errorf(e, "Unable to load Reconciled Universe file %s", fileName);
            return null;
        }
    }

    /**
     * Load the EGM Survey stored on disk for the EGM.
     *
     * @param egm the EGM in question
     *
     * @return the EGM Survey, or null if there is none or it could not be loaded.
     */
    private EgmSurvey loadSurvey(final CvtScreenInfo00.EgmEntry egm) {
        final String fileName = egm.getSurveyFile();
        if (!FileUtil.exists(fileName)) {
            return null;
        }

        try {
            final InputStream is = new FileInputStream(fileName);
            return EgmSurvey.newInstance(is);
        } catch (FileNotFoundException | EgmSurveyException e) {
            errorf(e, "Unable to load EGM Survey file %s", fileName);
            return null;
        }
    }

    private Universe loadUniverse(final CvtScreenInfo00.EgmEntry egm) {
        final String fileName = egm.getUniverseFile();
        if (!FileUtil.exists(fileName)) {
            return null;
        }

        try {
            final InputStream is = new FileInputStream(fileName);
            return Universe.getInstance(is);
        } catch (FileNotFoundException | Universe.UniverseException e) {
            errorf(e, "Unable to load Universe file %s", fileName);
            return null;
        }
    }

    /**
     * We are dealing with an EGM that we have surveyed and built an EGM Survey and Universes for.
     *
     * @param egmEntry the EGM in question.
     * @param survey   the EGM Survey loaded for it.
     */
    private void processKnownEgm(final CvtScreenInfo00.EgmEntry egmEntry, final EgmSurvey survey) {
        // The survey is set before the universes load. It stays set even when a load fails and the
        // runner returns to Screen00.
        setEgmSurvey(survey);

        // Both the Universe and the Reconciled Universe have to load.
        final Universe universe = loadUniverse(egmEntry);
        if (universe == null) {
            errorf("The Universe failed to load for %s.  So we go to %s.", egmEntry, "Screen00");
            gotoScreen("Screen00");
        } else {
            // The Reconciled Universe becomes the active Universe.
            final Universe reconciledUniverse = loadReconciledUniverse(egmEntry);
            if (reconciledUniverse == null) {
                errorf("The Reconciled Universe failed to load for %s.  So we go to %s.", egmEntry, "Screen00");
                gotoScreen("Screen00");
            } else {
                // Both the active and the reconciled universe are set to the reconciled copy. The
                // plain universe is only required to load.
                setUniverse(reconciledUniverse);
                setReconciledUniverse(reconciledUniverse);
                infof("Everything is ready with known EGM, time to go to %s", "Screen23");
                gotoScreen("Screen23");
            }
        }
    }

    private void processUnknownEgm() {
        infof("We are processing a New EGM");

        /*
         * If we got here then we have to send the user to an hour-glass page and they must wait for us until we are ready for the next screen.
         */

        // Get the EGM to conduct its survey.
        final CvtEgm egm = getSelectedEgm();
        if (egm == null) {
            errorf("Somehow there is no selected EGM.  So we go to screen %s to try again.", "Screen00");
            gotoScreen("Screen00");
        } else {
            // Put up the hour-glass.
            hourGlassShow("Conducting EGM Survey", "Executing the EGM Survey algorithm...", 1);

            infof("    EGM: %s", egm);
            // Delete all the temporary templates.
            deleteTemporaryTemplates();

            try {
                                        // Do the survey.
                egm.performSurvey(
                        new CvtEgm.SurveyCallback() {
                            @Override
                            public void reportDevice(final AbstractDevice device, final int cur, final int max) {
                                hourGlassUpdate("Surveying " + device.getDeviceIdentifier().toDisplayable(), cur, max);
                            }

                            @Override
                            public void reportStatus(final String str, final int cur, final int max) {
                                hourGlassUpdate(str, cur, max);
                            }
                        },
                        getConfigurableValues().getEntry(
                                "${keepAliveInterval.timeOut}",
                                30000L).getValue(), getOptionConfigDatabase());

                                        final EgmSurvey newSurvey = egm.toEgmSurvey(getHostMap());
                                        infof("    New EGM Survey: %s", newSurvey);
                                        setEgmSurvey(newSurvey);
                                        // Make sure we don't have a loaded Universe.
                                        setUniverse(null);
                                        setReconciledUniverse(null);
                                        // If the device configuration of the EGM changed, the previous device
                                        // selections no longer apply, so they are reset.
                                        if (egm.hasDeviceConfigurationChanged()) {
                                            infof("    Device Configuration has changed for this EGM.");
                                            resetDeviceFilters();
                                            resetDeviceSelectionMode();
                                        } else {
                                            infof("    Device Configuration has not changed for this EGM.");
                                        }
            } catch (final Throwable t) {
                errorf(t, "We failed big time in the EGM Survey.");
                hourGlassHide();
                // Inform the user.
                showModalDialogBox(
                        "EGM Survey Failed",
                        "Due to an internal problem in the CVT the EGM Survey could not complete.  The EGM cannot be tested.");
                gotoScreen("Screen00");
                return;
            }

            // At this point, we've done all we need to do.
            // Now we go on to the Select Templates screen.
            infof("Everything is ready with new EGM, time to go to %s", "Screen23");
            // This only records the name; execute sends it after selectAndProcessEgm returns. Hiding the
            // hour-glass below therefore still happens before the screen changes.
            gotoScreen("Screen23");

            // End the hour-glass processing.
            hourGlassHide();
        }
    }

}
