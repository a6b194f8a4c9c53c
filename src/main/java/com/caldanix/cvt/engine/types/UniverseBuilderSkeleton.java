/*
 * Gives concrete builders an abstract base: they implement execute() to fill a shared Universe.
 * Every protected helper forwards straight to the Universe passed to the constructor, so entries
 * that one builder adds, deletes or clears are seen by any other code holding that Universe.
 * Device lookups go one step further, through the parent's DeviceManager. The DeviceClass
 * overloads wrap the class in a DeviceIdentifierImpl before querying. The builder keeps no state
 * of its own beyond the parent reference.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.tcd.RequiredHostsType;
import com.caldanix.cvt.engine.services.egm.types.CvtTestSelectionCriteria;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.Collection;

import uber.prime.logger.LoggerProvider;

public abstract class UniverseBuilderSkeleton extends LoggerProvider {
	
	/**
	 * All state the helpers touch lives here; it is fixed at construction, so a builder works on
	 * exactly one Universe for its lifetime.
	 */
	private final Universe parent;
	
	protected UniverseBuilderSkeleton(final Universe parent) {
		super(parent);
		this.parent = parent;
	}

	/**
	 * Subclasses put their building steps here, reading inputs such as criteria, survey and host
	 * map through the getters and changing the parent's entries through add, addAll,
	 * deleteLikeEntries and clearEntries.
	 */
	public abstract void execute();
	
	protected void add(final UniverseEntry entry) {
		parent.add(entry);
	}

	protected void addAll(final Collection<UniverseEntry> entry) {
		parent.addAll(entry);
	}
	
	protected void clearEntries() {
		parent.clearEntires();
	}
	
	protected boolean contains(final UniverseEntry entry) {
		return parent.contains(entry);
	}

	/**
	 * Passes on whatever count the parent returns; which entries count as like the given one is
	 * decided by Universe, not here.
	 */
	protected int deleteLikeEntries(final UniverseEntry entry) {
		return parent.deleteLikeEntries(entry);
	}

	protected Collection<AbstractDevice> getAllDevices() {
		return getDeviceManager().getAllDevices();
	}

	protected Collection<AbstractDevice> getAllDevices(final DeviceClass device) {
		// Wraps the class in a DeviceIdentifierImpl so a class-only lookup goes through the same
		// manager call as the identifier overload below.
		return getDeviceManager().getAllDevices(new DeviceIdentifierImpl(device));
	}

	protected Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier device) {
		return getDeviceManager().getAllDevices(device);
	}

	/**
	 * Differs from getAllDevices only in asking the manager to include inactive devices as well.
	 */
	protected Collection<AbstractDevice> getAllDevicesIncludingInactives(final DeviceClass deviceClass) {
		return getDeviceManager().getAllDevicesIncludingInactives(new DeviceIdentifierImpl(deviceClass));
	}
	
	protected Collection<AbstractDevice> getAllDevicesIncludingInactives(final G2sDeviceIdentifier device) {
		return getDeviceManager().getAllDevicesIncludingInactives(device);
	}

	protected TcdServiceApi getApi() {
		return parent.getApi();
	}

	protected CvtTestSelectionCriteria getCriteria() {
		return parent.getCriteria();
	}

	protected CvtTestMode getCvtTestMode() {
		return parent.getCvtTestMode();
	}

	protected DeviceManager getDeviceManager() {
		return parent.getDeviceManager();
	}

	protected EgmSurvey getEgmSurvey() {
		return parent.getEgmSurvey();
	}

	protected Endpoint getEndPoint() {
		return parent.getEndPoint();
	}

	protected Collection<UniverseEntry> getEntries() {
		return parent.getEntries();
	}

	protected CvtHostMap getHostMap() {
		return parent.getHostMap();
	}

	protected RequiredHostsType getRequiredHosts() {
		return parent.getRequiredHosts();
	}

	protected G2SSchemaVersion getSchemaVersion() {
		return parent.getSchemaVersion();
	}

	protected ServiceSurvey getServiceSurvey() {
		return parent.getServiceSurvey();
	}

	protected boolean isIncludeDisabled() {
		return parent.isIncludeDisabled();
	}

	protected boolean isTrialMode() {
		return parent.isTrialMode();
	}

}
