/*
 * Checks MetadataRetriever in two cases. The search value objects (criteria, info, sort and saved
 * search) get the metadata fixed in their own classes, as the very same instances. Any other
 * class, named together with a backend id, is described from its bean getters.
 */
package com.mellano.uif.common;

import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.search.UifSavedSearchTDM;
import com.mellano.uif.common.search.UifSearchCriteriaTDM;
import com.mellano.uif.common.search.UifSearchInfoDM;
import com.mellano.uif.common.search.UifSortCriteriaTDM;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MetadataRetrieverTest
{
	@Test
	void searchValueObjectsHaveFixedMetadata()
	{
		VoMetaData criteria = MetadataRetriever.getMetadata(UifSearchCriteriaTDM.VO_METADATA_NAME);
		// assertSame shows that the retriever hands out the class's own metadata object and not an
		// equal copy.
		assertSame(UifSearchCriteriaTDM.getMetadata(), criteria);
		assertEquals(UifSearchCriteriaTDM.VO_METADATA_NAME, criteria.getVoClassName());
		assertEquals("uif", criteria.getBackendId());
		assertEquals("java.lang.Integer", criteria.getVoFieldDef(UifSearchCriteriaTDM.OPEN_PAREN_NUMBER).getDataType());

		VoMetaData info = MetadataRetriever.getMetadata(UifSearchInfoDM.VO_METADATA_NAME);
		assertSame(UifSearchInfoDM.getMetadata(), info);
		assertEquals(80, info.getVoFieldDef(UifSearchInfoDM.SELECTED_SAVED_SEARCH).getMaximum());
		// PAGING_ENABLED has no field definition in the info metadata, so the lookup gives null.
		assertNull(info.getVoFieldDef(UifSearchInfoDM.PAGING_ENABLED));

		VoMetaData sort = MetadataRetriever.getMetadata(UifSortCriteriaTDM.VO_METADATA_NAME);
		assertEquals("java.lang.Boolean", sort.getVoFieldDef(UifSortCriteriaTDM.ASCENDING).getDataType());

		VoFieldDef name = UifSavedSearchTDM.getMetadata().getVoFieldDef(UifSavedSearchTDM.DISPLAY_NAME);
		// The field's original name (name) differs from the field name, and the metadata also
		// records its base table.
		assertEquals("name", name.getOrigFieldName());
		assertEquals("table_xfilterset", UifSavedSearchTDM.getMetadata().getBaseTableName());

		// An unknown class name gives null, but an empty name is rejected with
		// IllegalArgumentException.
		assertNull(MetadataRetriever.getMetadata("com.example.Unknown"));
		assertThrows(IllegalArgumentException.class, () -> MetadataRetriever.getMetadata(""));
	}

	/**
	 * Only the signatures matter here: the bodies return defaults and are never called for data.
	 * Name has a getter and a setter, Codes and Units are arrays, Unit is an enum, and Active uses
	 * the is prefix.
	 */
	public static class Bean
	{
		public String getName() { return null; }
		public void setName(String v) { }
		public int[] getCodes() { return null; }
		public TimeUnit getUnit() { return null; }
		public TimeUnit[] getUnits() { return null; }
		public boolean isActive() { return false; }
	}

	@Test
	void otherClassesAreDescribedFromTheirBeanProperties()
	{
		VoMetaData vmd = MetadataRetriever.getMetadata("erp", Bean.class.getName());
		assertEquals(Bean.class.getName(), vmd.getVoClassName());
		assertEquals("erp", vmd.getBackendId());
		// Five getters give five fields; getClass inherited from Object is not counted. Field
		// names are the getter names without their get or is prefix, capital kept.
		assertEquals(5, vmd.getFields().length);
		assertEquals("java.lang.String", vmd.getVoFieldDef("Name").getDataType());
		assertEquals("int[]", vmd.getVoFieldDef("Codes").getDataType());
		// enums are described as their text
		assertEquals("java.lang.String", vmd.getVoFieldDef("Unit").getDataType());
		// Enum arrays become String arrays, just as a single enum becomes String.
		assertEquals("java.lang.String[]", vmd.getVoFieldDef("Units").getDataType());
		assertEquals("boolean", vmd.getVoFieldDef("Active").getDataType());
		// Object's getClass is no property
		assertNull(vmd.getVoFieldDef("Class"));

		assertNull(MetadataRetriever.getMetadata("erp", "com.example.Missing"));
		// A class that cannot be found gives null, while a null backend id ends in
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> MetadataRetriever.getMetadata(null, Bean.class.getName()));
	}
}
