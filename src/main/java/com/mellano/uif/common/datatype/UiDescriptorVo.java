/*
 * Holds the settings of a descriptor (key lookup values, location, target panel, backend
 * operation, flags, an untyped payload, and arrays of actions, request map items and input/output
 * data model names) and converts them to and from XStream XML. toXml writes the scalar fields as
 * short-named attributes and the payload and arrays as child nodes. fromXml reads the same
 * attribute names back, then walks the child nodes and dispatches on their names. isSameAs gives
 * field-by-field equality and toString gives a semicolon-separated text dump. Both XML methods
 * take Object parameters and cast them, so callers must pass XStream reader or writer and context
 * objects.
 */
package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Arrays;

public class UiDescriptorVo implements Serializable {

  /**
   * Changing this value makes instances serialized with the old value fail to deserialize with an
   * InvalidClassException.
   */
  private static final long serialVersionUID = -6909403170184706732L;
  
  /**
   * The string key fields and the boolean flags are stored as XML attributes; on read, an absent
   * attribute leaves its field unchanged, which is the default shown here for a fresh instance.
   */
  private String    m_keyDataModelName       = null;
  private String    m_keyString              = null;
  private boolean   m_keyIncludesFormName    = false;
  private String    m_keyScope               = null;
  private String    m_location               = null;
  private String    m_launchModeIfFound      = null;
  private boolean   m_skipInitialLoad        = false;
  private boolean   m_skipShow               = false;
  private String    m_targetPanelName        = null;
  /**
   * Untyped payload; toXml hands it to XStreamUtil.objectToXml under the name Desc, and fromXml
   * gets it back either through simpleObjectFromXml or from a Desc child node.
   */
  private Object    m_descriptorData         = null;
  private String    m_descriptorType         = null;
  private String    m_backendId              = null;
  private boolean   m_copyAll                = false;
  private ActionDescriptorVo[] m_existingActions = null;
  
  /**
   * The input and output name arrays are written under the node names InDM and OuDM so that
   * fromXml can tell these two String arrays apart.
   */
  private String[]  m_inputDataModelNames    = null;
  private RequestMapItemVo[] m_requestMapItems = null;
  private String    m_operationName          = null;
  private String    m_operationType          = null;
  
  private String[]  m_outputDataModelNames   = null;

  public UiDescriptorVo() {
  }

  public void setKeyDataModelName(final String keyDataModelName) {
    m_keyDataModelName = keyDataModelName;
  }

  public String getKeyDataModelName() {
    return m_keyDataModelName;
  }

  public void setKeyString(final String keyString) {
    m_keyString = keyString;
  }

  public String getKeyString() {
    return m_keyString;
  }

  public void setKeyIncludesFormName(final boolean keyIncludesFormName) {
    m_keyIncludesFormName = keyIncludesFormName;
  }

  public boolean isKeyIncludesFormName() {
    return m_keyIncludesFormName;
  }

  public void setKeyScope(final String keyScope) {
    m_keyScope = keyScope;
  }

  public String getKeyScope() {
    return m_keyScope;
  }

  public void setLocation(final String location) {
    m_location = location;
  }

  public String getLocation() {
    return m_location;
  }

  public void setLaunchModeIfFound(final String launchModeIfFound) {
    m_launchModeIfFound = launchModeIfFound;
  }

  public String getLaunchModeIfFound() {
    return m_launchModeIfFound;
  }

  public void setSkipInitialLoad(final boolean skipInitialLoad) {
    m_skipInitialLoad = skipInitialLoad;
  }

  public boolean isSkipInitialLoad() {
    return m_skipInitialLoad;
  }

  public void setSkipShow(final boolean skipShow) {
    m_skipShow = skipShow;
  }

  public boolean isSkipShow() {
    return m_skipShow;
  }

  public void setTargetPanelName(final String targetPanelName) {
    m_targetPanelName = targetPanelName;
  }

  public String getTargetPanelName() {
    return m_targetPanelName;
  }
  
  public void setDescriptorData(final Object descriptorData) {
    m_descriptorData = descriptorData;
  }
  
  public Object getDescriptorData() {
    return m_descriptorData;
  }
  
