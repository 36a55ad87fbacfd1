package com.mellano.uif.common.datatype;

import mellano.core.CoreRuntimeException;
import mellano.core.Money;
import mellano.core.datapath.CoreDataPath;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoClass;
import mellano.core.vo.VoBase;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.LStr;
import com.mellano.uif.common.UifMetaDataFetcher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Xdo is a generic data object that holds field values by name and can be
 * converted to and from POJOs, VoBase objects, maps, lists and arrays. It can be
 * written out through Java serialization or XStream. An Xdo is associated with an
 * XdoFactory and a metadata name (the class qualified name for POJOs).
 */
public final class Xdo extends VoBase implements Cloneable, Externalizable {
	private static final long serialVersionUID = 32898003471098099L;
	private static final byte VERSION_1 = 0x1;
	private static final String RETURN = "$Return";

	/**
	 * One context map per thread, reused by every data path call on that thread. Callers clear it
	 * before each use.
	 */
	private static ThreadLocal s_dpCtxMapThreadLocal = new ThreadLocal<Map<String, Xdo>>() {
		protected Map<String, Xdo> initialValue() {
			return new HashMap<String, Xdo>(1, 1.0f);
		}
	};

	private static Map<String, Object> getDataPathCtxMap() {
		return (Map<String, Object>) s_dpCtxMapThreadLocal.get();
	}

	private static XdoDataPathHandler s_dpHandler = new XdoDataPathHandler();

	static final Logger LOGGER = Logger.getLogger("com.mellano.uif.common.datatype");
	private static ConcurrentHashMap<Class, ArrayList<Class>> s_mapCls2Ancestors = new ConcurrentHashMap<Class, ArrayList<Class>>();
	/**
	 * Keyed by "name1:name2" and filled in both orders by getClosestCommonAncestor.
	 */
	private static ConcurrentHashMap<String, Class> s_mapClassPair2Ancestor = new ConcurrentHashMap<String, Class>();

	/**
	 * Gives every child-Xdo change a stamp that increases across all Xdos. Comparing
	 * getUpdatedChildCounter values shows which Xdo had a child replaced more recently.
	 */
	private static AtomicLong globalUpdatedChildCounter = new AtomicLong(0L);
	private transient long updatedChildCounter = 0L;

	/*
	 * Reference to the factory associated with this Xdo
	 */
	private transient XdoFactory m_Factory;

	/*
	 * Name of the Metadata associated with this Xdo
	 */
	private String m_strMetaDataName = "";// Keep this string interned.

	// Metadata names that are skipped by the dynamic field checks
	private static HashSet<String> m_lstSkipDynFldsChk = new HashSet<String>();

	// volatile: each thread sees the other's flag at once, so the waits below end and a setter and
	// a serialization never run together.
	private volatile boolean isSerializing = false;
	private volatile boolean isBeingModified = false;
	private volatile boolean isHashing = false;

	static {
		// Registered once when the class loads, so data paths starting with $Xdo can resolve
		// against the context map.
		mellano.core.datapath.CoreDataPath.addDataPathContextHandler(s_dpHandler);
		m_lstSkipDynFldsChk.add("com.mellano.uif.server.datatype.search.UifSearchInfoVo");
		m_lstSkipDynFldsChk.add("com.mellano.uif.server.datatype.search.UifSearchCriteriaVo");
		m_lstSkipDynFldsChk.add("com.mellano.uif.server.datatype.search.UifSortCriteriaVo");

	}

	/**
	 * Default public constructor, mostly for serialization/de-serialization
	 */
	public Xdo() {
	}

	/**
	 * Constructor for creating an Xdo of type 'strMetaDataName' associated with the given factory
	 *
	 * @param factory
	 * @param strMetaDataName
	 * 
	 */
	Xdo(XdoFactory factory, String strMetaDataName) {
		setXdoFactory(factory);
		setMetaDataName(strMetaDataName);
	}

	/**
	 * Sets the Xdo factory to the value specified in the method parameter.
	 * 
	 * 
	 * @param factory,
	 *            the value for factory
	 */
	void setXdoFactory(XdoFactory factory) {
		m_Factory = factory;
	}

	/**
	 * Gets the XdoFactory associated with this Xdo
	 * 
	 * 
	 * @return the value for factory
	 */
	XdoFactory getXdoFactory() {
		return m_Factory;
	}

	/**
	 * Gets MetaDataInfo name (class qualified name for POJOs) associated with this XDO
	 * 
	 * 
	 * @return the value for MetaData
	 */
	public String getMetaDataName() {
		// setMetaDataName may store null; readers always get "" instead.
		return m_strMetaDataName == null ? "" : m_strMetaDataName;
	}

	/**
	 * Sets the metadata name
	 * 
	 * @param strMetaDataName
	 */
	void setMetaDataName(String strMetaDataName) {
		// Keep this string interned.
		m_strMetaDataName = strMetaDataName != null ? strMetaDataName.intern() : null;
	}

	/**
	 * DO NOT CALL. For internal use only.
	 *
	 * @serialData Writes out the Objects state
	 * @param out
	 *            the <code>ObjectOutput</code> stream
	 * @throws IOException
	 *             if there is a problem accessing the resource
	 */
	public synchronized void writeExternal(ObjectOutput out) throws IOException {
		// The flag is raised before waiting. Setters that start afterwards see it and block in
		// dummySync on this monitor until the write finishes, while a setter already running is
		// allowed to complete first.
		this.isSerializing = true;
		while (this.isBeingModified) {
		}
		try {
			// Stream layout: version byte, metadata name, then base state. readExternal must read
			// in the same order. writeUTF throws if the name exceeds 65535 encoded bytes.
			out.writeByte(VERSION_1);
			out.writeUTF(getMetaDataName());
			super.writeExternal(out);
		} finally {
			this.isSerializing = false;
		}
	}

