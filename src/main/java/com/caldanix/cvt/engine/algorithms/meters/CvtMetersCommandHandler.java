/*
 * Reads the player credit meter from an EGM. It sends one getMeterInfo request that subscribes to
 * all cabinet devices and is tagged with the test case, session and comment. The MetersMeterInfo
 * response comes back through the EGM comms manager, and the code sums three player meters from
 * the first device meter in it. A failed send comes back as an error result rather than an
 * exception.
 */
package com.caldanix.cvt.engine.algorithms.meters;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.meters.MetersCommandHandler;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscriptionImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterDeviceMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelects;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelectsImpl;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.Collection;
import java.util.Set;

import uber.prime.utils.CollectionUtil;

public class CvtMetersCommandHandler extends MetersCommandHandler {


    public CvtMetersCommandHandler(final CvtMetersAlgorithm algorithm) {
        super(algorithm);
    }

    /* package */CvtEgm.PlayerCreditMeterResult getPlayerCreditMeter(final MetersDevice device, final CvtEgm.GetPlayerCreditMeterParams params) {
        // A shared empty list, passed for every selection category that should request nothing.
        Collection<G2sMeterSubscription> empty = CollectionUtil.newArrayList("empty");
        // The only non-empty selection: one subscription covering every cabinet device.
        Collection<G2sMeterSubscription> devices = CollectionUtil.asCollection(
                new G2sMeterSubscriptionImpl(new DeviceIdentifierImpl(DeviceClass.CABINET, DeviceId.ALL_DEVICES), false)
        );
        // Only the second of the four collections carries the cabinet subscription.
        MetersGetMeterSelects selects = new MetersGetMeterSelectsImpl(empty, devices, empty, empty);
        MetersGetMeterInfo request = new MetersGetMeterInfo(device, selects);
        request.setTestCaseId2(params.getTestCaseId().getValue());
        request.setTestSessionId2(params.getTestSessionId().toDisplayable());
        request.setComment(params.getComment());
        ResponseAPICallResult2<MetersMeterInfo> result = getEgm().getCommsManager().sendRequestMessage(
                new GsaSendParameters(),
                request,
                MetersMeterInfo.class
        );
        // The error result carries a fixed message, not the message from the comms result.
        if (result.isError()) {
            return new CvtEgm.PlayerCreditMeterResult(true, "Error sending getMeterInfo to the EGM");
        }
        G2sMeterValue playerCreditMeter = G2sMeterValue.ZERO;


        MetersMeterInfo response = result.getResponse();
        // Only the first device meter in the response is read; any others are ignored.
        MeterDeviceMeter deviceMeter = CollectionUtil.getFirst(response.getMeterInfo().getDeviceMeters());

        infof("    deviceMeters: %s", deviceMeter.getDevice());
        Set<String> meterNames = CollectionUtil.newSet("meterNames", String.class);
        meterNames.add("G2S_playerCashableAmt");
        meterNames.add("G2S_playerPromoAmt");
        meterNames.add("G2S_playerNonCashAmt");
        // The name set limits the lookup to the cashable, promotional and non-cashable player
        // amounts, and only the meters actually returned are summed.
        Collection<? extends SimpleMeter> meters = deviceMeter.getSimpleMeters(meterNames);
        for (SimpleMeter meter : meters) {
            infof("        %s = %s", meter.getMeterName(), meter.getMeterValue().formatAsDollars());

            // The running total starts at ZERO, so if none of the three meters comes back the
            // result is zero. Example: 10.00 cashable, 2.50 promo and 0.00 non-cash give 12.50.
            playerCreditMeter = playerCreditMeter.addTo(meter.getMeterValue());
        }

        infof("    Player Credit Meter : %s", playerCreditMeter.formatAsDollars());
        return new CvtEgm.PlayerCreditMeterResult(playerCreditMeter);
    }
}
