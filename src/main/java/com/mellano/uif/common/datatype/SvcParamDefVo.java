package com.mellano.uif.common.datatype;

import java.io.Serializable;

/**
 * Holds info on a single service input or output parameter.
 * 
 * It contains also the data type of the parameter.
 */
public final class SvcParamDefVo implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -8415503711109819010L;
	
	/** The name of the service param. */
	private String m_strName;
	
	/** The description of the service param. */
	private String m_strDesc;

	/** The data type of the service param. */
	private String m_strDataType;

	/** Whether a value is required for the service param. */
	private boolean m_bRequired = true;


	/** Constructor for the Vo */
	public SvcParamDefVo()
	{
		// do nothing
	}
	
	/**
	 * Constructor for the Vo with initiliazed values 
	 * 
	 * @param name The name of the parameter
	 * @param description The description of the parameter
	 * @param datatype The datatype of the parameter
	 */
	public SvcParamDefVo(String name, String description, String datatype)
	{
		// The required flag is not a parameter, so both constructors leave it true until
		// setRequired(false) is called.
		m_strName = name;
		m_strDesc = description;
		m_strDataType = datatype;
	}
	
	/**
	 * Gets the parameter name
	 * 
	 * @return The name of the parameter
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * Sets the parameter name
	 * 
	 * @param strName The name of the parameter
	 */
	public void setName(String strName)
	{
		m_strName = strName;
	}

	/**
	 * Gets the parameter description
	 * 
	 * @return The description of the parameter
	 */
	public String getDescription()
	{
		return m_strDesc;
	}

	/**
	 * Sets the parameter description
	 * 
	 * @param strDesc The description of the parameter
	 */
	public void setDescription(String strDesc)
	{
		m_strDesc = strDesc;
	}

	/**
	 * Gets the parameter datatype
	 * 
	 * @return The datatype of the parameter
	 */
	public String getDataType()
	{
		return m_strDataType;
	}

	/**
	 * Sets the parameter datatype.
	 * 
	 * @param strDataType The datatype of the parameter
	 */
	public void setDataType(String strDataType)
	{
		m_strDataType = strDataType;
	}

	/**
	 * Gets the isRequired flag.
	 * 
	 * @return Boolean flag indicating whether the parameter value is required.
	 */
	public boolean isRequired()
	{
		// True unless setRequired(false) was called.
		return m_bRequired;
	}

	/**
	 * Sets the isRequired flag.
	 * 
	 * @param bRequired Flag indicating whether the parameter value is required.
	 */
	public void setRequired(boolean bRequired)
	{
		m_bRequired = bRequired;
	}
}