  public void setDescriptorType(final String descriptorType) {
    m_descriptorType = descriptorType;
  }
  
  public String getDescriptorType() {
    return m_descriptorType;
  }
  
  public void setBackendId(final String backendId) {
    m_backendId = backendId;
  }

  public String getBackendId() {
    return m_backendId;
  }

  public void setCopyAll(final boolean copyAll) {
    m_copyAll = copyAll;
  }

  public boolean isCopyAll() {
    return m_copyAll;
  }

  public void setExistingActions(
      final ActionDescriptorVo[] existingActions) {
    m_existingActions = existingActions;
  }

  public ActionDescriptorVo[] getExistingActions() {
    return m_existingActions;
  }

  public void setInputDataModelNames(final String[] inputDataModelNames) {
    m_inputDataModelNames = inputDataModelNames;
  }

  public String[] getInputDataModelNames() {
    return m_inputDataModelNames;
  }
  
  public void setRequestMapItems(final RequestMapItemVo[] requestMapItems) {
    m_requestMapItems = requestMapItems;
  }

  public RequestMapItemVo[] getRequestMapItems() {
    return m_requestMapItems;
  }
  
  public void setOperationName(final String operationName) {
    m_operationName = operationName;
  }

  public String getOperationName() {
    return m_operationName;
  }

  public void setOperationType(final String operationType) {
    m_operationType = operationType;
  }

  public String getOperationType() {
    return m_operationType;
  }

  public void setOutputDataModelNames(final String[] outputDataModelNames) {
    m_outputDataModelNames = outputDataModelNames;
  }

  public String[] getOutputDataModelNames() {
    return m_outputDataModelNames;
  }
  
  /**
   * Casts its arguments to XStream's writer and marshalling context, so any other argument types
   * throw ClassCastException. All attributes are added before any child is converted, because an
   * XStream writer takes attributes on a node only before its child nodes are started.
   */
  public void toXml(Object writer, Object contextIn) {
    final HierarchicalStreamWriter hsWriter =
        (HierarchicalStreamWriter)writer;
    final MarshallingContext ctx = (MarshallingContext)contextIn;

    XStreamUtil.addAttribute(hsWriter, "DM", m_keyDataModelName);
    XStreamUtil.addAttribute(hsWriter, "Key", m_keyString);
    XStreamUtil.addAttribute(hsWriter, "KSc", m_keyScope);
    XStreamUtil.addAttribute(hsWriter, "Loc", m_location);
    XStreamUtil.addAttribute(hsWriter, "LMF", m_launchModeIfFound);
    XStreamUtil.addAttribute(hsWriter, "TPnl", m_targetPanelName);
    XStreamUtil.addAttribute(hsWriter, "DTy", m_descriptorType);
    XStreamUtil.addAttribute(hsWriter, "BkId", m_backendId);
    XStreamUtil.addAttribute(hsWriter, "OpNm", m_operationName);
    XStreamUtil.addAttribute(hsWriter, "OpTy", m_operationType);

    // The flags are always written as true or false, whereas the string attributes go through
    // XStreamUtil.addAttribute.
    hsWriter.addAttribute("KIF", Boolean.toString(m_keyIncludesFormName));
    hsWriter.addAttribute("SkIL", Boolean.toString(m_skipInitialLoad));
    hsWriter.addAttribute("SkSh", Boolean.toString(m_skipShow));
    hsWriter.addAttribute("CpAl", Boolean.toString(m_copyAll));
    
    // Child order is payload, actions, request map items, input names, output names; fromXml
    // matches children by node name, not by position.
    XStreamUtil.objectToXml(m_descriptorData, "Desc", hsWriter, ctx);
    
    XStreamUtil.convertAnother(ctx, m_existingActions);
    
    XStreamUtil.convertAnother(ctx, m_requestMapItems);
    
    // The node name is set just before each String array, since the two arrays share a type and
    // could not otherwise be told apart on read.
    XStreamUtil.setNodeName(ctx, "InDM");
    XStreamUtil.convertAnother(ctx, m_inputDataModelNames);
    
    XStreamUtil.setNodeName(ctx, "OuDM");
    XStreamUtil.convertAnother(ctx, m_outputDataModelNames);
  }
  
