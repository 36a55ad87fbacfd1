/*
 * Ties a registered class to its alias and XStream converter. Its two reflective equality methods
 * start null; TypesComparator tries isSameAsMeth first.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;

import java.lang.reflect.Method;

class TypeInfo
{
	Class type;
	String alias;
	Converter converter;

	Method isSameAsMeth;
	Method chkIfEqualMeth;

	TypeInfo(Class pType, String pAlias, Converter pConverter)
	{
		type = pType;
		alias = pAlias;
		converter = pConverter;
		isSameAsMeth = null;
		chkIfEqualMeth = null;
	}
}
