/*
 * Runs GAT component verification for the CVT engine. verifyComponent asks the device for its
 * component list, picks the component whose ID matches the parameters, chooses one of its hash
 * algorithms and then starts verification. verifyComponentDirect skips the lookup and verifies the
 * given component ID with SHA-256 and caller-supplied values. Each step returns a
 * CvtEgm.VerifyComponentResult holding either its value or an error, and the chain stops at the
 * first error. The private doVerification finds the registered CvtGatCommandHandler, which sends
 * the request and waits.
 */
package com.caldanix.cvt.engine.algorithms.gat;

import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.g2s.smarthost.v1.algorithms.gat.GatAlgorithmImpl;
import com.caldanix.g2s.smarthost.v1.algorithms.gat.GatCommandHandler;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.g2s.commands.gat.GatComponentList;
import com.caldanix.gsa.g2s.commands.gat.GatGetComponentList;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.Collection;

import uber.prime.types.APICallResult;
import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.MathUtil;

public class CvtGatAlgorithm extends GatAlgorithmImpl {
    @ClassUtil.NewInstanceConstructor
    public CvtGatAlgorithm(CvtGatAlgorithmConfig config, CoreSmartHostEgm egm) {
        super(config, egm);
    }

    @Override
    public boolean initAlgorithm() {
        return true;
    }

    @Override
    public String toString() {
        return "CvtGatAlgorithm( running=" + isRunning() + ", egm=" + getEgm() + " )";
    }

    /**
     * Each step's getResult() is cast to the type the previous step stored, a collection and then
     * a single component, so the steps must stay in this order.
     */
    public CvtEgm.VerifyComponentResult verifyComponent(GATDevice gatDevice, CvtEgm.VerifyComponentParams params) {
        // get a list of components
        CvtEgm.VerifyComponentResult result = doGetComponentList(gatDevice, params);
        if (result.isError()) {
            return result;
        }

        Collection<? extends G2sGatComponentOutbound> components = (Collection) result.getResult();

        // attempt to resolve the component
        result = findComponent(components, params);
        if (result.isError()) {
            return result;
        }

        G2sGatComponentOutbound component = (G2sGatComponentOutbound) result.getResult();

        // Get the best algorithm
        G2sGatComponentOutbound.GatAlgorithm targetAlgorithm = null;
        int startOffset = 0;
        int endOffset = -1;

        // The first listed algorithm is taken, and it is replaced only when it lacks offset
        // support and a later one has it. For example, [A(no offset), B(offset), C(offset)]
        // selects B, and C never replaces it.
        for (G2sGatComponentOutbound.GatAlgorithm algorithm : component.getAlgorithms()) {
            if (targetAlgorithm == null) {
                targetAlgorithm = algorithm;

                continue;
            }

            if (!targetAlgorithm.isOffsetSupported() && algorithm.isOffsetSupported()) {
                targetAlgorithm = algorithm;
            }
        }

        // Reached only when the component lists no algorithms at all.
        if (targetAlgorithm == null) {
            return new CvtEgm.VerifyComponentResult(true, "Could not find an algorithm for %s", component);
        }

        // prep the offsets
        if (targetAlgorithm.isOffsetSupported()) {
            endOffset = -1;
        }

        // run the verification
        long verificationId = MathUtil.abs(DateUtil.getCurrentTimeMillis());
        // The verification ID is the absolute current time in milliseconds. The timeout is fixed
        // at one minute and the start offset at 0.
        APICallResult apiResult = doVerification(
                gatDevice, component.getComponentId(), targetAlgorithm.getAlgorithmType(), UberDuration.C_1_MINUTE, startOffset, endOffset,
                verificationId
        );

        return new CvtEgm.VerifyComponentResult(apiResult);
    }

