/*
 * Holds the description of one value-object class as a serializable bean: an array of field
 * definitions that getVoFieldDef searches by name, the primary key names, and the table and
 * backend it maps to.
 */
package mellano.core.vo;

import java.io.Serializable;

/**
 * Describes a value object class: its fields, primary keys and the backend table behind it.
 */
public class VoMetaData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_Name;
	/**
	 * Stored and returned as the same array, not a copy, so a change to an element made through
	 * getFields, or through the array passed in, is seen by getVoFieldDef.
	 */
	private VoFieldDef[] m_Fields;
	private String[] m_PrimaryKeys;
	private String m_TableName;
	private int m_Type;
	private String m_BaseTableName;
	private String m_BackendId;
	private String m_VoClassName;

	public VoMetaData()
	{
	}

	/**
	 * primaryKeys may be null.
	 */
	public VoMetaData(String name, VoFieldDef[] fields, String[] primaryKeys, String tableName, int type,
			String baseTableName, String backendId, String voClassName)
	{
		m_Name = name;
		m_Fields = fields;
		m_PrimaryKeys = primaryKeys;
		m_TableName = tableName;
		m_Type = type;
		m_BaseTableName = baseTableName;
		m_BackendId = backendId;
		m_VoClassName = voClassName;
	}

	/**
	 * The definition of the named field, or null when there is none.
	 */
	public VoFieldDef getVoFieldDef(String fieldName)
	{
		// With no fields set, every lookup finds nothing instead of failing.
		if (m_Fields == null)
		{
			return null;
		}
		// A linear scan in array order: null entries are skipped, and if two definitions share a
		// name the first one wins.
		for (int i = 0; i < m_Fields.length; i++)
		{
			// fieldName is the receiver of equals, so it must not be null: a null name throws
			// NullPointerException once a non-null entry is reached.
			if (m_Fields[i] != null && fieldName.equals(m_Fields[i].getName()))
			{
				return m_Fields[i];
			}
		}
		return null;
	}

	public String getName()
	{
		return m_Name;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public VoFieldDef[] getFields()
	{
		return m_Fields;
	}

	public void setFields(VoFieldDef[] fields)
	{
		m_Fields = fields;
	}

	public String[] getPrimaryKeys()
	{
		return m_PrimaryKeys;
	}

	public void setPrimaryKeys(String[] primaryKeys)
	{
		m_PrimaryKeys = primaryKeys;
	}

	public String getTableName()
	{
		return m_TableName;
	}

	public void setTableName(String tableName)
	{
		m_TableName = tableName;
	}

	public int getType()
	{
		return m_Type;
	}

	public void setType(int type)
	{
		m_Type = type;
	}

	public String getBaseTableName()
	{
		return m_BaseTableName;
	}

	public void setBaseTableName(String baseTableName)
	{
		m_BaseTableName = baseTableName;
	}

	public String getBackendId()
	{
		return m_BackendId;
	}

	public void setBackendId(String backendId)
	{
		m_BackendId = backendId;
	}

	public String getVoClassName()
	{
		return m_VoClassName;
	}

	public void setVoClassName(String voClassName)
	{
		m_VoClassName = voClassName;
	}
}