	/**
	 * DO NOT CALL. For internal use only.
	 * 
	 * @serialData Reads in the Objects state
	 * @param in
	 *            the <code>ObjectInput</code> stream
	 * @throws IOException
	 *             if there is a problem accessing the resource
	 * @throws ClassNotFoundException
	 *             if a problem occurred creating objects
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read only to advance the stream; its value is not checked.
		in.readByte();// Read the version#
		setMetaDataName(in.readUTF());
		super.readExternal(in);
	}

	/**
	 * DO NOT CALL. For internal use only.
	 * Writes out the Xdo state that is changed from default.
	 * 
	 * 
	 */
	public void toXml(Object writer, Object context) {
		// writer is the current HierarchicalStreamWriter
		com.thoughtworks.xstream.io.HierarchicalStreamWriter hsWriter = (com.thoughtworks.xstream.io.HierarchicalStreamWriter) writer;
		com.thoughtworks.xstream.converters.MarshallingContext ctx = (com.thoughtworks.xstream.converters.MarshallingContext) context;

		// version
		com.mellano.uif.client.connection.XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));

		// MetaData
		com.mellano.uif.client.connection.XStreamUtil.addAttribute(hsWriter, "MData", m_strMetaDataName);

		// Xdov2
		com.mellano.uif.client.connection.XStreamUtil.addAttribute(hsWriter, "VV", "2");

		// flags
		com.mellano.uif.client.connection.XStreamUtil.addAttribute(hsWriter, "Flg", Integer.toString(getFlags_()));

		// Dirty fields
		Object[] dirtyfieldsArr = null;

		Map<String, Object> valuesMap = null;

		// With transient fields present, the value map and the dirty keys are stripped from
		// copies, so writing XML leaves the live Xdo unchanged.
		if (getTransientFields() != null && getTransientFields().size() >= 1) {
			if (valueMap_() != null) {
				valuesMap = (Map<String, Object>) ((HashMap<String, Object>) valueMap_()).clone();
			}

			Set<String> dirtyFieldsSet = null;
			if (getDirtyFields_() != null) {
				dirtyFieldsSet = ((HashMap<String, Object>) ((HashMap<String, Object>) getDirtyFields_()).clone())
						.keySet();
			}

			stripTransientFields(valuesMap, dirtyFieldsSet);

			if (dirtyFieldsSet != null) {
				dirtyfieldsArr = dirtyFieldsSet.toArray(new String[0]);
			}
		} else {
			if (getDirtyFields_() != null) {
				dirtyfieldsArr = getDirtyFields_().keySet().toArray(new String[0]);
			}

			// Without transient fields, the live maps are written directly with no copy.
			valuesMap = valueMap_();
		}

		// DFld is omitted when there is no dirty map, and fromXml then leaves the dirty map null.
		// An empty dirty map is still written, so the two cases survive a round trip.
		if (dirtyfieldsArr != null) {
			com.mellano.uif.client.connection.XStreamUtil.setNodeName(ctx, "DFld");
			com.mellano.uif.client.connection.XStreamUtil.convertAnother(ctx, dirtyfieldsArr);
		}

		com.mellano.uif.client.connection.XStreamUtil.setNodeName(ctx, "Data");
		com.mellano.uif.client.connection.XStreamUtil.convertAnother(ctx, valuesMap);
	}

	/**
	 * DO NOT CALL. For internal use only.
	 * Reads from Xml how the Xdo was written out to the stream.
	 * 
	 * 
	 */
	public void fromXml(Object reader, Object context) {
		// reader is current HierarchicalStreamReader
		com.thoughtworks.xstream.io.HierarchicalStreamReader hsReader = (com.thoughtworks.xstream.io.HierarchicalStreamReader) reader;
		com.thoughtworks.xstream.converters.UnmarshallingContext ctx = (com.thoughtworks.xstream.converters.UnmarshallingContext) context;

		// we don't read version (ignored for now)

		// MetaData
		String val = hsReader.getAttribute("MData");
		m_strMetaDataName = val;
		reset();

		// flags
		val = hsReader.getAttribute("Flg");
		if (val != null) {
			setFlags_(Integer.parseInt(val));
		}

		while (hsReader.hasMoreChildren()) {
			hsReader.moveDown();
			String nodeName = hsReader.getNodeName();

			if (nodeName.equals("DFld")) {
				Object oVal = com.mellano.uif.client.connection.XStreamUtil.convertAnother(ctx, this, String[].class);
				if (oVal != null) {
					String[] drtyFlds = (String[]) oVal;
					for (int i = 0; i < drtyFlds.length; i++) {
						super.markFieldDirty(drtyFlds[i]);
					}
				}

				// ensure the dirty fields map exists, even if it stays empty
				if (this.getDirtyFields_() == null) {
					// Marking a placeholder name is the way to make the dirty map exist. Clearing
					// it at once leaves the map empty but non-null, matching the written state.
					super.markFieldDirty("XXX____XXXX____XXXX");
					this.getDirtyFields_().clear();
				}

			} else if (nodeName.equals("Data")) {
				Object oVal = com.mellano.uif.client.connection.XStreamUtil.convertAnother(ctx, this, HashMap.class);
				if (oVal != null) {
					HashMap map = (HashMap) oVal;
					Iterator iter = map.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						// Values are put straight into the value map. They skip the conversion,
						// dirty marking and child counter of setFieldValue.
						valueMap_().put(key, map.get(key));
					}
				}
			}

			hsReader.moveUp();
		}
	}

	/**
	 * DO NOT CALL. For internal use only.
	 * Returns true if 'this' is same as 'that', comparing flags, metadata name, dirty fields and values.
	 * 
	 * 
	 */
	public boolean isSameAs(Xdo that) {
		if (that == null) {
			return false;
		} else if (this == that) {
			return true;
		}

		if (getFlags_() != that.getFlags_()) {
			return false;
		}

		// Metadata is compared as stored; an Xdo read from XML may hold null where another holds
		// "".
		if (!com.mellano.uif.client.connection.XStreamUtil.checkEquality(m_strMetaDataName, that.m_strMetaDataName)) {
			return false;
		}

		if (!com.mellano.uif.client.connection.XStreamUtil.checkEquality(getDirtyFields_(), that.getDirtyFields_())) {
			return false;
		}

		if (!com.mellano.uif.client.connection.XStreamUtil.checkEquality(valueMap_(), that.valueMap_())) {
			return false;
		}

		return true;
	}

	/**
	 * Sets the value of a field in the Xdo as the passed in parameter. Arrays and lists are
	 * converted into Xdo arrays, simple types and dates are cloned, and other objects
	 * (VoBase, Map, POJO) are converted into Xdos.
	 * 
	 * @param strFieldName
	 *            The name of the field in the xdo to set.
	 * 
	 * @param vObject
	 *            The object that needs to be set as a value.
	 */
	public void setValue(String strFieldName, Object vObject) {
		setFieldValue(strFieldName, vObject, new IdentityHashMap<Object, Object>());
	}

	private void setFieldValue(String strFldName, Object srcObj, Map<Object, Object> vmap) {
		// An empty name is rejected; a null name fails on length().
		if (strFldName.length() <= 0) {
			throw new IllegalArgumentException("Field name is empty");
		}

		boolean isValAnXdo = false;
		Object val = null;
		if (srcObj != null) {
			XdoDataTypes.Type type = XdoDataTypes.getType(srcObj.getClass());

			// An Xdo value is stored by reference, not copied. The child counter advances only
			// when a different Xdo instance replaces the current value.
			if (type == XdoDataTypes.Type.XDO) {
				val = srcObj;

				if (val != getValue_(strFldName)) {
					isValAnXdo = true;
				}
			} else if (vmap.containsKey(srcObj)) {
				val = vmap.get(srcObj);
			} else if (type == XdoDataTypes.Type.ARRAY) {
				val = Xdo.fromObjArrToXdoArr(srcObj, m_Factory, vmap);
			} else if (type == XdoDataTypes.Type.JUDATE) {
				val = new Date(((Date) srcObj).getTime());
			} else if (type == XdoDataTypes.Type.SIMPLE) {
				val = Xdo.cloneSimpleType_(srcObj);
			} else if (type == XdoDataTypes.Type.NONCONVERT) {
				val = srcObj;
			} else if (type == XdoDataTypes.Type.LIST) {
				val = Xdo.fromListToXdoArr((List) srcObj, m_Factory, vmap);
			} else // Check all other types (VoBase, Map, POJO) if we can convert it to an Xdo
			{
				val = Xdo.fromLookUpTypesToXdo(srcObj, m_Factory, vmap);
			}
		}

		// The flag is raised before the check, so a serialization or hash that starts now waits
		// for this setter; one already running makes it step back and wait on the monitor.
		this.isBeingModified = true;
		while (this.isSerializing || this.isHashing) {
			this.isBeingModified = false;
			this.dummySync();
			this.isBeingModified = true;
		}

		try {
			setValue_(strFldName, val);

			if (isValAnXdo) {
				this.updatedChildCounter = this.globalUpdatedChildCounter.incrementAndGet();
			}
		} finally {
			this.isBeingModified = false;
		}
	}

	public void clearField(String field) {
		// The flag is raised before the check, so a serialization or hash that starts now waits
		// for this setter; one already running makes it step back and wait on the monitor.
		this.isBeingModified = true;
		while (this.isSerializing || this.isHashing) {
			this.isBeingModified = false;
			this.dummySync();
			this.isBeingModified = true;
		}

		// The counter advances before the clear, and only when the removed value was an Xdo.
		if (getFieldValue_(field) instanceof Xdo) {
			this.updatedChildCounter = globalUpdatedChildCounter.incrementAndGet();
		}

		try {
			super.clearField(field);
		} finally {
			this.isBeingModified = false;
		}
	}

	private synchronized void dummySync() {
		/* don't need anything to go in here. */
	}

	/**
	 * Gets the value of the field requested. The behaivor when a context is requested for which
	 * a value of a VO is requested will be undefined.
	 * 
	 * 
	 * @param strFieldName
	 *            The name of the field to be retrieved, it could be a path name by separating
	 *            names of the hierarchy of field names using a colon (":")
	 * 
	 * @return the value or null
	 */
	public Object getValue(String strFieldName) {
		Object val = null;
		// A single-token name reads the value map directly; only paths with a colon take the
		// slower data path walk.
		boolean bIsSingleToken = CoreDataPath.isSingleTokenPath(strFieldName);
		if (bIsSingleToken) {
			val = getValue_(strFieldName);
		} else {// dataPath case
			val = getValue(strFieldName, null);
		}

		return val;
	}

	/**
	 * Internal use only!
	 */
	Object getFieldValue_(String strFieldName) {
		return getValue_(strFieldName);
	}

	/**
	 * Internal use only!
	 */
	// Creates an empty Xdo with the same factory and metadata name
	protected VoBase newInstance() {
		// The new Xdo shares this Xdo's factory and metadata name but holds no values.
		return createXdo(getXdoFactory(), getMetaDataName());
	}

	public Object clone()
	{
		return super.clone();
	}

	protected void additionalStateToClone_(VoBase clonedObject) {
	}

	/**
	 * Copies the data of this Xdo to a new Xdo with the same factory and metadata name.
	 * 
	 */
	public Object copyData() {
		Xdo newXdo = (Xdo) newInstance();

		copyData(newXdo);

		return newXdo;
	}

	public void copyData(Object target) {
		super.copyData(target);
	}

	public void copyData(Object target, boolean bDirtyFieldsOnly) {
		super.copyData(target, bDirtyFieldsOnly);
	}

	protected void additionalStateToCopy_(VoBase target) {
		copyMembers(this, (Xdo) target);
	}

	public void mergeData(Xdo target, boolean onlyDirtyFlds) {
		super.mergeData_(target, onlyDirtyFlds);
	}

	public void copyOnlyFieldsInTarget(Xdo target, boolean onlyDirtyFlds) {
		super.copyOnlyFieldsInTarget_(target, onlyDirtyFlds);
	}

	public void moveDataAndClear(Xdo target) {
		super.moveDataAndClear_(target);
		// Factory and metadata name go to the target before this Xdo drops its own.
		copyMembers(this, target);
		// Clear out Xdos information if I have any
		m_Factory = null;
		m_strMetaDataName = "";
	}

	public boolean isEmpty(String fieldName) {
		return super.isEmpty(fieldName);
	}

	public boolean equals(Object compareToXdo) {
		return super.equals(compareToXdo);
	}

	protected boolean additionalStateToCompare_(VoBase target) {
		boolean blReturnVal = true;

		Xdo compareToXdo = (Xdo) target;

		// Equality also requires the same metadata name; a null name counts as "".
		if (!getMetaDataName().equals(compareToXdo.getMetaDataName())) {
			blReturnVal = false;
			return blReturnVal;
		}

		return blReturnVal;
	}

	public Map<String, String> additionalStateToPrint_() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MetaDataName", getMetaDataName());
		return map;
	}

	protected int additionalHashCode_() {
		// Consistent with additionalStateToCompare_: equal metadata names give equal
		// contributions.
		return getMetaDataName().hashCode();
	}

	/********************************** HELPER METHODS *****************************************************/
	private static Xdo createXdo(XdoFactory factory, Object srcObj) {
		return createXdo(factory, getMdNameForClass(srcObj.getClass()));
	}

	private static Xdo createXdo(XdoFactory factory, Class clazz) {
		return createXdo(factory, getMdNameForClass(clazz));
	}

	private static Xdo createXdo(XdoFactory factory, String strMdName) {
		return new Xdo(factory, strMdName);
	}

	/**
	 * String[] gives "java.lang.String[]" and int[] gives "int[]". A two-dimensional String[][]
	 * gives "[Ljava.lang.String;[]".
	 */
	private static String getMdNameForClass(Class clazz) {
		String mdName = "";

		if (!clazz.isArray()) {
			mdName = clazz.getName();
		} else {
			mdName = clazz.getComponentType().getName();
			mdName += "[]";
		}

		return mdName;
	}

	/**
	 * Converts the input object to an Xdo associated with the specified Xdo
	 * factory. The object can be, among others, a VoBase, a POJO, a map or an array.
	 * Changes made later to mutable values of the source object are not reflected in
	 * the Xdo.
	 * 
	 * 
	 * @return returns the Xdo object.
	 * @param vObject
	 *            The object to be converted.
	 * @param factory
	 *            The factory to be associated with the created
	 *            Xdos.
	 */
	public static Xdo fromObject(Object vObject, XdoFactory factory) {
		return fromObjToXdo(vObject, factory, new IdentityHashMap<Object, Object>());
	}

	private static Xdo fromObjToXdo(Object srcObj, XdoFactory fac, Map<Object, Object> vmap) {
		if (srcObj == null) {
			return null;
		}

		Class srcType = srcObj.getClass();

		XdoDataTypes.Type type = XdoDataTypes.getType(srcType);

		if (type == XdoDataTypes.Type.XDO) {
			// An Xdo input is returned as is, not copied.
			return (Xdo) srcObj;
		}

		Xdo retXdo = null;

		if (type == XdoDataTypes.Type.JUDATE) {
			Date date = new Date(((Date) srcObj).getTime());
			retXdo = createXdo(fac, Date.class);

			// Non-structured values are wrapped under the "$Return" field. For example, Integer 5
			// becomes an Xdo named "java.lang.Integer" with $Return = 5. toObjectFromXdo reads
			// them back from the same field.
			retXdo.setValue_(Xdo.RETURN, date);
		} else if (type == XdoDataTypes.Type.SIMPLE) {
			retXdo = createXdo(fac, srcType);

			retXdo.setValue_(Xdo.RETURN, Xdo.cloneSimpleType_(srcObj));
		} else if (type == XdoDataTypes.Type.ARRAY) {
			retXdo = createXdo(fac, srcType);

			retXdo.setValue_(Xdo.RETURN, fromObjArrToXdoArr(srcObj, fac, vmap));
		} else if (type == XdoDataTypes.Type.LIST) {
			retXdo = createXdo(fac, srcType);

			retXdo.setValue_(Xdo.RETURN, fromListToXdoArr((List) srcObj, fac, vmap));
		} else if (type == XdoDataTypes.Type.NONCONVERT) {
			retXdo = createXdo(fac, srcType);
			retXdo.setValue_(Xdo.RETURN, srcObj);
		} else if (vmap.containsKey(srcObj)) {
			retXdo = (Xdo) vmap.get(srcObj);
		} else // Check all other types (VoBase, Map, POJO) if we can convert it to an Xdo
		{
			retXdo = fromLookUpTypesToXdo(srcObj, fac, vmap);
		}

		return retXdo;
	}

	private static Object fromObjArrToXdoArr(Object srcObjArr, XdoFactory fac, Map<Object, Object> vmap) {
		// Multi-dimensional arrays are rejected before any element is converted.
		if (!XdoDataTypes.isSingleDimension(srcObjArr.getClass())) {
			throw new CoreRuntimeException(LStr.make("XDO_ONLY_SINGLE_DIM_ARRAY_SUP"));
		}

		int nLength = Array.getLength(srcObjArr);
		String strArrayType = srcObjArr.getClass().getComponentType().getName();
		// True only for primitive component types such as int or double. Object arrays keep each
		// element's own metadata, and null elements stay null.
		boolean isPrimType = mellano.core.util.ConvertType.isPrimitiveType(strArrayType);

		try {
			Object vNewArray = Array.newInstance(Xdo.class, nLength);

			// The new array is registered before its elements are converted, so an element that
			// refers back to this array resolves to the new array instead of recursing.
			vmap.put(srcObjArr, vNewArray);

			Xdo xdo = null;

			for (int nIndex = 0; nIndex < nLength; ++nIndex) {
				xdo = fromObjToXdo(Array.get(srcObjArr, nIndex), fac, vmap);

				// Array.get boxes primitives, so the element Xdos would carry the wrapper name.
				// For int[]{1, 2} each element's metadata is reset to "int" rather than
				// "java.lang.Integer". Primitive elements are never null, so xdo is non-null here.
				if (isPrimType) {
					xdo.setMetaDataName(strArrayType);
				}

				Array.set(vNewArray, nIndex, xdo);
			}

			return vNewArray;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcObjArr.getClass().getName(),
					Xdo.class.getName()), t);
		}
	}

	private static Object fromListToXdoArr(List srcList, XdoFactory fac, Map<Object, Object> vmap) {
		// Every list conversion is logged at INFO. Lists always come back as Xdo arrays.
		LOGGER.log(LogLevel.INFO, "XDO_LIST_CONVERTED_TO_ARRAY");
		return fromObjArrToXdoArr(srcList.toArray(), fac, vmap);
	}

	private static Xdo fromLookUpTypesToXdo(Object srcObj, XdoFactory fac, Map<Object, Object> vmap) {
		XdoDataTypes.Type type = XdoDataTypes.getType(srcObj.getClass());

		if (type == XdoDataTypes.Type.XDO) {
			return (Xdo) srcObj;
		} else if (type == XdoDataTypes.Type.VOBASE) {
			return fromVoBaseToXdo((VoBase) srcObj, fac, vmap);
		} else if (type == XdoDataTypes.Type.MAP) {
			return fromMapToXdo((Map) srcObj, fac, vmap);
		}

		return fromPOJOToXdo(srcObj, fac, vmap);
	}

	private static Xdo fromMapToXdo(Map srcMap, XdoFactory fac, Map<Object, Object> vmap) {
		Xdo newXdo = createXdo(fac, srcMap);

		// Registered before the fields are converted so that a cycle back to this map resolves to
		// the same Xdo.
		vmap.put(srcMap, newXdo);

		Iterator iter = srcMap.keySet().iterator();
		String fname = null;
		Object val = null;

		while (iter.hasNext()) {
			Object key = iter.next();
			fname = key.toString();
			val = srcMap.get(key);

			newXdo.setFieldValue(fname, val, vmap);
		}

		// A map has no dirty state, so every converted field starts clean.
		newXdo.markAllFieldsClean();

		return newXdo;
	}

	private static Xdo fromVoBaseToXdo(VoBase srcVoBase, XdoFactory fac, Map<Object, Object> vmap) {
		Xdo newXdo = createXdo(fac, srcVoBase);

		vmap.put(srcVoBase, newXdo);

		Map srcMap = srcVoBase.valueMap_();
		Iterator iter = srcMap.keySet().iterator();
		String strFieldName = null;
		Object value = null;

		while (iter.hasNext()) {
			strFieldName = iter.next().toString();
			value = srcMap.get(strFieldName);

			if ((value != null) && (XdoDataTypes.getType(value.getClass()) == XdoDataTypes.Type.JUDATE)) {
				Date date = new Date(((Date) value).getTime());
				newXdo.setValue_(strFieldName, date);
			} else {
				newXdo.setFieldValue(strFieldName, value, vmap);
			}

			// The new Xdo's dirty state mirrors the source VoBase field by field.
			if (!srcVoBase.checkFieldDirty(strFieldName)) {
				newXdo.markFieldClean(strFieldName);
			}
		}

		return newXdo;
	}

	private static Xdo fromPOJOToXdo(Object srcObj, XdoFactory fac, Map<Object, Object> vmap) {
		Class srcType = srcObj.getClass();
		Xdo newXdo = createXdo(fac, srcType);

		vmap.put(srcObj, newXdo);

		try {
			VoClass voCls = VoClass.findVoClass(srcType);
			// field info holds pairs of field name and field class
			Object[] fldsInfo = voCls.getFieldInfo(false);
			Object fieldVal = null;
			String strFieldName = null;

			// fldsInfo alternates field name and field class, so the index advances twice per
			// pass. [Name, String, Age, int] gives two iterations.
			for (int nIndex = 0; nIndex < fldsInfo.length; nIndex++) {
				strFieldName = (String) fldsInfo[nIndex++];
				fieldVal = voCls.invokeGetter(srcObj, strFieldName);

				Class fieldCls = (Class) fldsInfo[nIndex];
				if (fieldCls != null) {
					// Enums are stored by toString so the Xdo does not depend on the enum class.
					// toPOJO turns them back with Enum.valueOf, which matches by name(), so the
					// round trip needs toString to return the constant name.
					if (fieldCls.isEnum()) {
						// To make Xdo independent of enum classes
						// convert the enum to String
						if (fieldVal != null) {
							fieldVal = fieldVal.toString();
						}
					} else if (fieldCls.isArray() && (fieldCls.getComponentType().isEnum())) {
						if (fieldVal != null) {
							Enum[] enumArr = (Enum[]) fieldVal;
							String[] newArr = new String[enumArr.length];
							for (int i = 0; i < enumArr.length; i++) {
								newArr[i] = enumArr[i].toString();
							}
							fieldVal = newArr;
						}
					}
				}

				newXdo.setFieldValue(strFieldName, fieldVal, vmap);
			}

			return newXdo;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcObj.getClass().getName(),
					Xdo.class.getName()), t);
		}
	}

	private static void copyMembers(Xdo srcXdo, Xdo tgtXdo) {
		if (tgtXdo == null) {
			return;
		}

		tgtXdo.setXdoFactory(srcXdo.getXdoFactory());
		tgtXdo.setMetaDataName(srcXdo.getMetaDataName());
	}

	private String getDefSrcVoClsName() {
		String strTgtVoClsName = getMetaDataName();

		// An empty metadata name, or one starting with '$', falls back to Xdo itself, so toObject
		// then returns the Xdo unchanged.
		if ((strTgtVoClsName.length() < 1) || (strTgtVoClsName.charAt(0) == '$')) {
			strTgtVoClsName = "com.mellano.uif.common.datatype.Xdo";
		}

		return strTgtVoClsName;
	}

	// Resolves the class named by the metadata name, supporting the "[]" array suffix
	private Class getDefSrcVoCls() {
		Class srcVoCls = null;
		String strClsName = getDefSrcVoClsName();
		// A "[]" suffix names an array type. "com.x.Foo[]" resolves Foo and then Foo[] by way of a
		// zero-length array instance.
		int nIndex = strClsName.indexOf("[]");

		if (nIndex == -1) {
			srcVoCls = XdoDataTypes.getClsFromName(strClsName);
		} else {
			strClsName = strClsName.substring(0, nIndex);
			srcVoCls = XdoDataTypes.getClsFromName(strClsName);
			srcVoCls = Array.newInstance(srcVoCls, 0).getClass();
		}

		return srcVoCls;
	}

	/**
	 * Constructs a POJO class from this Xdo. the MetaData name is used to get the class name to
	 * be constructed.
	 * 
	 * 
	 * @param cls
	 *            The target class
	 * 
	 * @return returns the POJO object. If the POJO class with metadata does not exist it throws
	 *         a runtime exception
	 */
	public Object toObject(Class cls) {
		return toObjectFromXdo(cls, this, new IdentityHashMap<Object, Object>(), null);
	}

	// Converts the XDO to the destination class type.
	private static Object toObjectFromXdo(Class dstCls, Xdo srcXdo, Map<Object, Object> vmap, Xdo parent) {
		if (srcXdo == null) {
			return null;
		}

		try {
			// With no target class, or Object, the class comes from the metadata name.
			if ((dstCls == null) || (dstCls == Object.class)) {
				dstCls = srcXdo.getDefSrcVoCls();
			}

			Object tgtObj = null;

			XdoDataTypes.Type dstType = XdoDataTypes.getType(dstCls);

			// An Xdo target returns the same instance.
			if (dstType == XdoDataTypes.Type.XDO) {
				tgtObj = srcXdo;
			} else if (dstType == XdoDataTypes.Type.SIMPLE) {
				// A simple target with no $Return field converts to null.
				if (srcXdo.containsField_(Xdo.RETURN)) {
					tgtObj = toSimpleType(dstCls, srcXdo.getValue_(Xdo.RETURN));
				}
			} else if ((dstType == XdoDataTypes.Type.ARRAY) || (dstType == XdoDataTypes.Type.LIST)) {
				// no LIST support... returns as Array.
				tgtObj = toObjectImpl(dstCls, srcXdo.getValue_(Xdo.RETURN), vmap, null);
			} else if ((dstType == XdoDataTypes.Type.NONCONVERT) && srcXdo.containsField_(Xdo.RETURN)) {
				tgtObj = srcXdo.getValue_(Xdo.RETURN);
			} else if (vmap.containsKey(srcXdo)) {
				tgtObj = vmap.get(srcXdo);
			} else if (dstType == XdoDataTypes.Type.VOBASE) {
				tgtObj = toVoBase(dstCls, srcXdo, vmap, parent);
			} else if (dstType == XdoDataTypes.Type.MAP) {
				tgtObj = toMap(dstCls, srcXdo, vmap);
			} else if (dstType == XdoDataTypes.Type.RVT) {
				tgtObj = toRVT(dstCls, srcXdo, vmap);
			} else // POJO
			{
				tgtObj = toPOJO(dstCls, srcXdo, vmap, parent);
			}

			// The produced object must still be assignable to dstCls. Otherwise the conversion
			// fails with both class names.
			if ((tgtObj != null) && !XdoDataTypes.canConvert(tgtObj.getClass(), dstCls)) {
				throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
						dstCls.getName()));
			}

			return tgtObj;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
					dstCls.getName()), t);
		}
	}

	// parent is only valid when srcObj is a Xdo
	private static Object toObjectImpl(Class dstCls, Object srcObj, Map<Object, Object> vmap, Xdo parent) {
		if (srcObj == null) {
			return null;
		}

		Object val = null;

		// Check if the object has already been converted to a VO before converting it again
		if (vmap.containsKey(srcObj)) {
			val = vmap.get(srcObj);
		} else if (XdoDataTypes.getType(srcObj.getClass()) == XdoDataTypes.Type.XDO) {
			val = toObjectFromXdo(dstCls, (Xdo) srcObj, vmap, parent);
		} else {
			XdoDataTypes.Type dstType = XdoDataTypes.getType(dstCls);

			if (dstType == XdoDataTypes.Type.ARRAY) {
				val = toArray(dstCls, srcObj, vmap);
			} else if (dstType == XdoDataTypes.Type.SIMPLE) {
				val = toSimpleType(dstCls, srcObj);
			} else if (dstType == XdoDataTypes.Type.NONCONVERT) {
				val = srcObj;
			}
		}

		return val;
	}

	// parent is only valid when srcObj is a Xdo
	private static Object toObjectImpl(Object srcObj, Map<Object, Object> vmap, Xdo parent) {
		if (srcObj == null) {
			return null;
		}

		Class dstType = null;
		Class srcType = srcObj.getClass();
		XdoDataTypes.Type srcClsType = XdoDataTypes.getType(srcType);

		if (srcClsType == XdoDataTypes.Type.ARRAY) {
			Xdo[] xdoArr = (Xdo[]) srcObj;

			// An empty Xdo array converts to null, not to an empty array. The same happens when
			// every element is null.
			if (xdoArr.length == 0) {
				return null;
			}

			Xdo xdo = null;
			Class xdoType = null;

			for (int i = 0; i < xdoArr.length; ++i) {
				xdo = xdoArr[i];

				if (xdo != null) {
					xdoType = xdo.getDefSrcVoCls();

					if (dstType == null) {
						dstType = xdoType;
					} else if (dstType != xdoType) {
						// The element type is the closest common superclass of all element
						// metadata classes. Integer and Long elements give Number[]; unrelated
						// classes give Object[].
						dstType = getClosestCommonAncestor(xdoType, dstType);
					}
				}
			}

			if (dstType == null) {
				return null;
			}

			dstType = Array.newInstance(dstType, 0).getClass();
		} else if (srcClsType == XdoDataTypes.Type.XDO) {
			dstType = ((Xdo) srcObj).getDefSrcVoCls();
		} else {
			dstType = srcType;
		}

		return toObjectImpl(dstType, srcObj, vmap, parent);
	}

	private static Object toSimpleType(Class dstCls, Object srcSimple) {
		if (!XdoDataTypes.canConvert(srcSimple.getClass(), dstCls)) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcSimple.getClass().getName(),
					dstCls.getName()));
		}

		return Xdo.cloneSimpleType_(srcSimple);
	}

	private static Object toArray(Class dstCls, Object srcObjArr, Map<Object, Object> vmap) {
		// replace dstCls with component type
		dstCls = dstCls.isArray() ? dstCls.getComponentType() : dstCls;

		int nLength = Array.getLength(srcObjArr);
		Object tgtArr = null;

		try {
			tgtArr = Array.newInstance(dstCls, nLength);
			vmap.put(srcObjArr, tgtArr);

			for (int nIndex = 0; nIndex < nLength; ++nIndex) {
				// Each element is converted with no target class and no parent, so its own
				// metadata name decides its class.
				Array.set(tgtArr, nIndex, toObjectFromXdo(null, (Xdo) Array.get(srcObjArr, nIndex), vmap, null));
			}
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcObjArr.getClass().getName(),
					dstCls.getName() + "[]"), t);
		}

		return tgtArr;
	}

	private static VoBase toVoBase(Class dstCls, Xdo srcXdo, Map<Object, Object> vmap, Xdo parent) {
		try {
			VoBase tgtVob = (VoBase) VoClass.newInstance(dstCls);

			// Registered before the fields are converted so that cyclic references resolve to this
			// same VoBase.
			vmap.put(srcXdo, tgtVob);

			Map.Entry entry = null;
			Object fieldVal = null;
			String fieldName = null;
			Iterator iter = srcXdo.valueMap_().entrySet().iterator();

			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next();
				// The source Xdo is passed as parent so that inner-class field values can find
				// their enclosing object.
				fieldVal = toObjectImpl(entry.getValue(), vmap, srcXdo);

				// Null results are skipped, so a field that converts to null is absent from the
				// target rather than set to null.
				if (fieldVal != null) {
					fieldName = (String) entry.getKey();
					tgtVob.setValue_(fieldName, fieldVal);

					// The target's dirty state follows the source field by field.
					if (!srcXdo.checkFieldDirty(fieldName)) {
						tgtVob.markFieldClean(fieldName);
					}
				}
			}

			return tgtVob;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
					dstCls.getName()), t);
		}
	}

	private static Map toMap(Class dstCls, Xdo srcXdo, Map<Object, Object> vmap) {
		try {
			Map<Object, Object> tgtMap = (Map) VoClass.newInstance(dstCls);

			vmap.put(srcXdo, tgtMap);

			Map.Entry entry = null;
			Object fieldVal = null;
			String fieldName = null;
			Iterator iter = srcXdo.valueMap_().entrySet().iterator();

			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next();
				fieldName = (String) entry.getKey();

				fieldVal = toObjectImpl(entry.getValue(), vmap, null);

				if (fieldVal != null) {
					tgtMap.put(fieldName, fieldVal);
				}
			}

			return tgtMap;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
					dstCls.getName()), t);
		}
	}

	private static Object toPOJO(Class dstCls, Xdo srcXdo, Map<Object, Object> vmap, Xdo parent) {
		try {
			Object tgtObj = null;

			// vmap.get(parent) is the object already built from the enclosing Xdo. It becomes the
			// outer instance when dstCls is a non-static inner class.
			tgtObj = newVOInstance(dstCls, vmap.get(parent));

			vmap.put(srcXdo, tgtObj);

			VoClass voCls = VoClass.findVoClass(dstCls);
			Iterator iter = srcXdo.valueMap_().entrySet().iterator();

			String fieldName = null;
			Object fieldVal = null;
			Map.Entry entry = null;

			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next();
				fieldName = (String) entry.getKey();
				fieldVal = entry.getValue();

				if (fieldVal != null) {
					fieldVal = toObjectImpl(fieldVal, vmap, srcXdo);

					// A null paramCls means no known setter. Only Locale and non-static inner
					// class values are then tried through a reflective set<FieldName> lookup.
					Class paramCls = voCls.getParamType(fieldName, true);
					if (paramCls != null) {
						Class componentCls = paramCls.getComponentType();
						if ((fieldVal != null)
								&& (paramCls.isEnum() || (paramCls.isArray() && componentCls.isEnum()))) {
							try {
								if (paramCls.isEnum()) {
									if (fieldVal instanceof String) {
										// The value must be a String holding the exact constant
										// name. Anything else is reported as an invalid enum
										// constant with the field and type named.
										fieldVal = Enum.valueOf(paramCls, (String) fieldVal);
									} else {
										throw new IllegalArgumentException();
									}
								} else // is enum array
								{
									if (fieldVal instanceof String[]) {
										String[] strArr = (String[]) fieldVal;
										Object enumArr = Array.newInstance(componentCls, strArr.length);
										for (int i = 0; i < strArr.length; i++) {
											Array.set(enumArr, i, Enum.valueOf(componentCls, strArr[i]));
										}
										fieldVal = enumArr;
									} else {
										throw new IllegalArgumentException();
									}
								}
							} catch (Throwable t) {
								String enumTypeName;
								if (fieldVal instanceof Object[]) {
									Object[] strArr = (Object[]) fieldVal;
									fieldVal = Arrays.toString(strArr);
									enumTypeName = componentCls.getName() + "[]";
								} else {
									enumTypeName = paramCls.getName();
									fieldVal = fieldVal.toString();
								}

								throw new CoreRuntimeException(LStr.make("UIF_INVALID_ENUM_CONST", dstCls.getName(),
										fieldVal, fieldName, enumTypeName), t);
							}
						}

						voCls.invokeSetter(tgtObj, fieldName, fieldVal);
					} else {
						// No known setter: only Locale values and non-static inner class values
						// are set through a reflective setter lookup.
						if (fieldVal != null) {
							Class cls = fieldVal.getClass();

							if (cls == Locale.class) {
								// Resource Access objects like Locale don't implement VoBase, but can
								// still be passed on as a parameter.
								Method meth = null;
								try {
									meth = dstCls.getMethod("set" + fieldName, new Class[] { fieldVal.getClass() });
								} catch (NoSuchMethodException e) {
									/* no such setter, the field is skipped */
								}

								if (meth != null) {
									meth.invoke(tgtObj, new Object[] { fieldVal });
								}
							}

							if ((XdoDataTypes.isInnerClass(cls) && (XdoDataTypes.isStaticClass(cls) == false))) {

								// Call a setter of the format setFieldName(fieldVal) taking fieldVal's class
								Method meth = null;
								try {
									meth = dstCls.getMethod("set" + fieldName, new Class[] { fieldVal.getClass() });
								} catch (NoSuchMethodException e) {
									/* no such setter, the field is skipped */
								}

								if (meth != null) {
									meth.invoke(tgtObj, new Object[] { fieldVal });
								}
							}
						}
					}
				}
			}

			return tgtObj;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
					dstCls.getName()), t);
		}
	}

	private static Object toRVT(Class dstCls, Xdo srcXdo, Map<Object, Object> vmap) {
		Object tgtObj = null;

		try {
			// RVT values are rebuilt from the "ValueAsString" field through a public String
			// constructor of dstCls.
			String strVal = (String) srcXdo.getValue("ValueAsString");

			Constructor ctr = dstCls.getConstructor(String.class);
			tgtObj = ctr.newInstance(strVal);
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_CONVERT_OBJECT", srcXdo.getDefSrcVoClsName(),
					dstCls.getName()), t);
		}

		return tgtObj;
	}

	/**
	 * To determine if the Xdo contains a field with the given name.
	 *
	 *
	 * @param fld
	 *            The name of the field to be searched in the Xdo.
	 *
	 * @return true if the Xdo contains field with the specified name
	 */
	protected boolean containsField_(String fld) {
		return super.containsField_(fld);
	}

	/**
	 * To determine if the Xdo contains field embedded in the strFieldName path and determines if the
	 * field (last in the path) exists in the Xdo.
	 *
	 *
	 * @param strPath
	 *            The path of the field name to be searched in the Xdo.
	 *
	 * @return True if the Xdo contains field with the specified path
	 */
	public boolean containsField(String strPath) {
		boolean bIsSingleToken = CoreDataPath.isSingleTokenPath(strPath);
		if (bIsSingleToken) {
			return containsField_(strPath);
		}

		// The thread-local map is cleared and rebound each time. The "$Xdo:" prefix addresses the
		// "Xdo" entry, resolved through the handler registered at class load.
		Map<String, Object> dpCtxMap = getDataPathCtxMap();
		dpCtxMap.clear();
		dpCtxMap.put("Xdo", this);

		return CoreDataPath.validatePathExists(null, dpCtxMap, "", "$Xdo:" + strPath);
	}

	/**
	 * Subsets the Xdo based on a response subset object.
	 * <p>
	 * For <code>sourceXdo</code> it includes and/or excludes the fields specified in
	 * <code>ResponseSubsetVo.getFields()</code>.
	 * Additionally it goes in and for fields specified in <code>ResponseSubsetVo.getChildDataPaths()</code>
	 * it performs the same inclusion/exclusion - this is based on the
	 * <code>ResponseSubsetVo.getChildFields(...)</code>.
	 * Child data paths that do not point to an Xdo are logged and skipped.
	 * 
	 * @param xdo
	 *            source Xdo to be subset
	 * @param subset
	 *            subset text specified as fields and child field sets spec
	 */
	static public void subsetXdo_(Xdo xdo, ResponseSubsetVo subset) {
		if ((xdo == null) || (subset == null)) {
			return;
		}
		try {
			subsetFlds(xdo, subset.getFields(), subset.isExclude());

			String[] paths = subset.getChildDataPaths();
			// No child paths means the top-level subset is the whole job.
			if (paths.length <= 0) {
				return;
			}

			Object obj = null;

			String path = null;
			for (int i = 0; i < paths.length; i++) {
				path = paths[i];

				// Paths may be multi-token. Anything that is not a single Xdo, including an Xdo
				// array or null, is logged and skipped.
				obj = xdo.getValue(path);
				if (obj instanceof Xdo) {
					subsetFlds((Xdo) obj, subset.getChildFields(path), subset.isChildFieldsExclude(path));
				} else {
					LOGGER.log(LogLevel.WARNING, "Path: " + path + " is not an Xdo");
				}
			}
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Throwable t) {
			throw new CoreRuntimeException(LStr.make("XDO_ERROR_IN_SUBSET"), t);
		}
	}

	/**
	 * Include/exclude the specified fields.
	 * 
	 * @param xdo
	 *            source Xdo
	 * @param flds
	 *            fields list
	 * @param exclude
	 *            flag - to include or exclude
	 */
	private static void subsetFlds(Xdo xdo, String[] flds, boolean exclude) {
		// A null or empty field list leaves the Xdo unchanged, even in include mode.
		if ((xdo == null) || (flds == null) || (flds.length <= 0)) {
			return;
		}

		if (exclude) {
			// just remove the fields from the Xdo
			for (int i = 0; i < flds.length; i++) {
				xdo.clearField(flds[i]);
			}
		} else {
			// - go through all xdo fields and see if they match the
			// fields set of names. If there's a field that doesn't match
			// the fields set of names - then we have to remove the field from the xdo.
			// - in order to do this we'll have to get all the fields in the Xdo and for each
			// one of them see if it matches any of the names.
			String[] xdoflds = xdo.getFieldNames();
			boolean include = false;

			for (int i = 0; i < xdoflds.length; i++) {
				include = false;
				for (int j = 0; j < flds.length; j++) {
					if (xdoflds[i].compareTo(flds[j]) == 0) {
						include = true;
						break;
					}
				}
				if (!include) {
					xdo.clearField(xdoflds[i]);
				}
			}
		}
	}

	/**
	 * Clones val based on val's class
	 * 
	 * @param val
	 * 
	 * @return returns null if val is null, a clone if val is a Money or a Locale,
	 *         otherwise the result of VoBase.cloneSimpleType_
	 */
	protected static Object cloneSimpleType_(Object val) {
		if (val == null) {
			return null;
		}

		Class cls = val.getClass();
		// Money and Locale are cloned here before delegating everything else to the base class.
		if (cls == Money.class) {
			return ((Money) val).clone();
		}

		if (cls == Locale.class) {
			return ((Locale) val).clone();
		}

		return VoBase.cloneSimpleType_(val);
	}

	private static Object newVOInstance(Class cls, Object pVO) {
		Object iObj = null;
		try {
			// A non-static inner class needs an enclosing instance. The parent object is used when
			// it fits the declaring class; otherwise a fresh declaring-class instance is built,
			// recursively if that class is itself inner.
			if ((XdoDataTypes.isInnerClass(cls) && (XdoDataTypes.isStaticClass(cls) == false))) {
				Object dObj = null;
				Class<?> decCls = cls.getDeclaringClass();

				if ((pVO != null) && decCls.isAssignableFrom(pVO.getClass())) {
					dObj = pVO;
				} else {
					dObj = newVOInstance(decCls, pVO);
				}

				Constructor ctor = cls.getConstructor(new Class[] { decCls });
				iObj = ctor.newInstance(new Object[] { dObj });
			} else {
				return VoClass.newInstance(cls);
			}

			return iObj;
		} catch (CoreRuntimeException cre) {
			throw cre;
		} catch (Exception e) {
			throw new CoreRuntimeException(LStr.make("XDO_CANNOT_INSTANTIATE_VO", cls.getName()), e);
		}
	}

	/**
	 * Returns true if the className represents a simple type.
	 * 
	 * @param name
	 *            Class name to test.
	 * 
	 * @return true if name is valid simple type
	 */
	static public boolean isSimpleType(String name) {
		// Any exception from the type lookup is reported as not simple.
		try {
			return XdoDataTypes.isSimpleType(name);
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * If caller provides a non-null XdoDataPathOutPut object,it will be filled
	 * with the item presence information (the last token).
	 *
	 * @param strPath
	 *            Refer {@link #getValue(String)}.
	 *
	 * @param dataPath
	 *            The output of the method, detailed information of path.
	 */

	public Object getValue(String strPath, XdoDataPathOutPut dataPath) {
		if (strPath.length() <= 0) {
			throw new IllegalArgumentException("Field name is empty");
		}

		int i = 0;
		Object[] pathValues = null;
		Object value = null;
		Object currentObject = this;// Always start from "this"
		boolean bInitXdoDataPathOutPut = false;
		ArrayList<String> pathNames = parsePathByFieldsName(strPath);
		int size = pathNames.size();
		int lastField = size - 1;
		if (size > 0) {
			value = getValue_(pathNames.get(0));

			if (dataPath != null) {
				bInitXdoDataPathOutPut = true;
				pathValues = new Object[size];
				pathValues[0] = value;
			}

			if (value != null) {
				for (i = 1; i < size; i++) {
					currentObject = value;
					if (currentObject instanceof Xdo) {
						value = ((Xdo) currentObject).getValue_(pathNames.get(i));
					} else if (currentObject instanceof Xdo[]) {
						// For an Xdo array only element 0 is followed. Later elements are never
						// read, and an empty array or a null element 0 gives null.
						Xdo[] xdos = (Xdo[]) currentObject;
						value = (xdos.length == 0 || xdos[0] == null) ? null : xdos[0].getValue_(pathNames.get(i));
					} else {
						Map<String, Object> dpCtxMap = getDataPathCtxMap();
						dpCtxMap.clear();
						dpCtxMap.put("Xdo", currentObject);
						value = CoreDataPath.readItem(null, dpCtxMap, "", "$Xdo:" + pathNames.get(i), 2);
					}

					// A null before the last token stops the walk and leaves dataPath
					// uninitialized. A null at the last token still counts as a complete path.
					if ((value == null) && (i < lastField)) {
						// Path is not complete: return null and leave dataPath uninitialized.
						bInitXdoDataPathOutPut = false;
						break;
					}

					if (bInitXdoDataPathOutPut) {
						pathValues[i] = value;
					}
				}
			}

			// Reached only when every token was walked. For "a:b:c" with a and b found and c null,
			// i ends at 3, so the presence of c is checked. If the first token is null the loop
			// never runs, i stays 0 or 1 and dataPath is left uninitialized.
			if (bInitXdoDataPathOutPut && (i > lastField)) {
				boolean bcontainsfld = false;
				if (value != null) {
					bcontainsfld = true;
				} else {
					if (currentObject instanceof Xdo) {
						bcontainsfld = ((Xdo) currentObject).containsField_(pathNames.get(lastField));
					} else if (currentObject instanceof Xdo[]) {
						bcontainsfld = ((Xdo[]) currentObject)[0].containsField_(pathNames.get(lastField));
					} else {
						Map<String, Object> dpCtxMap = getDataPathCtxMap();
						dpCtxMap.clear();
						dpCtxMap.put("Xdo", currentObject);
						bcontainsfld = CoreDataPath.validatePathExists(null, dpCtxMap, "",
								"$Xdo:" + pathNames.get(lastField));
					}
				}

				dataPath.init(bcontainsfld, pathNames, pathValues);
			}
		}

		return value;
	}

	public static ArrayList<String> parsePathByFieldsName(String path) {
		ArrayList<String> dmNames = new ArrayList<String>();
		int start = 0;
		int end = 0;

		// Splits on every colon with no escaping. "a:b:c" gives [a, b, c], "a::b" gives [a, "",
		// b], "a:" gives [a, ""], and "" gives [""].
		end = path.indexOf(':', 0);
		while (end != -1) {
			String dmName = path.substring(start, end);
			dmNames.add(dmName);
			start = end + 1;
			end = path.indexOf(':', end + 1);
		}

		dmNames.add(path.substring(start));

		return dmNames;
	}

	/**
	 * Returns the closest common ancestor of class1 and class2
	 * 
	 * @param class1
	 * @param class2
	 * @return
	 */
	private static Class getClosestCommonAncestor(Class class1, Class class2) {
		if ((class1 == null) && (class2 == null)) {
			return null;
		}

		if (class1 == null) {
			return class2;
		}
		if (class2 == null) {
			return class1;
		}
		if ((class1.equals(Object.class)) || (class2.equals(Object.class))) {
			return Object.class;
		}

		// Cached under both name orders, so Integer:Long and Long:Integer hit the same entry. Only
		// superclasses are compared, never interfaces.
		String key = class1.getName().toString() + ":" + class2.getName().toString();
		Class commonAncestor = s_mapClassPair2Ancestor.get(key);
		if (commonAncestor != null) {
			return commonAncestor;
		}

		ArrayList<Class> ancestors1 = getAllAncestors(class1);
		ArrayList<Class> ancestors2 = getAllAncestors(class2);
		commonAncestor = Object.class;

		// Both lists start at Object, so the last equal position is the deepest shared superclass.
		// For [Object, Number, Integer] and [Object, Number, Long] the result is Number.
		for (int i = 0; (i < ancestors1.size()) && (i < ancestors2.size()); ++i) {
			if (ancestors1.get(i).equals(ancestors2.get(i))) {
				commonAncestor = ancestors1.get(i);
			} else {
				break;
			}
		}

		s_mapClassPair2Ancestor.put(key, commonAncestor);
		key = class2.getName().toString() + ":" + class1.getName().toString();
		s_mapClassPair2Ancestor.put(key, commonAncestor);

		return commonAncestor;
	}

	/**
	 * Returns the ancestors of cls with the first being the farthest ancestor (Object)
	 * and cls itself is the last element in the list. The returned list is cached and shared.
	 * 
	 * 
	 * @param cls
	 * @return
	 */
	private static ArrayList<Class> getAllAncestors(Class cls) {
		// The returned list is cached and shared across threads, so callers must only read it. The
		// order runs from Object down to cls.
		Class tempCls = cls;
		ArrayList<Class> ret = s_mapCls2Ancestors.get(tempCls);

		if (ret != null) {
			return ret;
		}

		ret = new ArrayList<Class>();

		do {
			ret.add(0, tempCls);
			tempCls = tempCls.getSuperclass();
		} while (tempCls != null);

		s_mapCls2Ancestors.put(cls, ret);

		return ret;
	}

	/**
	 * This method should be used to ensure dynamic fields are marked transient based on metadata of the target class
	 * pointed by this Xdo.
	 * 
	 * @param backendId
	 * @param fieldName
	 * @param metaDataFetcher
	 */
	public void markDynamicFieldTransient(String backendId, String fieldName, UifMetaDataFetcher metaDataFetcher) {
		// Xdos without metadata have nothing to check against.
		if ((m_strMetaDataName == null) || (m_strMetaDataName.length() < 1)) {
			return;
		}

		if (m_lstSkipDynFldsChk.contains(m_strMetaDataName)) {
			return;
		}

		try {
			// A null result means unknown metadata, and the field is left as it is.
			VoMetaData vmd = metaDataFetcher.findMetaData(backendId, m_strMetaDataName, 0L);
			if (vmd == null) {
				return;
			}

			// return if a field is already in a transient list
			if ((m_transientFields != null) && m_transientFields.containsKey(fieldName)) {
				// Already transient; nothing to do.
				return;
			}

			VoFieldDef vmdFld = vmd.getVoFieldDef(fieldName);

			if (vmdFld == null) {
				// The field is not in the metadata, mark it transient
				markFieldTransient(fieldName, true);
			}

		} catch (Throwable t) {
			return; // Ignore error
		}
	}

	/**
	 * This method should be used to ensure all child dynamic fields are marked transient based on metadata of the
	 * target class pointed by this Xdo.
	 * 
	 * @param backendId
	 * @param vmap
	 * @param metaDataFetcher
	 */
	public void markAllDynamicFieldsTransient(String backendId, Map<Object, Object> vmap,
			UifMetaDataFetcher metaDataFetcher) {
		// vmap serves as a visited set and stores null values, so containsKey is needed rather
		// than get. Key matching follows the map passed in: an IdentityHashMap compares by
		// reference, while other maps use Xdo equals and hashCode.
		if (vmap.containsKey(this)) {
			return;
		}

		// *** Place Holder - avoid 'circular' dependencies
		vmap.put(this, null);

		if ((m_strMetaDataName != null) && (m_strMetaDataName.length() > 0)) {
			if (m_lstSkipDynFldsChk.contains(m_strMetaDataName)) {
				// Skip-listed metadata returns before the child check, so children of those Xdos
				// are not visited. The same holds when the metadata lookup fails.
				return;
			}

			try {
				VoMetaData vmd = metaDataFetcher.findMetaData(backendId, m_strMetaDataName, 0L);

				if (vmd != null) {
					String[] flds = getFieldNames();

					for (String fld : flds) {
						// skip a field that is already in the transient list
						if ((m_transientFields != null) && m_transientFields.containsKey(fld)) {
							continue;
						}

						VoFieldDef vmdFld = vmd.getVoFieldDef(fld);

						// The field is not in the metadata, mark it transient
						if (vmdFld == null) {
							markFieldTransient(fld, true);
						}
					}
				}
			} catch (Throwable t) {
				// Any failure, including one from the fetcher, is swallowed. The fields stay
				// non-transient and children are not visited.
				return; // Ignore error
			}
		}

		// Check Child Xdos
		String[] flds = getFieldNames();

		for (String fld : flds) {
			// Transient fields are not descended into.
			if (!checkFieldTransient(fld)) {
				Object value = getValue(fld);

				if (value instanceof Xdo) {
					((Xdo) value).markAllDynamicFieldsTransient(backendId, vmap, metaDataFetcher);
				}
			}
		}
	}

	// Implement synchronized hashCode method
	@Override
	public synchronized int hashCode() {
		int hashCode = 0;

		// Same handshake as writeExternal: raise the flag first, then wait for any setter in
		// progress, so the hash is taken over a stable value map.
		this.isHashing = true;

		while (this.isBeingModified) {
		}

		try {
			hashCode = super.hashCode();
		} finally {
			this.isHashing = false;
		}

		return hashCode;
	}

	public long getUpdatedChildCounter() {
		return this.updatedChildCounter;
	}
}