    /**
     * Verifies a known component ID without fetching the component list, always with SHA-256. The
     * timeout, salt and offsets come from params, and callBack receives per-component results
     * while the handler waits.
     */
    public CvtEgm.VerifyComponentResult verifyComponentDirect(
            G2sDeviceIdentifier device, CvtEgm.VerifyComponentParams params,
            CvtEgm.GatVerificationResultCallBack callBack
    ) {
        infof("CvtGatAlgorithm#verifyComponentDirect");
        infof("    device                 : %s", device);
        infof("    params                 : %s", params);
        infof("    params.comment         : %s", params.getComment());

        // run the verification
        long verificationId = MathUtil.abs(DateUtil.getCurrentTimeMillis());
        // Uses the private overload, which needs a registered CvtGatCommandHandler.
        APICallResult apiResult = doVerification(
                device, params.getComponentId(), G2sHashAlgorithm.G2S_SHA256, params.getTimeOut(), params.getSalt(),
                params.getStartOffset(), params.getEndOffset(), verificationId, callBack
        );

        return new CvtEgm.VerifyComponentResult(apiResult);
    }

    /**
     * Supplies the CVT handler so that getCommandHandler(CvtGatCommandHandler.class) in
     * doVerification can find it.
     */
    @Override
    protected GatCommandHandler createCommandHandler() {
        return new CvtGatCommandHandler(this);
    }


    /**
     * Sends GatGetComponentList for the GAT device, wrapped in a MockG2sCommandDevice and tagged
     * with the comment, test session ID and test case ID from params. On success the result holds
     * the component collection; otherwise it holds an error naming the device.
     */
    private CvtEgm.VerifyComponentResult doGetComponentList(GATDevice gatDevice, CvtEgm.VerifyComponentParams params) {
        infof("CvtGatAlgorithm#getComponentList");
        infof("    gatDevice     : %s", gatDevice);
        infof("    params                 : %s", params);
        infof("    params.comment         : %s", params.getComment());

        GatGetComponentList request = new GatGetComponentList(
                new MockG2sCommandDevice(gatDevice)
        );

        request.setComment(params.getComment());
        request.setTestSessionId2(params.getTestSessionId().toNaturalString());
        request.setTestCaseId2(params.getTestCaseId().getValue());

        ResponseAPICallResult2<GatComponentList> result = sendRequest(request, GatComponentList.class);

        infof("    result                 : %s [%s]", result, result.getClass());

        if (result.isError()) {
            return new CvtEgm.VerifyComponentResult(true, "Could not get component list for %s", gatDevice);
        }

        return new CvtEgm.VerifyComponentResult(result.getResponse().getComponents());
    }

    private APICallResult doVerification(
            G2sDeviceIdentifier device, String componentId, G2sHashAlgorithm algorithm, UberDuration timeOut,
            String salt, int startOffset, int endOffset, long verificationId, CvtEgm.GatVerificationResultCallBack callBack
    ) {
        CvtGatCommandHandler commandHandler = getCommandHandler(
                CvtGatCommandHandler.class);

        // A failed lookup becomes an error APICallResult rather than an exception.
        if (commandHandler == null) {
            return new APICallResult("Unable to locate a GAT Command Handler");
        }

        return commandHandler.doVerification(
                device, componentId, algorithm, timeOut, salt, startOffset, endOffset, verificationId, callBack
        );
    }

    /**
     * Scans the whole collection and keeps the last component whose ID equals the requested one,
     * so with duplicate IDs the later entry wins. No match gives an error naming the ID, and a
     * component with a null ID would throw.
     */
    private CvtEgm.VerifyComponentResult findComponent(Collection<? extends G2sGatComponentOutbound> components, CvtEgm.VerifyComponentParams params) {
        String targetComponentId = params.getComponentId();
        G2sGatComponentOutbound targetComponent = null;

        for (G2sGatComponentOutbound component : components) {
            if (component.getComponentId().equals(targetComponentId)) {
                targetComponent = component;
            }
        }

        if (targetComponent == null) {
            return new CvtEgm.VerifyComponentResult(
                    true, "Could not find %s in the component list.", targetComponentId
            );
        }

        return new CvtEgm.VerifyComponentResult(targetComponent);
    }
}
