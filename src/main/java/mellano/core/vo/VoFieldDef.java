/*
 * Holds the description of one value-object field as a plain serializable bean, filled either all
 * at once by the nine-argument constructor or piece by piece through its setters, with no checks
 * on any value.
 */
package mellano.core.vo;

import java.io.Serializable;

/**
 * Describes one field of a value object: its name, data type (a class name, with a "[]" suffix
 * for arrays), bounds, default and where it comes from in the backend.
 */
public class VoFieldDef implements Serializable
{
	/**
	 * Fixed so that serialized definitions stay readable after compatible changes to the class;
	 * changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String m_Name;
	private String m_DataType;
	/**
	 * Either bound may be null, and nothing compares the minimum with the maximum or with the data
	 * type, so callers must keep them consistent.
	 */
	private Number m_Minimum;
	private Number m_Maximum;
	/**
	 * Kept as text whatever the data type is, so a caller converts it to the field's type itself.
	 */
	private String m_DefaultVal;
	private boolean m_bChoice;
	private String m_OrigTableName;
	private String m_OrigFieldName;
	private String m_Relation;
	/**
	 * The full constructor does not take this flag: it stays false until setForeignKey is called.
	 */
	private boolean m_bForeignKey;

	/**
	 * Leaves every field null or false, for code that fills the bean through its setters.
	 */
	public VoFieldDef()
	{
	}

	/**
	 * For a String field the maximum is its length limit.
	 */
	public VoFieldDef(String name, String dataType, Number minimum, Number maximum, String defaultVal,
			boolean isChoice, String origTableName, String origFieldName, String relation)
	{
		m_Name = name;
		m_DataType = dataType;
		m_Minimum = minimum;
		m_Maximum = maximum;
		m_DefaultVal = defaultVal;
		m_bChoice = isChoice;
		m_OrigTableName = origTableName;
		m_OrigFieldName = origFieldName;
		m_Relation = relation;
	}

	public String getName()
	{
		return m_Name;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public String getDataType()
	{
		return m_DataType;
	}

	public void setDataType(String dataType)
	{
		m_DataType = dataType;
	}

	public Number getMinimum()
	{
		return m_Minimum;
	}

	public void setMinimum(Number minimum)
	{
		m_Minimum = minimum;
	}

	public Number getMaximum()
	{
		return m_Maximum;
	}

	public void setMaximum(Number maximum)
	{
		m_Maximum = maximum;
	}

	public String getDefaultVal()
	{
		return m_DefaultVal;
	}

	public void setDefaultVal(String defaultVal)
	{
		m_DefaultVal = defaultVal;
	}

	public boolean isChoice()
	{
		return m_bChoice;
	}

	public void setChoice(boolean isChoice)
	{
		m_bChoice = isChoice;
	}

	public String getOrigTableName()
	{
		return m_OrigTableName;
	}

	public void setOrigTableName(String origTableName)
	{
		m_OrigTableName = origTableName;
	}

	public String getOrigFieldName()
	{
		return m_OrigFieldName;
	}

	public void setOrigFieldName(String origFieldName)
	{
		m_OrigFieldName = origFieldName;
	}

	public String getRelation()
	{
		return m_Relation;
	}

	public void setRelation(String relation)
	{
		m_Relation = relation;
	}

	public boolean isForeignKey()
	{
		return m_bForeignKey;
	}

	public void setForeignKey(boolean isForeignKey)
	{
		m_bForeignKey = isForeignKey;
	}
}
