package com.mellano.uif.common;

import mellano.core.vo.VoMetaData;

/**
 * API for looking up metadata.
 */
public interface UifMetaDataFetcher
{
	/**
	 * Look up metadata from a schema and type.
	 * @param schemaName Schema name
	 * @param typeName Type name
	 * @param typeVersion Type version
	 * @return Metadata
	 */
	VoMetaData findMetaData(String schemaName, String typeName, long typeVersion);
}
