/*
 * Holds the result of a field lookup: whether a field was found, plus the field names and values,
 * all set together by the package-private init.
 */
package com.mellano.uif.common.datatype;

import java.util.ArrayList;

public class XdoDataPathOutPut {

  private boolean m_containsField = false;
  private ArrayList  m_fieldsName = null;
  private Object[] m_fieldsValue = null;

  public boolean containsField() { return m_containsField; }
  
  public ArrayList<String> fieldsNames() { return m_fieldsName; }
  
  public Object[] fieldsValues() { return m_fieldsValue; }
  
  void init(final boolean containsField, final ArrayList<String> fieldsNames,
      final Object[] fieldsValue) {
    m_containsField = containsField;
    m_fieldsName = fieldsNames;
    m_fieldsValue = fieldsValue;
  }
}
