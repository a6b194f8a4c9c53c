/*
 * Applies a submitted screen info to the matching section of the CVT config and saves the config
 * only when that section reports a change. The section is found by comparing the submitted
 * object's runtime class with each section's class in a fixed order, and the first match handles
 * it and returns. A change from screen 1 also points every bind address of the engine service at
 * screen 1's current IP address. Changes from screens 1 and 2 also show a dialog saying that a
 * restart is needed. A class that matches no section is logged as an error, and nothing is saved.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtNetworkServicesConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo1;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo2;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo4;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtSetupScreenInfo;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import uber.prime.utils.UberOptional;

/**
 * Updates the CVT configuration from a submitted {@link CvtScreenInfo} and
 * saves it when it changed.
 * 
 *
 */
public final class SetScreenInfoAction
    extends StateMachineAction
{
    /**
     * The {@link CvtScreenInfo} to set.
     */
    private final CvtScreenInfo screenInfo;

    /**
     * Constructs an instance of the {@link SetScreenInfoAction}
     * 
     * @param parent
     *            the parent {@link CvtStateMachine}
     * @param screenInfo
     *            the {@link CvtScreenInfo} to set.
     */
    public SetScreenInfoAction(final CvtStateMachine parent, final CvtScreenInfo screenInfo)
    {
        super(SetScreenInfoAction.class, "set-screen-info", parent);
        this.screenInfo = screenInfo;
    }

    /**
     * Executes the {@link SetScreenInfoAction}
     */
    public void execute()
    {
        debugf("Set Screen Info: %s", screenInfo.getClass());
        debugf("    Screen Info: %s", screenInfo);

        // Matching uses exact class equality, so a subclass of a section's type matches nothing;
        // if two sections shared a class, the earlier check would win.
        Class<? extends CvtScreenInfo> clazz = screenInfo.getClass();
        if (clazz.equals(getCvtConfig().getSetupScreenInfo().getClass()))
        {
            // update returns true only when something changed; on false, nothing is saved and the
            // method still returns.
            if (getCvtConfig().getSetupScreenInfo().update((CvtSetupScreenInfo) screenInfo))
            {
                saveCvtConfig();
            }
            return;
        }
        if (clazz.equals(getCvtConfig().getSetupScreenInfo().getScreenInfo1().getClass()))
        {
            debugf("    Update Screen Info 1");
            if (getCvtConfig().getSetupScreenInfo().getScreenInfo1().update((CvtScreenInfo1) screenInfo))
            {
                debugf("    Save CVT Config");
                /*
                 * Update the bind addresses to the IP address from Screen
                 * Info 1.
                 */
                UberOptional<CvtEngineServiceApi> api = PlatformServicesManagerFactoryImpl
                    .getServiceApi(CvtEngineServiceApi.class, true);
                // If the engine service API is not present, the bind addresses are left alone, but
                // the config is still saved and the dialog is still shown.
                if (api.isPresent())
                {
                    CvtEngineServiceApi.CvtBindAddresses bindAddresses = api.get().getBindAddresses();
                    // Every host definition receives the same address, read from screen info 1
                    // after it has been updated.
                    for (CvtEngineServiceApi.CvtBindAddresses.HostDefinition hostDefinition : bindAddresses
                        .getHostDefinitions())
                    {
                        hostDefinition.setBindAddress(
                            getCvtConfig().getSetupScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress());
                    }
                    // The edited bindings are handed back to the service only after all host
                    // definitions have been changed.
                    api.get().setBindAddresses(bindAddresses);
                }
                saveCvtConfig();
                // The dialog only informs the operator; the saved values take effect only after
                // the restart it asks for.
                getEngineListenerApi().showModalDialogBox("Restart Required",
                    "For this new information to be used you must restart the CVT.", "OK");
            }
            return;
        }
        if (clazz.equals(getCvtConfig().getSetupScreenInfo().getScreenInfo2().getClass()))
        {
            debugf("    Update Screen Info 2");
            if (getCvtConfig().getSetupScreenInfo().getScreenInfo2().update((CvtScreenInfo2) screenInfo))
            {
                debugf("    Save CVT Config");
                saveCvtConfig();
                getEngineListenerApi().showModalDialogBox("Restart Required",
                    "For this new information to be used you must restart the CVT.", "OK");
            }
            return;
        }

        // Screen info 4 is held under screen info 00, not under the setup screen info like the
        // other sections.
        if (clazz.equals(getCvtConfig().getScreenInfo00().getScreenInfo4().getClass()))
        {
            debugf("    Update Screen Info 4");
            if (getCvtConfig().getScreenInfo00().getScreenInfo4().update((CvtScreenInfo4) screenInfo))
            {
                debugf("    Save CVT Config");
                saveCvtConfig();
            }
            return;
        }

        // This section's class is compared, but the object is cast to CvtNetworkServicesConfig for
        // the update.
        if (clazz.equals(getCvtConfig().getSetupScreenInfo().getSecurityManagerConfig().getClass()))
        {
            debugf("    Update Security Manager Config");
            if (getCvtConfig().getSetupScreenInfo().getSecurityManagerConfig()
                .update((CvtNetworkServicesConfig) screenInfo))
            {
                debugf("    Save CVT Config");
                saveCvtConfig();
            }
            return;
        }
        // Reached only when no section class equals the submitted class.
        errorf("SetScreenInfoAction#execute: unable to map class %s to a screen info.  "
            + "The updated info was not processed or saved.", clazz);
    }
}
