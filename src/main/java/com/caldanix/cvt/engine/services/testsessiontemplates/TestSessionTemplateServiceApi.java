/*
 * Contract for callers of the test session template service. It covers catalog lookups by GUID, by
 * string ID or by name prefix; loading, creating, saving and deleting templates; cleanup of
 * temporary templates; and registration of virtual templates. The service's inner API class
 * implements each method by delegating to the service.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog.TestSessionTemplateCatalogEntry;

import java.io.File;
import java.util.Collection;

import uber.prime.types.GUID;

public interface TestSessionTemplateServiceApi extends CvtEgmPlatformServiceApi
{
	void addVirtual(final VirtualTemplate template);

	void clearVirtualTemplates();

	boolean delete(TestSessionTemplateCatalogEntry entry);

	boolean exists(TestSessionTemplate testSessionTemplate);

	/**
	 * Looks entries up by GUID, while getEntry takes the ID as a string.
	 */
	TestSessionTemplateCatalogEntry getCatalogEntry(GUID id);

	Collection<TestSessionTemplateCatalogEntry> getEntries();

	Collection<TestSessionTemplateCatalogEntry> getEntries(boolean includeTemporary);

	TestSessionTemplateCatalogEntry getEntry(String id);

	TestSessionTemplateCatalogEntry getParentCatalogEntry(String name);

	boolean isReadOnly(TestSessionTemplate testSessionTemplate);

	TestSessionTemplate loadTemplate(String id);

	TestSessionTemplate newInstance(final String name);

	File newTestSessionTemplate();

	void removeTemporaryTemplates();

	boolean save(TestSessionTemplate testSessionTemplate);

	boolean saveAs(TestSessionTemplate testSessionTemplate, File file);
}