  /**
   * Fills this instance from the current XML node; any field whose attribute or child is absent
   * keeps its current value. Boolean.parseBoolean gives true only for the text true in any letter
   * case, so a flag written as yes reads back as false.
   */
  public void fromXml(Object reader, Object contextIn) {
    final HierarchicalStreamReader hsReader =
        (HierarchicalStreamReader)reader;
    final UnmarshallingContext ctx = (UnmarshallingContext)contextIn;

    String val;

    val = hsReader.getAttribute("DM");
    if(val != null)
      m_keyDataModelName = val;

    val = hsReader.getAttribute("Key");
    if(val != null)
      m_keyString = val;

    val = hsReader.getAttribute("KSc");
    if(val != null)
      m_keyScope = val;

    val = hsReader.getAttribute("Loc");
    if(val != null)
      m_location = val;

    val = hsReader.getAttribute("LMF");
    if(val != null)
      m_launchModeIfFound = val;

    val = hsReader.getAttribute("TPnl");
    if(val != null)
      m_targetPanelName = val;

    val = hsReader.getAttribute("DTy");
    if(val != null)
      m_descriptorType = val;

    val = hsReader.getAttribute("BkId");
    if(val != null)
      m_backendId = val;

    val = hsReader.getAttribute("OpNm");
    if(val != null)
      m_operationName = val;

    val = hsReader.getAttribute("OpTy");
    if(val != null)
      m_operationType = val;

    val = hsReader.getAttribute("KIF");
    if(val != null)
      m_keyIncludesFormName = Boolean.parseBoolean(val);

    val = hsReader.getAttribute("SkIL");
    if(val != null)
      m_skipInitialLoad = Boolean.parseBoolean(val);

    val = hsReader.getAttribute("SkSh");
    if(val != null)
      m_skipShow = Boolean.parseBoolean(val);

    val = hsReader.getAttribute("CpAl");
    if(val != null)
      m_copyAll = Boolean.parseBoolean(val);
    
    Object oVal; 
    
    // The payload is first tried as a simple value named Desc; a Desc child is read as a complex
    // object only when m_descriptorData is still null. As a result, if the field was already
    // non-null before this call, a Desc child is skipped and the old value is kept.
    oVal = XStreamUtil.simpleObjectFromXml("Desc", hsReader);
    if(oVal != null)
      m_descriptorData = oVal;
    
    // Each child is entered with moveDown and left with moveUp, including children with
    // unrecognized names, which are passed over without reading their content.
    while(hsReader.hasMoreChildren()) {
      hsReader.moveDown();

      final String nodeName = hsReader.getNodeName();

      if (nodeName.equals("Desc") && m_descriptorData == null) {
        oVal = XStreamUtil.complexObjectFromXml(this, hsReader, ctx);
        if(oVal != null)
          m_descriptorData = oVal;
      }
      else if (nodeName.equals(XStreamUtil.ActDescVoAlias)) {
        oVal = XStreamUtil.convertAnother(ctx,
            this, ActionDescriptorVo[].class);
        if(oVal != null)
          m_existingActions = (ActionDescriptorVo[])oVal;
      }
      else if (nodeName.equals(XStreamUtil.ReqMapItVoAlias)) {
        oVal = XStreamUtil.convertAnother(ctx,
            this, RequestItemVo[].class);
        if(oVal != null)
          m_requestMapItems = (RequestMapItemVo[])oVal;
      }
      else if (nodeName.equals("InDM")) {
        oVal = XStreamUtil.convertAnother(ctx,
            this, String[].class);
        if(oVal != null)
          m_inputDataModelNames = (String[])oVal;
      }
      else if (nodeName.equals("OuDM")) {
        oVal = XStreamUtil.convertAnother(ctx,
            this, String[].class);
        if(oVal != null)
          m_outputDataModelNames = (String[])oVal;
      }
      
      hsReader.moveUp();
    }
  }
  
