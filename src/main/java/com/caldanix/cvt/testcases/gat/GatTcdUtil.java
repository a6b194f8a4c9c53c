package com.caldanix.cvt.testcases.gat;

import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound.GatAlgorithm;
import com.caldanix.gsa.g2s.devices.GATDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.TwoTuple;
import uber.prime.utils.ClassUtil.InvokedByGroovy;
import uber.prime.utils.W3CUtils.W3CUtilsException;

import static uber.prime.utils.CollectionUtil.newArrayList;
import static uber.prime.utils.CollectionUtil.newMap;
import static uber.prime.utils.DateUtil.getCurrentTimeMillis;
import static uber.prime.utils.MathUtil.abs;
import static uber.prime.utils.W3CUtils.addAttribute;
import static uber.prime.utils.W3CUtils.getDocumentBuilder;

public final class GatTcdUtil {

    /**
     * Every element and attribute created here uses this namespace.
     */
    private static final String G2S_NS = "http://www.gamingstandards.com/g2s/schemas/v1.0.3";
    /**
     * Prefix given to each attribute; elements are created without a prefix.
     */
    private static final String G2S = "g2s";

    /**
     * Puts at most getMinimumQueuedComps() pairs under a single doVerification root. For example,
     * if A has algorithms [x, y], B has [z], and A iterates first, the list is (A,x),(B,z),(A,y);
     * with a count of 2 only the first two are written. A count of zero or less leaves the root
     * empty.
     */
    @InvokedByGroovy
    public static Document toDoVerification(final GATDevice device, final List<G2sGatComponentOutbound> components) throws W3CUtilsException {
        final Document payload = getDocumentBuilder().newDocument();
        final Element root = payload.createElementNS(G2S_NS, "doVerification");
        payload.appendChild(root);

        final ComponentAlgorithms componentAlgorithms = new ComponentAlgorithms(components);
        final int count = device.getProfile().getMinimumQueuedComps();
        final List<TwoTuple<String, GatAlgorithm>> list = componentAlgorithms.getList();
        // The loop stops at the count or when the list runs out, so having fewer pairs than the
        // count gives fewer children rather than an error.
        for (int i = 0; i < count && !list.isEmpty(); i++) {
            final TwoTuple<String, GatAlgorithm> tuple = list.remove(0);
            appendVerifyComponent(payload, root, tuple);
        }

        return payload;
    }

    @InvokedByGroovy
    public static Document toDoVerificationMultipleCommands(final GATDevice device, final List<G2sGatComponentOutbound> components) throws W3CUtilsException {
        final Document payload = getDocumentBuilder().newDocument();
        final Element root = payload.createElementNS(G2S_NS, "body");
        payload.appendChild(root);

        final ComponentAlgorithms componentAlgorithms = new ComponentAlgorithms(components);
        final int count = device.getProfile().getMinimumQueuedComps();
        final List<TwoTuple<String, GatAlgorithm>> list = componentAlgorithms.getList();
        // Ids start at the absolute current time in milliseconds and are incremented before each
        // use. A start of 1000 gives ids 1001, 1002 and so on.
        final AtomicLong id = new AtomicLong(abs(getCurrentTimeMillis()));
        for (int i = 0; i < count && !list.isEmpty(); i++) {
            final TwoTuple<String, GatAlgorithm> tuple = list.remove(0);

            final Element gat = payload.createElementNS(G2S_NS, "gat");
            root.appendChild(gat);
            final Element command = payload.createElementNS(G2S_NS, "doVerification");
            addAttribute(command, G2S_NS, G2S, "verificationId", id.incrementAndGet());
            gat.appendChild(command);
            appendVerifyComponent(payload, command, tuple);
        }

        return payload;
    }

    /**
     * Has no device and no cap: every interleaved pair goes under one doVerification root. An
     * empty component list yields a root with no children.
     */
    @InvokedByGroovy
    public static Document toMaxDoVerification(final List<G2sGatComponentOutbound> components) throws W3CUtilsException {
        final Document payload = getDocumentBuilder().newDocument();
        final Element root = payload.createElementNS(G2S_NS, "doVerification");
        payload.appendChild(root);

        final ComponentAlgorithms componentAlgorithms = new ComponentAlgorithms(components);
        final List<TwoTuple<String, GatAlgorithm>> list = componentAlgorithms.getList();
        for (final TwoTuple<String, GatAlgorithm> tuple : list) {
            appendVerifyComponent(payload, root, tuple);
        }

        return payload;
    }

    /**
     * Adds componentId and the facet of the algorithm type. It adds fixed salt and seed values
     * only when the algorithm reports support, so each attribute is added independently of the
     * other.
     */
    private static void appendVerifyComponent(final Document payload, final Element doVerificationElement, final TwoTuple<String, GatAlgorithm> tuple) {
        final String componentId = tuple.getA();
        final GatAlgorithm algorithm = tuple.getB();

        final Element verifyComponent = payload.createElementNS(G2S_NS, "verifyComponent");
        doVerificationElement.appendChild(verifyComponent);

        addAttribute(verifyComponent, G2S_NS, G2S, "componentId", componentId);
        addAttribute(verifyComponent, G2S_NS, G2S, "algorithmType", algorithm.getAlgorithmType().getFacet());

        if (algorithm.isSaltSupported()) {
            addAttribute(verifyComponent, G2S_NS, G2S, "salt", "AA==");
        }
        if (algorithm.isSeedSupported()) {
            addAttribute(verifyComponent, G2S_NS, G2S, "seed", "0000");
        }
    }

    /**
     * Groups algorithms by component id, then deals them out one per component per pass. This
     * keeps components spread through the list instead of clustered, so a capped prefix covers
     * many components.
     */
    private static class ComponentAlgorithms {
        /**
         * getList returns this same list, so callers that remove from it consume it.
         */
        List<TwoTuple<String, GatAlgorithm>> componentAlgorithm;

        ComponentAlgorithms(final List<G2sGatComponentOutbound> components) {
            this.componentAlgorithm = new ArrayList<>();

            // A repeated component id appends to the existing list rather than replacing it. Two
            // entries for C with [a] and [b] give C → [a, b].
            final Map<String, List<GatAlgorithm>> tmp = newMap("tmp", String.class);
            components.forEach(component -> {
                if (!tmp.containsKey(component.getComponentId())) {
                    tmp.put(component.getComponentId(), newArrayList("gatAlgorithms"));
                }
                component.getAlgorithms().forEach(algorithm -> tmp.get(component.getComponentId()).add(algorithm));
            });

            // Take one algorithm per component in turn until every component's list is drained.
            boolean done = false;
            // With A → [x, y, z] and B → [w], pass one adds (A,x),(B,w); pass two adds (A,y); pass
            // three adds (A,z) and ends. If there are no components, the first pass sets done and
            // yields an empty list.
            while (!done) {
                done = true;
                for (String componentId : tmp.keySet()) {
                    List<GatAlgorithm> algorithmList = tmp.get(componentId);
                    if (!algorithmList.isEmpty()) {
                        componentAlgorithm.add(new TwoTuple<>(componentId, algorithmList.remove(0)));
                    }
                    // Checking after the removal ends the loop on the pass that takes the last
                    // algorithm, without needing an extra empty pass.
                    if (!algorithmList.isEmpty()) {
                        done = false;
                    }
                }
            }
        }

        List<TwoTuple<String, GatAlgorithm>> getList() {
            return componentAlgorithm;
        }

    }

    /**
     * Only static methods exist, so instances are never created.
     */
    private GatTcdUtil() {
    }

}
