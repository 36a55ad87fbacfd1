package mellano.core;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount of money: a decimal value and an ISO currency code, which may be null.
 */
public class Money implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private BigDecimal m_DecValue;
	private String m_CurrencyCode;

	public Money(BigDecimal value, String currencyCode)
	{
		m_DecValue = value;
		m_CurrencyCode = currencyCode;
	}

	public BigDecimal getDecValue()
	{
		return m_DecValue;
	}

	public String getCurrencyCode()
	{
		return m_CurrencyCode;
	}

	/**
	 * Both parts are immutable, so the shallow copy is independent.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	/**
	 * Equal amounts in the same currency; the scale does not count (1.0 equals 1.00).
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof Money))
		{
			return false;
		}
		Money that = (Money) obj;
		if (m_DecValue == null ? that.m_DecValue != null
				: that.m_DecValue == null || m_DecValue.compareTo(that.m_DecValue) != 0)
		{
			return false;
		}
		return m_CurrencyCode == null ? that.m_CurrencyCode == null : m_CurrencyCode.equals(that.m_CurrencyCode);
	}

	public int hashCode()
	{
		int hash = (m_DecValue == null) ? 0 : m_DecValue.stripTrailingZeros().hashCode();
		return 31 * hash + ((m_CurrencyCode == null) ? 0 : m_CurrencyCode.hashCode());
	}

	public String toString()
	{
		return (m_CurrencyCode == null) ? String.valueOf(m_DecValue) : m_DecValue + " " + m_CurrencyCode;
	}
}
