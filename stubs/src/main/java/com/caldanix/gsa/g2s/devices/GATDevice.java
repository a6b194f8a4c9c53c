// Stand-in for the maker's G2S library: a GAT device with its profile, components and the component contents fetched so far.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.ComponentContent;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.G2sGatComponentOutbound;
import com.caldanix.gsa.g2s.datamodel.bindings.gat.GatDeviceProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.UberOptional;

public class GATDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.GAT;
    private final GatDeviceProfile profile = new GatDeviceProfile();

    public GATDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public GatDeviceProfile getProfile() {
        return profile;
    }

    @Override
    public Object getProfileBean() {
        return profile;
    }

    @Override
    public boolean isRequiredForPlay() {
        return profile.isRequiredForPlay();
    }

    private final List<G2sGatComponentOutbound> components = new ArrayList<>();
    private final Map<String, ComponentContent> contents = new LinkedHashMap<>();
    private EgmId egmId;

    public Collection<G2sGatComponentOutbound> getComponents() {
        return Collections.unmodifiableList(components);
    }

    public void updateComponentList(final Collection<? extends G2sGatComponentOutbound> componentList) {
        components.clear();
        components.addAll(componentList);
    }

    public void addComponentContent(final ComponentContent content) {
        contents.put(content.getComponentId(), content);
    }

    public UberOptional<ComponentContent> getComponentContent(final String componentId) {
        return UberOptional.ofNullable(contents.get(componentId));
    }

    public EgmId getEgmId() {
        return egmId;
    }

    public void setEgmId(final EgmId egmId) {
        this.egmId = egmId;
    }

}
