package mellano.core.vo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Base of the value objects: a map of field values with the names of the dirty (changed) and
 * the transient (not sent) fields, and a set of flags.
 */
public abstract class VoBase implements Cloneable, Externalizable
{
	private static final long serialVersionUID = 1L;
	private static final byte VERSION_1 = 0x1;

	private HashMap<String, Object> m_values = new HashMap<String, Object>();
	/**
	 * The names of the dirty fields; null until the first field is marked dirty.
	 */
	private HashMap<String, Object> m_dirtyFields;
	/**
	 * The names of the fields that are not written out; null until the first is marked.
	 */
	protected Map<String, Object> m_transientFields;
	private int m_flags;

	public Map<String, Object> valueMap_()
	{
		return m_values;
	}

	public Object getValue_(String field)
	{
		return m_values.get(field);
	}

	/**
	 * Puts the value and marks the field dirty.
	 */
	public void setValue_(String field, Object value)
	{
		m_values.put(field, value);
		markFieldDirty(field);
	}

	public Map getDirtyFields_()
	{
		return m_dirtyFields;
	}

	public void markFieldDirty(String field)
	{
		if (m_dirtyFields == null)
		{
			m_dirtyFields = new HashMap<String, Object>();
		}
		m_dirtyFields.put(field, Boolean.TRUE);
	}

	public void markFieldClean(String field)
	{
		if (m_dirtyFields != null)
		{
			m_dirtyFields.remove(field);
		}
	}

	public void markAllFieldsClean()
	{
		if (m_dirtyFields != null)
		{
			m_dirtyFields.clear();
		}
	}

	public boolean checkFieldDirty(String field)
	{
		return m_dirtyFields != null && m_dirtyFields.containsKey(field);
	}

	public Map getTransientFields()
	{
		return m_transientFields;
	}

	public void markFieldTransient(String field, boolean isTransient)
	{
		if (isTransient)
		{
			if (m_transientFields == null)
			{
				m_transientFields = new HashMap<String, Object>();
			}
			m_transientFields.put(field, Boolean.TRUE);
		}
		else if (m_transientFields != null)
		{
			m_transientFields.remove(field);
		}
	}

	public boolean checkFieldTransient(String field)
	{
		return m_transientFields != null && m_transientFields.containsKey(field);
	}

	/**
	 * Removes the transient fields from the given copies of the values and dirty names.
	 */
	public void stripTransientFields(Map<String, Object> values, Set<String> dirtyKeys)
	{
		if (m_transientFields == null)
		{
			return;
		}
		for (String field : m_transientFields.keySet())
		{
			if (values != null)
			{
				values.remove(field);
			}
			if (dirtyKeys != null)
			{
				dirtyKeys.remove(field);
			}
		}
	}

	public int getFlags_()
	{
		return m_flags;
	}

	public void setFlags_(int flags)
	{
		m_flags = flags;
	}

	/**
	 * Clears the values, the dirty and transient state and the flags.
	 */
	public void reset()
	{
		m_values = new HashMap<String, Object>();
		m_dirtyFields = null;
		m_transientFields = null;
		m_flags = 0;
	}

	public String[] getFieldNames()
	{
		return m_values.keySet().toArray(new String[0]);
	}

	protected boolean containsField_(String field)
	{
		return m_values.containsKey(field);
	}

	public void clearField(String field)
	{
		m_values.remove(field);
		markFieldClean(field);
		markFieldTransient(field, false);
	}

	/**
	 * @return true if the field is absent, null, an empty String or an empty array
	 */
	public boolean isEmpty(String field)
	{
		Object val = m_values.get(field);
		if (val == null)
		{
			return true;
		}
		if (val instanceof String)
		{
			return ((String) val).length() == 0;
		}
		return val.getClass().isArray() && Array.getLength(val) == 0;
	}

	/**
	 * @return an empty instance of the same kind
	 */
	protected abstract VoBase newInstance();

	/**
	 * A deep copy: values, dirty and transient state and flags.
	 */
	public Object clone()
	{
		VoBase cloned = newInstance();
		for (Map.Entry<String, Object> entry : m_values.entrySet())
		{
			cloned.m_values.put(entry.getKey(), cloneValue(entry.getValue()));
		}
		if (m_dirtyFields != null)
		{
			cloned.m_dirtyFields = new HashMap<String, Object>(m_dirtyFields);
		}
		if (m_transientFields != null)
		{
			cloned.m_transientFields = new HashMap<String, Object>(m_transientFields);
		}
		cloned.m_flags = m_flags;
		additionalStateToClone_(cloned);
		return cloned;
	}

	protected void additionalStateToClone_(VoBase clonedObject)
	{
	}

	public void copyData(Object target)
	{
		copyData(target, false);
	}

