/*
 * Meters algorithm that exposes a player-credit-meter query and hands it to a
 * CvtMetersCommandHandler. The handler is created in init, after the parent init, so
 * getPlayerCreditMeter and registerCommandHandlers depend on init having run first.
 */
package com.caldanix.cvt.engine.algorithms.meters;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.meters.MetersAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.devices.MetersDevice;

import uber.prime.utils.ClassUtil;

public class CvtMetersAlgorithm extends MetersAlgorithm {

    CvtMetersCommandHandler commandHandler;


    @ClassUtil.NewInstanceConstructor
    public CvtMetersAlgorithm(final CvtMetersAlgorithmConfig config, final CoreSmartHostEgm egm) {
        super(config, egm);
    }

    public CvtEgm.PlayerCreditMeterResult getPlayerCreditMeter(final MetersDevice device, final CvtEgm.GetPlayerCreditMeterParams params) {
        return commandHandler.getPlayerCreditMeter(device, params);
    }

    @Override
    public void init() throws HostAlgorithm.HostAlgorithmException {
        super.init();
        // The handler is created only after super.init succeeds; if the parent throws, the field
        // stays null.
        commandHandler = new CvtMetersCommandHandler(this);
    }

    public boolean initAlgorithm() {
        // Unlike the handpay algorithm, this one always returns false.
        return false;
    }

    @Override
    public String toString() {
        return "CvtMetersAlgorithm()";
    }

    protected void registerCommandHandlers() {
        registerCommandHandler(commandHandler);

    }


}
