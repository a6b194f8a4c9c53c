/*
 * Serves test session templates from a template catalog plus a list of virtual templates that are
 * built on request from test case summaries. init resolves the TCD service API first and then
 * loads the catalog. On each load, reloadCatalog adds one catalog entry per registered
 * VirtualTemplate. loadTemplate routes by the entry's virtual flag: virtual entries are assembled
 * through the TCD API, and the rest are read from the catalog. delete, save, saveAs and
 * removeTemporaryTemplates reload the catalog after they succeed, so later lookups see the change.
 * Outside callers reach all of this through the inner API class, which forwards each call to the
 * service.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateException;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateFunctionalGroup;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry;
import com.caldanix.cvt.engine.types.TestSessionTemplate.TestSessionTemplateTestCase;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog.TestSessionTemplateCatalogException;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Declares the TCD service as a dependency; init fetches its API.
 */
@PlatformServiceDependency(dependentServices = TcdServiceConfig.class)
public final class TestSessionTemplateService extends CvtEgmPlatformService
	<TestSessionTemplateServiceConfig, TestSessionTemplateServiceApi>
{
	private final TestSessionTemplateServiceApiImpl api;
	/**
	 * Replaced as a whole by each reload, and volatile so that threads reading it see the latest
	 * reference. It stays null until a load succeeds, so lookups, delete and loadTemplate need a
	 * successful load first.
	 */
	private volatile TestSessionTemplateCatalog catalog;
	/**
	 * Set in init before the first reload. loadVirtual passes it to VirtualTemplate.load, so
	 * virtual templates can only be loaded after init has run.
	 */
	private TcdServiceApi tcdApi;
	/**
	 * Templates that reloadCatalog adds to the catalog as entries. Changes made through addVirtual
	 * or clearVirtualTemplates reach the catalog only at the next reload.
	 */
	private final List<VirtualTemplate> virtualEntries = new ArrayList<VirtualTemplate>();

	@ClassUtil.NewInstanceConstructor
	public TestSessionTemplateService(final TestSessionTemplateServiceConfig config)
	{
		super(config);
		// The three built-in virtual templates are registered before any catalog load, so the
		// first reload in init already lists them.
		virtualEntries.add(new VirtualTemplateAll());
		virtualEntries.add(new VirtualTemplateCommunication());
		virtualEntries.add(new VirtualTemplateCore());
		// The service itself is handed to the API as its logger, which the constructor signature
		// requires to be a ModernLogger.
		api = new TestSessionTemplateServiceApiImpl(this);
	}

	@Override
	public TestSessionTemplateServiceApi getApi()
	{
		return api;
	}

	@Override
	public void init()
	{
		// Resolved before reloadCatalog so that virtual templates can be built as soon as the
		// catalog lists them. super.init() runs last, once the catalog is in place.
		tcdApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance().getServiceApi(TcdServiceApi.class).get();
		reloadCatalog();
		super.init();
	}

	protected void reloadCatalog()
	{
		infof("Loading the Test Session Template catalog");

		try
		{
			catalog = TestSessionTemplateCatalog.getInstance();
		}
		catch (final TestSessionTemplateCatalogException e)
		{
			errorf(e, "Unable to load Test Session Template catalog");
			// If loading fails but a catalog was loaded before, that catalog is kept and still
			// receives the virtual entries. Only when no catalog was ever loaded does the reload
			// stop here, leaving catalog null.
			if (catalog == null)
			{
				return;
			}
		}

		infof("* Test Session Template Catalog: %s", catalog);

		for (final VirtualTemplate virtualEntry : virtualEntries)
		{
			// Each entry reuses the virtual template's ID and name, so loadVirtual can later find
			// the template again by the same ID.
			final TestSessionTemplateCatalogEntry entry = new TestSessionTemplateCatalogEntry(virtualEntry.getId(),
					virtualEntry.getName(), true);

			infof("* Add virtual template %s", entry);

			catalog.add(entry);
		}
	}

	void addVirtual(final VirtualTemplate template)
	{
		virtualEntries.add(template);
	}

	void clearVirtualTemplates()
	{
		virtualEntries.clear();
	}

	boolean delete(final TestSessionTemplateCatalogEntry entry)
	{
		infof("Delete entry %s", entry);
		// The result comes only from the catalog's own delete. The reload that follows rebuilds
		// the catalog together with its virtual entries.
		final boolean result = catalog.delete(entry);
		reloadCatalog();
		return result;
	}

	boolean exists(final TestSessionTemplate testSessionTemplate)
	{
		try
		{
			// Asks the catalog class statically, so no loaded catalog instance is needed. A
			// catalog exception is logged and reported as false, so false means either absent or
			// that the check failed.
			return TestSessionTemplateCatalog.exists(testSessionTemplate);
		}
		catch (final TestSessionTemplateCatalogException e)
		{
			errorf(e, "Unable to determine if Test Session Template exists: %s", testSessionTemplate);
			return false;
		}
	}

	Collection<TestSessionTemplateCatalogEntry> getEntries()
	{
		infof("TestSessionTemplateService#getEntries");

		// The entries are fetched once for logging and then fetched again for the return value.
		for (final TestSessionTemplateCatalogEntry entry : catalog.getEntries())
		{
			infof("* %s", entry);
		}

		return catalog.getEntries();
	}

	Collection<TestSessionTemplateCatalogEntry> getEntries(final boolean includeTemporary)
	{
		return catalog.getEntries(includeTemporary);
	}

	TestSessionTemplateCatalogEntry getEntry(final GUID id)
	{
		return catalog.getEntry(id);
	}

	TestSessionTemplateCatalogEntry getEntry(final String id)
	{
		return catalog.getEntry(id);
	}

	/**
	 * Returns the first entry, in catalog iteration order, whose name is a prefix of the given
	 * name. For example, "Template - Core copy" matches an entry named "Template - Core". Returns
	 * null when no entry matches; name must not be null.
	 */
	TestSessionTemplateCatalogEntry getParentCatalogEntry(final String name)
	{
		for (final TestSessionTemplateCatalogEntry entry : catalog.getEntries())
		{
			if (name.startsWith(entry.getName()))
			{
				return entry;
			}
		}
		return null;
	}

	boolean isReadOnly(final TestSessionTemplate testSessionTemplate)
	{
		try
		{
			// Follows the same failure rule as exists: a catalog exception is logged and read as
			// not read-only.
			return TestSessionTemplateCatalog.isReadOnly(testSessionTemplate);
		}
		catch (final TestSessionTemplateCatalogException e)
		{
			errorf(e, "Unable to determine if Test Session Template is read only: %s", testSessionTemplate);
			return false;
		}
	}

	TestSessionTemplate loadTemplate(final String id)
	{
		infof("Load Test Session Template with ID %s", id);

		final TestSessionTemplateCatalogEntry catalogEntry = catalog.getEntry(id);

		infof("* Test Session Template Catalog entry: %s", catalogEntry);

		// Returns null when the ID has no catalog entry. The virtual branch can also yield null
		// when no registered template has that ID.
		if (catalogEntry == null)
		{
			errorf("We were unable to locate Test Session Template catalog entry with ID %s", id);
			return null;
		}

		infof("Catalog Entry: %s", catalogEntry);

		TestSessionTemplate result;

		if (catalogEntry.isVirtual())
		{
			infof("Load virtual");
			result = loadVirtual(id);
		}
		else
		{
			infof("Load from catalog");
			// Non-virtual entries are read from the catalog. Virtual ones are rebuilt through the
			// TCD API on every call, so they reflect the current summaries.
			result = catalog.loadProfile(id);
		}

		infof("Return template %s", result);

		dumpTemplate(result);

		return result;
	}

	TestSessionTemplate newInstance(final String name)
	{
		return TestSessionTemplate.newInstance(name);
	}

	/**
	 * Only asks the catalog for a new file name; no template is written here.
	 */
	File newTestSessionTemplate()
	{
		return TestSessionTemplateCatalog.newFileName();
	}

	void removeTemporaryTemplates()
	{
		infof("Remove Temporary Templates");

		try
		{
			TestSessionTemplateCatalog.removeTemporaryTestSessionTemplates();
			// Runs only if removal succeeded. If removal throws, the current catalog stays as it
			// was.
			reloadCatalog();
		}
		catch (final TestSessionTemplateCatalogException e)
		{
			errorf(e, "Unable to remove temporary Test Session Templates.");
		}
	}

	boolean save(final TestSessionTemplate testSessionTemplate)
	{
		// Logs the template before writing it. On success the reload makes the saved template
		// visible in the catalog. Any TestSessionTemplateException is logged, turned into false,
		// and the reload is skipped.
		dumpTemplate(testSessionTemplate);

		try
		{
			testSessionTemplate.save();
			reloadCatalog();
			return true;
		}
		catch (final TestSessionTemplateException e)
		{
			errorf(e, "Unable to save Test Session Template: %s", testSessionTemplate);
			return false;
		}
	}

	boolean saveAs(final TestSessionTemplate testSessionTemplate, final File file)
	{
		// Same flow as save, except that the template is written to the given file.
		dumpTemplate(testSessionTemplate);

		try
		{
			testSessionTemplate.saveAs(file);
			reloadCatalog();
			return true;
		}
		catch (final TestSessionTemplateException e)
		{
			errorf(e, "Unable to save Test Session Template: %s", testSessionTemplate);
			return false;
		}
	}

	/**
	 * Logs the template tree at three indentation levels: functional groups, their entries, and
	 * each entry's test cases. Returns at once when info logging is off, so the tree is not
	 * walked, or when the template is null.
	 */
	private void dumpTemplate(final TestSessionTemplate testSessionTemplate)
	{
		if (!isInfoEnabled() || testSessionTemplate == null)
		{
			return;
		}

		infof("Test Session Template");

		for (final TestSessionTemplateFunctionalGroup tstfg : testSessionTemplate.getFunctionalGroups())
		{
			infof("   %s", tstfg);

			for (final TestSessionTemplateFunctionalGroupEntry tstfge : tstfg.getEntries())
			{
				infof("        %s", tstfge);

				for (final TestSessionTemplateTestCase tsttc : tstfge.getEntries())
				{
					infof("            %s", tsttc);
				}
			}
		}
	}

	private TestSessionTemplate loadVirtual(final String id)
	{
		VirtualTemplate virtualEntry = null;

		for (final VirtualTemplate ve : virtualEntries)
		{
			// Exact string match of the GUID text against id, so the ID must be written exactly as
			// getGuid returns it.
			if (ve.getId().getGuid().equals(id))
			{
				virtualEntry = ve;
				break;
			}
		}

		// Reached when a catalog entry is virtual but no registered template has its ID, for
		// example after clearVirtualTemplates and before the next reload.
		if (virtualEntry == null)
		{
			errorf("Somehow we failed to find virtual entry with ID %s", id);
			return null;
		}

		return virtualEntry.load(tcdApi);
	}

	/**
	 * Public face of the service: each method forwards to the package-private method with the same
	 * purpose on the enclosing instance, and getCatalogEntry maps to getEntry(GUID).
	 */
	private class TestSessionTemplateServiceApiImpl extends TestSessionTemplateServiceApiSkeleton
	{
		TestSessionTemplateServiceApiImpl(final ModernLogger logger)
		{
			super(logger);
		}

		@Override
		public void addVirtual(final VirtualTemplate template)
		{
			TestSessionTemplateService.this.addVirtual(template);
		}

		@Override
		public void clearVirtualTemplates()
		{
			TestSessionTemplateService.this.clearVirtualTemplates();
		}

		@Override
		public boolean delete(final TestSessionTemplateCatalogEntry entry)
		{
			return TestSessionTemplateService.this.delete(entry);
		}

		@Override
		public boolean exists(final TestSessionTemplate testSessionTemplate)
		{
			return TestSessionTemplateService.this.exists(testSessionTemplate);
		}

		@Override
		public TestSessionTemplateCatalogEntry getCatalogEntry(final GUID id)
		{
			return TestSessionTemplateService.this.getEntry(id);
		}

		@Override
		public Collection<TestSessionTemplateCatalogEntry> getEntries()
		{
			return TestSessionTemplateService.this.getEntries();
		}

		@Override
		public Collection<TestSessionTemplateCatalogEntry> getEntries(final boolean includeTemporary)
		{
			return TestSessionTemplateService.this.getEntries(includeTemporary);
		}

		@Override
		public TestSessionTemplateCatalogEntry getEntry(final String id)
		{
			return TestSessionTemplateService.this.getEntry(id);
		}

		@Override
		public TestSessionTemplateCatalogEntry getParentCatalogEntry(final String name)
		{
			return TestSessionTemplateService.this.getParentCatalogEntry(name);
		}

		@Override
		public boolean isReadOnly(final TestSessionTemplate testSessionTemplate)
		{
			return TestSessionTemplateService.this.isReadOnly(testSessionTemplate);
		}

		@Override
		public TestSessionTemplate loadTemplate(final String id)
		{
			return TestSessionTemplateService.this.loadTemplate(id);
		}

		@Override
		public TestSessionTemplate newInstance(final String name)
		{
			return TestSessionTemplateService.this.newInstance(name);
		}

		@Override
		public File newTestSessionTemplate()
		{
			return TestSessionTemplateService.this.newTestSessionTemplate();
		}

		@Override
		public void removeTemporaryTemplates()
		{
			TestSessionTemplateService.this.removeTemporaryTemplates();
		}

		@Override
		public boolean save(final TestSessionTemplate testSessionTemplate)
		{
			return TestSessionTemplateService.this.save(testSessionTemplate);
		}

		@Override
		public boolean saveAs(final TestSessionTemplate testSessionTemplate, final File file)
		{
			return TestSessionTemplateService.this.saveAs(testSessionTemplate, file);
		}
	}
}