	/**
	 * Makes the target a copy of this object's values (of the dirty ones only if
	 * dirtyOnly is set), with the same dirty marks.
	 */
	public void copyData(Object target, boolean dirtyOnly)
	{
		VoBase tgt = (VoBase) target;
		tgt.m_values.clear();
		tgt.m_dirtyFields = null;
		for (Map.Entry<String, Object> entry : m_values.entrySet())
		{
			String field = entry.getKey();
			if (!dirtyOnly || checkFieldDirty(field))
			{
				tgt.m_values.put(field, cloneValue(entry.getValue()));
				if (checkFieldDirty(field))
				{
					tgt.markFieldDirty(field);
				}
			}
		}
		tgt.m_flags = m_flags;
		additionalStateToCopy_(tgt);
	}

	protected void additionalStateToCopy_(VoBase target)
	{
	}

	/**
	 * Sets this object's values (the dirty ones only if onlyDirty is set) on the target, which
	 * keeps its other fields.
	 */
	public void mergeData_(VoBase target, boolean onlyDirty)
	{
		mergeInto(target, onlyDirty, false);
	}

	/**
	 * As mergeData_, for the fields the target already has.
	 */
	public void copyOnlyFieldsInTarget_(VoBase target, boolean onlyDirty)
	{
		mergeInto(target, onlyDirty, true);
	}

	private void mergeInto(VoBase target, boolean onlyDirty, boolean onlyFieldsInTarget)
	{
		for (Map.Entry<String, Object> entry : m_values.entrySet())
		{
			String field = entry.getKey();
			if ((!onlyDirty || checkFieldDirty(field)) && (!onlyFieldsInTarget || target.containsField_(field)))
			{
				target.setValue_(field, cloneValue(entry.getValue()));
			}
		}
	}

	/**
	 * Hands the values and their state over to the target and leaves this object empty.
	 */
	public void moveDataAndClear_(VoBase target)
	{
		target.m_values = m_values;
		target.m_dirtyFields = m_dirtyFields;
		target.m_transientFields = m_transientFields;
		target.m_flags = m_flags;
		reset();
	}

	protected boolean additionalStateToCompare_(VoBase target)
	{
		return true;
	}

	public Map<String, String> additionalStateToPrint_()
	{
		return new HashMap<String, String>();
	}

	protected int additionalHashCode_()
	{
		return 0;
	}

	/**
	 * Equal when of the same class with equal flags and values (arrays by content).
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}
		VoBase that = (VoBase) obj;
		if (m_flags != that.m_flags || m_values.size() != that.m_values.size())
		{
			return false;
		}
		for (Map.Entry<String, Object> entry : m_values.entrySet())
		{
			if (!that.m_values.containsKey(entry.getKey())
				|| !Objects.deepEquals(entry.getValue(), that.m_values.get(entry.getKey())))
			{
				return false;
			}
		}
		return additionalStateToCompare_(that);
	}

	public int hashCode()
	{
		int hash = m_flags;
		Iterator<Map.Entry<String, Object>> iter = m_values.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, Object> entry = iter.next();
			hash += entry.getKey().hashCode() ^ java.util.Arrays.deepHashCode(new Object[] { entry.getValue() });
		}
		return 31 * hash + additionalHashCode_();
	}

	/**
	 * Copies a simple value; a mutable Date is copied, the immutable ones are returned as they are.
	 */
	protected static Object cloneSimpleType_(Object val)
	{
		if (val instanceof Date)
		{
			return ((Date) val).clone();
		}
		return val;
	}

	private static Object cloneValue(Object val)
	{
		if (val instanceof VoBase)
		{
			return ((VoBase) val).clone();
		}
		if (val instanceof Object[])
		{
			Object[] arr = ((Object[]) val).clone();
			for (int i = 0; i < arr.length; i++)
			{
				arr[i] = cloneValue(arr[i]);
			}
			return arr;
		}
		return cloneSimpleType_(val);
	}

	/**
	 * Writes the flags, the values and the dirty names; transient fields are left out.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		HashMap<String, Object> values = m_values;
		Set<String> dirty = (m_dirtyFields == null ? null : m_dirtyFields.keySet());
		// only with transient fields are copies made to strip them from
		if (m_transientFields != null && !m_transientFields.isEmpty())
		{
			values = new HashMap<String, Object>(m_values);
			dirty = (dirty == null ? null : new HashSet<String>(dirty));
			stripTransientFields(values, dirty);
		}
		out.writeByte(VERSION_1);
		out.writeInt(m_flags);
		out.writeObject(values);
		out.writeObject(dirty == null ? null : dirty.toArray(new String[0]));
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		in.readByte();
		m_flags = in.readInt();
		m_values = (HashMap<String, Object>) in.readObject();
		String[] dirty = (String[]) in.readObject();
		m_dirtyFields = null;
		if (dirty != null)
		{
			m_dirtyFields = new HashMap<String, Object>();
			for (String field : dirty)
			{
				m_dirtyFields.put(field, Boolean.TRUE);
			}
		}
	}
}
