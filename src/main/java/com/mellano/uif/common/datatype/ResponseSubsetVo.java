package com.mellano.uif.common.datatype;

import mellano.core.util.HashCodeUtil;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Specifies the Fields and SubFields to include/exclude along with response
 * object.
 * <p>
 * <p>
 * NOTE - [1] Return null or an empty string array in getFields method for
 * Including all Fields.
 * <p>
 * [2] If set Exclude = true and Fields = null or an empty string array, then
 * response object will only contain primary key field along with SubObject
 * fields (here the name of the property in the generated Object will be
 * HasParent* [e.g., HasParentAccount], in case of child object that refers to
 * the parent, i.e., Customer, Account refers to Customer, Service refers to
 * Account, etc).
 * </p>
 * <p>
 * <strong>Example:</strong>
 * </p>
 * <ul>
 * <blockquote><em>To set the fields to include for a customer object.</em>
 * <p>
 * <pre>ResponseSubsetVo respSubset = new ResponseSubsetVo();
 * respSubset.setFields(new String[]{"CustomerId","Name","HomeAddress"}, false);
 * </pre>
 * <p>
 * <em>NOTE</em>:In case of above example .Generated Object Will Only contain
 * CustomerId,Name and HomeAddress field value
 * </ul>
 * <ul>
 * <blockquote><em>To set the fields to exclude for a account object .</em>
 * <p>
 * <pre>ResponseSubsetVo respSubset = new ResponseSubsetVo();
 * respSubset.setFields(new String[]{"OwnerId","Name"}, true);
 * </pre>
 * <p>
 * <em>NOTE</em>:In case of above example .Generated Object Will Only contain
 * all fields values except OwnerId and Name field value
 * </ul>
 * <ul>
 * <blockquote><em>To set the fields to include in Customer and its parent
 * objects, such as Customer Address parent node.</em>
 * <p>
 *
 * <pre>
 * ResponseSubsetVo respSubset = new ResponseSubsetVo();
 * String subsetsChild1[], subsetChild2[];
 * respSubset.setChildFields(&quot;/Customer/*&quot;, new String[] { &quot;FirstName&quot; }, false);
 *
 * </pre>
 *
 * <p>
 * <em>NOTE</em>:In case of above example .Generated Object Will Only contain
 * FirstName field value of all the Sub objects of customer
 * </ul>
 * <p>
 * <em>NOTE</em>:In case any of the parent objects is X and Y if we supply
 * values for X and do not set values for Y then all field values of Y will be
 * included.
 * </p>
 * <p>
 * <strong>Limitaion:</strong>
 * </p>
 * <ul>
 * <blockquote>Current implementation does not support to fetch particular
 * field values; if an object belongs to multiple parents of same type like
 * Service belongs to multiple accounts
 * <p>
 * </ul>
 *
 *
 *
 * @see <code>ResponseWrapper</code>
 */
public final class ResponseSubsetVo implements Externalizable {

  private static final long serialVersionUID = 32898003471098009L;
  /**
   * Written first by writeExternal and as the "V" attribute by toXml; readExternal reads the byte
   * without checking it, and fromXml never reads "V".
   */
  private static byte VERSION = 1;

  /**
   * Stays true, from the constructor, until setFields is called.
   */
  private boolean m_bExcludeFields;

  /** Array of Fields and subfields to include/exclude. */
  private String[] m_Fields;

  /** Map of String[] vs Boolean. */
  private HashMap<String, Object> m_ChildFieldsMap = new HashMap<String, Object>();
  /**
   * Keyed by the same data paths as m_ChildFieldsMap; setChildFields always writes both, so the
   * two key sets stay identical, and the serializers rely on that.
   */
  private HashMap<String, Object> m_ChildExcludeMap = new HashMap<String, Object>();

  public ResponseSubsetVo() {
    // Exclude all fields other than the required fields.
    m_bExcludeFields = true;
  }

  /**
   * Specifies the child fields arrays and its exclude boolean property.
   *
   * @param strChildDataPath Child Data Path.
   * @param pFields Object Fields.
   * @param bExclude Exclude.
   *
   */
  public void setChildFields(String strChildDataPath, String[] pFields, boolean bExclude) {

    // Setting a path again replaces both the fields and the exclude flag. A null pFields is stored
    // as is, and getChildFields then returns null for that path.
    m_ChildFieldsMap.put(strChildDataPath, pFields);
    m_ChildExcludeMap.put(strChildDataPath, new Boolean(bExclude));
  }

  /**
   * Specifies the Fields and subfields to include/exclude.
   *
   * @param pFields Fields Array.
   * @param bExclude Exclude Property.
   *
   */
  public void setFields(String[] pFields, boolean bExclude) {

    // The caller's array is kept by reference, not copied, so later changes to it show through
    // here.
    m_Fields = pFields;
    m_bExcludeFields = bExclude;
  }

  /**
   * Gets an array of Fields to include/exclude. Return null or an empty string
   * array to indicate including all Fields.
   *
   * @return an array of Fields.
   *
   */
  public String[] getFields() {
    // Replaces a null with an empty array once, so after this call equals, hashCode and
    // serialization see an empty array instead of null.
    if (m_Fields == null) {
      m_Fields = new String[] {};
    }
    return m_Fields;
  }

  /**
   * Gets whether specified fields need to be excluded.
   *
   * @return Exclude Fields Property.
   *
   */
  public boolean isExclude() {
    return m_bExcludeFields;
  }

  /**
   * Gets the child fields array from the ChildFieldsMap using the request path
   *
   * @param strChildDataPath Child Data Path.
   *
   * @return String[] Array.
   */
  public String[] getChildFields(String strChildDataPath) {
    // Returns null both for an unknown path and for a path stored with null fields.
    return (String[]) m_ChildFieldsMap.get(strChildDataPath);
  }

  /**
   * Gets the child exclude property from the ChildExcludeMap using the request
   * path
   *
   * @param strChildDataPath Child Data Path.
   *
   * @return Property Of exclusion.
   *
   */
  public boolean isChildFieldsExclude(String strChildDataPath) {
    // Only pass paths given to setChildFields or returned by getChildDataPaths; an unknown path
    // yields a null Boolean, and unboxing it throws NullPointerException.
    return ((Boolean) m_ChildExcludeMap.get(strChildDataPath)).booleanValue();
  }

  /**
   * Gets the child aggregation child's data path (format = /Parent/Parent/Parent)
   * objects.
   *
   * @return String array (empty if no child object specified)
   *
   */
  public String[] getChildDataPaths() {
    // Order follows HashMap iteration, not insertion order. The array is empty when no child path
    // was set.
    return m_ChildFieldsMap.keySet().toArray(new String[m_ChildFieldsMap.keySet().size()]);

  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Stream layout: version byte, exclude flag, m_Fields (may be null), then paths, child fields
    // and exclude flags as three parallel arrays of equal length. readExternal must read in
    // exactly this order.
    out.writeByte(VERSION);
    out.writeBoolean(m_bExcludeFields);
    out.writeObject(m_Fields);

    // The path list is taken once, so all three arrays share one index order.
    String [] strDataPaths = getChildDataPaths();

    Object[] objectFlds =  new Object[strDataPaths.length];
    boolean[] excludeFields= new boolean[strDataPaths.length];
    int nIndex = 0;

    for(nIndex = 0; nIndex < strDataPaths.length; nIndex++)
    {
      objectFlds[nIndex]= (getChildFields(strDataPaths[nIndex]));
      excludeFields[nIndex]= (isChildFieldsExclude(strDataPaths[nIndex]));
    }
    out.writeObject(strDataPaths);

    out.writeObject(objectFlds);

    out.writeObject(excludeFields);

  }


  @Override
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {

    in.readByte();
    m_bExcludeFields = in.readBoolean();
    m_Fields = (String[]) in.readObject();

    String[] strDataPaths = (String[]) in.readObject();
    Object[] arrObjectFlds  = (Object[]) in.readObject();
    boolean[] excludeFields = (boolean[]) in.readObject();
    int nIndex = 0;

    // Rebuilds both maps through setChildFields, so their key sets match again.
    for(nIndex = 0; nIndex < strDataPaths.length; nIndex++)
    {
      setChildFields(strDataPaths[nIndex],(String[]) arrObjectFlds[nIndex], excludeFields[nIndex]);
    }

  }

  /**
   * writer must be a HierarchicalStreamWriter and context a MarshallingContext; anything else
   * throws ClassCastException.
   */
  public void toXml(Object writer, Object context)
  {
    HierarchicalStreamWriter hsWriter= (HierarchicalStreamWriter) writer;
    MarshallingContext ctx = (MarshallingContext) context;

    // Attributes are added before any child node is converted, because the writer accepts
    // attributes only on the open element before its children.
    XStreamUtil.addAttribute(hsWriter , "V", Byte.toString(VERSION));
    XStreamUtil.addAttribute(hsWriter , "ExF", Boolean.toString(m_bExcludeFields));

    // With null fields no "Fld" node is written, and fromXml then leaves m_Fields as it was.
    if(m_Fields != null)
    {
      XStreamUtil.setNodeName(ctx, "Fld");
      XStreamUtil.convertAnother(ctx, m_Fields);
    }

    String [] strDataPaths = getChildDataPaths();
    String[][] objectFlds =  new String[strDataPaths.length][];
    boolean[] excludeFields= new boolean[strDataPaths.length];
    int nIndex = 0;

    for(nIndex = 0; nIndex < strDataPaths.length; nIndex++)
    {
      objectFlds[nIndex]= (getChildFields(strDataPaths[nIndex]));
      excludeFields[nIndex]= (isChildFieldsExclude(strDataPaths[nIndex]));
    }

    // The node names "DPth", "ChFld" and "Excl" must match those checked in fromXml.
    XStreamUtil.setNodeName(ctx, "DPth");
    XStreamUtil.convertAnother(ctx, strDataPaths);

    XStreamUtil.setNodeName(ctx, "ChFld");
    XStreamUtil.convertAnother(ctx, objectFlds);

    XStreamUtil.setNodeName(ctx, "Excl");
    XStreamUtil.convertAnother(ctx, excludeFields);

  }

  public void fromXml(Object reader, Object context)
  {
    HierarchicalStreamReader hsReader= (HierarchicalStreamReader) reader;
    UnmarshallingContext ctx = (UnmarshallingContext) context;

    Object oVal = null;
    // A missing "ExF" attribute keeps the current flag, which is true for a newly constructed
    // instance.
    String val = hsReader.getAttribute("ExF");
    if (val != null) {
      m_bExcludeFields = Boolean.valueOf(val).booleanValue();
    }

    String nodeName;
    // Empty defaults mean that absent child nodes produce no child entries.
    String[] strDataPaths= new String[0];
    Object[] arrObjectFlds= new Object[0];
    boolean[]  excludeFields= new boolean[0];

    // Child nodes are matched by name, so their order does not matter; unknown names are stepped
    // into and out of without being read.
    while (hsReader.hasMoreChildren())
    {
      hsReader.moveDown();
      nodeName= hsReader.getNodeName();
      if (nodeName.equals("Fld")) {
        oVal = XStreamUtil.convertAnother(ctx, this, String[].class);
        if (oVal != null) {
          m_Fields = (String[]) oVal;
        }
      }
      else if (nodeName.equals("DPth"))
      {
        oVal = XStreamUtil.convertAnother(ctx, this, String[].class);
        if (oVal != null) {
          strDataPaths = (String[]) oVal;
        }
      }
      else if (nodeName.equals("ChFld"))
      {
        // Read as String[][] so that each element casts to String[] when the maps are rebuilt.
        oVal = XStreamUtil.convertAnother(ctx, this, String[][].class);
        if (oVal != null) {
          arrObjectFlds = (Object[]) oVal;
        }
      }
      else if (nodeName.equals("Excl")) {
        oVal = XStreamUtil.convertAnother(ctx, this, boolean[].class);
        if (oVal != null) {
          excludeFields= (boolean[]) oVal;
        }
      }

      hsReader.moveUp();
    }

    int nIndex = 0;
    // Assumes "ChFld" and "Excl" hold at least as many entries as "DPth", as toXml writes them.
    for(nIndex = 0; nIndex < strDataPaths.length; nIndex++)
    {
     setChildFields(strDataPaths[nIndex],(String[]) arrObjectFlds[nIndex],excludeFields[nIndex]);

    }

  }
  /**
   * Determines if two ResponseSubsetVo instances are the same.
   * @param m Returns true if data member values in both objects are the same.
   */
  public boolean isSameAs(ResponseSubsetVo m) {
    if (m == null) {
      return false;
    }
    else if (this == m) {
      return true;
    } else if (m_bExcludeFields != m.m_bExcludeFields) {
      return false;
    } else if (!Arrays.equals(m_Fields, m.m_Fields)) {
      return false;
    } else {
      // Each side's child entries are flattened into parallel arrays in its own key-set order,
      // then compared position by position.
      String[] strThisDataPaths = getChildDataPaths();

      Object[] arrThisObj =  new Object[strThisDataPaths.length];
      boolean[] arrThisBoolean= new boolean[strThisDataPaths.length];
      int nIndex = 0;

      for(nIndex = 0; nIndex < strThisDataPaths.length; nIndex++)
      {
        arrThisObj[nIndex]= (getChildFields(strThisDataPaths[nIndex]));
        arrThisBoolean[nIndex]= (isChildFieldsExclude(strThisDataPaths[nIndex]));
      }

      String[] strThatDataPaths = m.getChildDataPaths();

      Object[] arrThatObj =  new Object[strThatDataPaths .length];
      boolean[] arrThatBoolean= new boolean[strThatDataPaths .length];

      for(nIndex = 0; nIndex < strThatDataPaths .length; nIndex++)
      {
        arrThatObj[nIndex]= m.getChildFields(strThatDataPaths [nIndex]);
        arrThatBoolean[nIndex]= m.isChildFieldsExclude(strThatDataPaths [nIndex]);
      }

      if (!Arrays.equals(strThisDataPaths,strThatDataPaths)) {
        return false;
      }
      else if (!Arrays.deepEquals(arrThisObj, arrThatObj)) {
        return false;
      }
      else if (!Arrays.equals(arrThisBoolean, arrThatBoolean)) {
        return false;
      } else {
        return true;
      }
    }
  }


  /**
   * Combines the same four members that equals compares.
   */
  public int hashCode() {
    int hash = 23;
    hash = HashCodeUtil.hash(hash, m_bExcludeFields);
    hash = HashCodeUtil.hash(hash, m_Fields);
    hash = HashCodeUtil.hash(hash, m_ChildFieldsMap);
    hash = HashCodeUtil.hash(hash, m_ChildExcludeMap);
    return hash;
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (obj.getClass() == ResponseSubsetVo.class) {
      ResponseSubsetVo m = (ResponseSubsetVo)obj;
      if (m_bExcludeFields != m.m_bExcludeFields) {
        return false;
      } else if (!isArrayEqual(m_Fields, m.m_Fields)) {
        return false;
      } else if (!isMapEqual(m_ChildFieldsMap, m.m_ChildFieldsMap)) {
        return false;
      } else if (!isMapEqual(m_ChildExcludeMap, m.m_ChildExcludeMap)) {
        return false;
      } else {
        return true;
      }
    } else {
      return false;
    }
  }


  /**
   * Compares two array objects.
   * @param o1 first object.
   * @param o2 second object.
   * @return returns true if contents of both array objects are equal.
   */
  private boolean isArrayEqual(Object o1, Object o2) {
    if (o1 == o2) {
      return true;
    }
    if (o1 == null || o2 == null) {
      return false;
    }
    // Array.getLength accepts any array type; a non-array argument throws
    // IllegalArgumentException.
    int len1 = Array.getLength(o1);
    int len2 = Array.getLength(o2);
    if (len1 != len2) {
      return false;
    }

    Object v1 = null;
    Object v2 = null;
    for (int i = 0; i < len1; i++) {
      v1 = Array.get(o1, i);
      v2 = Array.get(o2, i);
      if (!v1.equals(v2)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Compares two HashMap.
   * @param vObjectMap1 first map.
   * @param vObjectMap2 second map.
   * @return returns true if contents of both maps are equal.
   */
  private static boolean isMapEqual(Map vObjectMap1, Map vObjectMap2) {
    // Equal sizes plus every key of the first map found with an equal value in the second also
    // means that the key sets match.
    if (vObjectMap1.size() != vObjectMap2.size()) {
      return false;
    }

    Iterator iter = vObjectMap1.keySet().iterator();
    Object key = null;
    while (iter.hasNext()) {
      key = iter.next();
      if (!Objects.deepEquals(vObjectMap1.get(key), vObjectMap2.get(key))) {
        return false;
      }
    }
    return true;
  }

}
