/*
 * Ends the setup screen. Every engine host definition is pointed at the IP address entered on the
 * screen, and the screen's values are merged into the CVT configuration. Setup is then marked
 * complete and saved, network services are started, and the runner moves to the next screen. The
 * config, the screen info and the helper steps come from the Runner base class.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.runners;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtSetupScreenInfo;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import uber.prime.utils.UberOptional;

public class ScreenSetupRunner extends Runner<CvtSetupScreenInfo> {

	public ScreenSetupRunner(
		final CvtStateMachine stateMachine,
		final String screenName,
		final CvtSetupScreenInfo screenInfo) {

		super(ScreenSetupRunner.class, "screen-setup-runner", stateMachine, screenName, screenInfo);
	}

	@Override
	protected void execute() throws Exception {
		infof("Setup screen is complete.");

		updateBindAddresses();

		getCvtConfig().update(getScreenInfo());

		// Set after the merge, so the saved configuration records setup as complete whatever the
		// merged screen info held.
		getCvtConfig().getSetupScreenInfo().setupComplete(true);

		saveCvtConfig();

		startNetworkServices();

		nextScreen();

	}

	private void updateBindAddresses() {
		final UberOptional<CvtEngineServiceApi> api = PlatformServicesManagerFactoryImpl
			.getServiceApi(CvtEngineServiceApi.class, true);

		if (api.isPresent()) {
			final CvtEngineServiceApi.CvtBindAddresses bindAddresses = api.get().getBindAddresses();

			for (CvtEngineServiceApi.CvtBindAddresses.HostDefinition hostDefinition : bindAddresses.getHostDefinitions()) {
				// Each host definition gets the same address, the current IP address taken from
				// the screen info.
				hostDefinition.setBindAddress(getScreenInfo().getScreenInfo1().getCurrentIpAddress().getIpAddress());
			}
			api.get().setBindAddresses(bindAddresses);
		} else {
			// Only logged: execute carries on, and still saves the config and starts network
			// services.
			errorf("Unable to get the CvtEngineServiceApi API.");
		}

	}

}