  /**
   * A null argument gives false and the same reference gives true. Otherwise the flags are
   * compared first, then the strings, name arrays and object fields, returning false at the first
   * difference.
   */
  public boolean isSameAs(final UiDescriptorVo that) {
    if (that == null)
      return false;

    if (this == that)
      return true;

    if (this.m_keyIncludesFormName != that.m_keyIncludesFormName)
      return false;

    if (this.m_skipInitialLoad != that.m_skipInitialLoad)
      return false;

    if (this.m_skipShow != that.m_skipShow)
      return false;

    if (this.m_copyAll != that.m_copyAll)
      return false;

    if (!XStreamUtil.checkEquality(this.m_keyDataModelName,
        that.m_keyDataModelName)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_keyString,that.m_keyString)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_keyScope,that.m_keyScope)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_location,that.m_location)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_launchModeIfFound,
        that.m_launchModeIfFound)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_targetPanelName,
        that.m_targetPanelName)) {
      return false;
    }
    
    if (!XStreamUtil.checkEquality(this.m_descriptorType,
        that.m_descriptorType)) {
      return false;
    }
    
    if (!XStreamUtil.checkEquality(this.m_backendId, that.m_backendId)) {
      return false;
    }
    
    if (!XStreamUtil.checkEquality(this.m_operationName, that.m_operationName)) {
      return false;
    }
    
    if (!XStreamUtil.checkEquality(this.m_operationType, that.m_operationType)) {
      return false;
    }

    // Arrays.equals compares element by element and treats two null arrays as equal, so [a,b]
    // against [a,b] is equal while [a,b] against [b,a] is not.
    if (!Arrays.equals(this.m_inputDataModelNames,
        that.m_inputDataModelNames)) {
      return false;
    }

    if (!Arrays.equals(this.m_outputDataModelNames, that.m_outputDataModelNames)) {
      return false;
    }
    
    if (!XStreamUtil.checkEquality(this.m_existingActions, that.m_existingActions)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_requestMapItems, that.m_requestMapItems)) {
      return false;
    }

    if (!XStreamUtil.checkEquality(this.m_descriptorData,
        that.m_descriptorData)) {
      return false;
    }

    return true;
  }
  
  /**
   * Produces {Name=value;...} and leaves out the four boolean flags. Each array is nested as
   * {Label=el1;el2;};. For example, input names [a,b] give {InputDataModelNames=a;b;}; and a null
   * array gives {InputDataModelNames=};.
   */
  public String toString() {
    final char e = ';';
    final StringBuffer b = new StringBuffer(1024).append('{');
    
    b.append("DescriptorData=").append(getDescriptorData()).append(e);
    b.append("DescriptorType=").append(getDescriptorType()).append(e);
    b.append("KeyDataModelName=").append(getKeyDataModelName()).append(e);
    b.append("KeyScope=").append(getKeyScope()).append(e);
    b.append("KeyString=").append(getKeyString()).append(e);
    b.append("LaunchModeIfFound=").append(getLaunchModeIfFound()).append(e);
    b.append("Location=").append(getLocation()).append(e);
    b.append("TargetPanelName=").append(getTargetPanelName()).append(e);
    b.append("BackendId=").append(getBackendId()).append(e);
    b.append("OperationName=").append(getOperationName()).append(e);
    b.append("OperationType=").append(getOperationType()).append(e);
    
    b.append("{InputDataModelNames=");
    toString(getInputDataModelNames(), b, e);
    b.append("}").append(e);
    
    b.append("{OutputDataModelNames=");
    toString(getOutputDataModelNames(), b, e);
    b.append("}").append(e);
    
    b.append("{ExistingActions=");
    toString(getExistingActions(), b, e);
    b.append("}").append(e);
    
    b.append("{RequestMapItems=");
    toString(getRequestMapItems(), b, e);
    b.append("}").append(e);
    
    return b.append('}').toString();
  }
  
  /**
   * Appends each element followed by the separator, using the element's string form, so null
   * elements print as null; a null array appends nothing.
   */
  private void toString(Object[] arr, StringBuffer b, char e) {
    if(arr != null) {
      for (int i = 0; i < arr.length; i++) {
        b.append(arr[i]).append(e);
      }
    }
  }
}
