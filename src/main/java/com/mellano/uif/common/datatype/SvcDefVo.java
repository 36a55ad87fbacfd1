package com.mellano.uif.common.datatype;

import java.io.Serializable;

/**
 * Used to define a particular service and its parameters.
 * 
 * Service is formed of:
 * - Type: the service type that the service is build on its basis.
 * - Name: the service name
 * - Description: a textual description of this service and any important notes about it
 * - Input parameters: the list of input parameters
 * - Output parameters: the list of output parameters
 */
public final class SvcDefVo implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7554516154406994360L;

	/** The service name. */
	private String m_strName;

	/** The service type. */	
	private String m_strType;
	
	/** Array of input parameters of the service */
	private SvcParamDefVo[] m_InpParams;

	/** Array of output parameters of the service */
	private SvcParamDefVo[] m_OutParams;
	
	/**
	 * Null unless set through the full constructor or setDescription.
	 */
	private String m_strDesc;
	
	/** Constructs a new instance of the Vo */
	public SvcDefVo()
	{
		//	Do nothing
	}
	
	/**
	 * Constructs a new instance of the Vo with the parameters values.
	 * 
	 * @param strType The service type.
	 * @param strName The service name.
	 * @param strDesc The service description.
	 * @param iParams The array of service input parameters.
	 * @param oParams The array of service output parameters. 
	 */
	public SvcDefVo(String strType, String strName, String strDesc, 
			SvcParamDefVo[] iParams, SvcParamDefVo[] oParams)
	{
		m_strType = strType;
		m_strName = strName;
		m_strDesc = strDesc;
		// Both arrays are kept by reference, not copied, and may be null; later changes to them by
		// the caller show through.
		m_InpParams = iParams;
		m_OutParams = oParams;
	}
	
	/**
	 * Get the service name
	 * 
	 * @return The name
	 */
	public String getName()
	{
		return m_strName;
	}
	
	/**
	 * Sets the service name.
	 * 
	 * @param strName The name to set.
	 */
	public void setName(String strName)
	{
		m_strName = strName;
	}
	
	/**
	 * Gets the service type.
	 * 
	 * @return The type of the service
	 */
	public String getType()
	{
		return m_strType;
	}

	/**
	 * Set the type of the service.
	 * 
	 * @param strType The type to set
	 */
	public void setType(String strType)
	{
		m_strType = strType;
	}
	
	/**
	 * Get the service description 
	 * 
	 * @return The description.
	 */
	public String getDescription()
	{
		return m_strDesc;
	}
	
	/**
	 * Set the service description 
	 * 
	 * @param strDesc The description to set.
	 */
	public void setDescription(String strDesc)
	{
		m_strDesc = strDesc;
	}

	
	/**
	 * Gets the array of input parameters.
	 * 
	 * @return The array of input parameters.
	 */
	public SvcParamDefVo[] getInputParams()
	{
		// Returns the stored array itself; null when it was never set.
		return m_InpParams;
	}

	/**
	 * Sets the array of input params.
	 * 
	 * @param iParams The array of input params.
	 */
	public void setInputParams(SvcParamDefVo[] iParams)
	{
		m_InpParams = iParams;
	}
	
	/**
	 * Gets the array of output parameters.
	 * 
	 * @return The array of output parameters.
	 */
	public SvcParamDefVo[] getOutputParams()
	{
		// Returns the stored array itself; null when it was never set.
		return m_OutParams;
	}

	/**
	 * Sets the array of output params.
	 * 
	 * @param oParams The array of output params.
	 */
	public void setOutputParams(SvcParamDefVo[] oParams)
	{
		m_OutParams = oParams;
	}
	
}
