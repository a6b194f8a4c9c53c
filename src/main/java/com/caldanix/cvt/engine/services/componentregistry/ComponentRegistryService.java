/*
 * Stores, fetches, lists and deletes components in the filing cabinet service, keyed by a
 * ComponentRegistryId whose string form is the cabinet key. Each stored object is wrapped in a
 * ComponentRegistryObjectImpl so that its id and class name are saved with it. The public API is
 * an inner class that forwards every call to the service's package-private methods. The cabinet
 * comes either from the two-argument constructor or from the platform services manager in init(),
 * and init must have set it before any API call.
 */
package com.caldanix.cvt.engine.services.componentregistry;

import static uber.prime.utils.TextUtil.format;

import com.caldanix.cvt.engine.services.componentregistry.types.ComponentRegistryId;
import com.caldanix.cvt.engine.services.componentregistry.types.ComponentRegistryObject;
import com.caldanix.cvt.engine.services.componentregistry.types.ComponentRegistryObjectImpl;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetId;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi.FilingCabinetObject;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceConfig;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.ArrayList;
import java.util.Collection;

import uber.prime.utils.ClassUtil.NewInstanceConstructor;
import uber.prime.utils.UberOptional;

@PlatformServiceDependency( dependentServices = FilingCabinetServiceConfig.class )
public final class ComponentRegistryService extends CvtEgmPlatformService<ComponentRegistryServiceConfig,ComponentRegistryServiceApi> {
	private final ComponentRegistryServiceApiImpl api;
	/**
	 * Volatile so that a cabinet set by init is seen by threads that later call the API.
	 */
	private volatile FilingCabinetServiceApi filingCabinet;

	@NewInstanceConstructor
	public ComponentRegistryService(final ComponentRegistryServiceConfig config) {
		super(config);
		this.api = new ComponentRegistryServiceApiImpl();
	}

	ComponentRegistryService(	final ComponentRegistryServiceConfig config,
								final FilingCabinetServiceApi filingCabinet) {
		this(config);
		this.filingCabinet = filingCabinet;
	}

	@Override
	public ComponentRegistryServiceApi getApi() {
		return api;
	}

	@Override
	public void init() {
		// A cabinet passed to the two-argument constructor is kept. If the manager has no cabinet
		// either, the field stays null.
		if ( filingCabinet == null ) {

			final UberOptional<FilingCabinetServiceApi> optional =
					PlatformServicesManagerFactoryImpl.getServiceApi( FilingCabinetServiceApi.class );

			if ( optional.isPresent() ) {
				filingCabinet = optional.get();
			}
		}
	}

	void deleteComponent(final ComponentRegistryId id) {
		filingCabinet.removeData( id.toFilingCabinetId() );
	}

	<T extends FilingCabinetObject> UberOptional<T> retrieveComponent(final ComponentRegistryId id) {
		// The cabinet rebuilds the stored entry as a ComponentRegistryObjectImpl, and the inner
		// object is then cast to the caller's T without a check, so a wrong T fails only where the
		// result is used.
		final ComponentRegistryObject value = (ComponentRegistryObject) filingCabinet.getObjectValue( id.toFilingCabinetId(), ComponentRegistryObjectImpl.class );

		// A missing entry gives an empty optional rather than null.
		return UberOptional.ofNullable( ( value != null ) ? (T) value.getObject() : null );
	}

	<T extends FilingCabinetObject> Collection<T> retrieveComponents(	final EgmId egmId,
																		final DeviceClass deviceClass) {
		final Collection<FilingCabinetId> filingCabinetIds = filingCabinet.getFilingCabinetIds();
		final Collection<T> objects = new ArrayList<>();
		// For egm "ABC_1" and device class "G2S_cab" this gives the prefix "ABC_1:G2S_cab", and
		// every cabinet key that starts with it is kept.
		final String filter = format( "%s:%s", egmId.getEgmId(), deviceClass.toString() );

		for ( FilingCabinetId filingCabinetId : filingCabinetIds ) {
			if ( filingCabinetId.startsWith( filter ) ) {
				// The key string is parsed back into an id, and keys that don't match the id
				// pattern are logged and skipped.
				final UberOptional<ComponentRegistryId> optionalId = ComponentRegistryId.newInstance( filingCabinetId.getValue() );
				if ( optionalId.isPresent() ) {
					// Each match costs a second cabinet read, and entries that are gone or hold
					// null by then are left out.
					final UberOptional<T> optional = retrieveComponent( optionalId.get() );
					if ( optional.isPresent() ) {
						objects.add( optional.get() );
					}
				}
			}
		}
		return objects;
	}

	void storeComponent(final ComponentRegistryId id, final FilingCabinetObject object) {
		// The key is the id's string form, and the wrapper keeps the id as well so that it can be
		// written into the stored XML.
		filingCabinet.updateValue( id.toFilingCabinetId(), new ComponentRegistryObjectImpl( id, object ) );
	}

	/**
	 * Gives callers the interface without exposing the service object, and uses the outer
	 * instance's cabinet for every call.
	 */
	private class ComponentRegistryServiceApiImpl implements ComponentRegistryServiceApi {
		ComponentRegistryServiceApiImpl() {
			super();
		}

		@Override
		public void deleteComponent(final ComponentRegistryId id) {
			ComponentRegistryService.this.deleteComponent( id );
		}

		@Override
		public <T extends FilingCabinetObject> UberOptional<T> retrieveComponent( final ComponentRegistryId id ) {
			return ComponentRegistryService.this.retrieveComponent( id );
		}

		@Override
		public <T extends FilingCabinetObject> Collection<T> retrieveComponents(	final EgmId egmId,
																					final DeviceClass deviceClass) {
			return ComponentRegistryService.this.retrieveComponents( egmId, deviceClass );
		}

		@Override
		public void storeComponent( final ComponentRegistryId id, final FilingCabinetObject object ) {
			ComponentRegistryService.this.storeComponent( id, object );
		}
	}
}
