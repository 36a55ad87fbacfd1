package com.mellano.datatypes;

/**
 * A value type carried as its string form: an implementor has a public (String) constructor that
 * accepts what getValueAsString returns.
 */
public interface IReferenceValueType
{
	/**
	 * The value as text, parsed back by the implementor's (String) constructor.
	 */
	String getValueAsString();
}
