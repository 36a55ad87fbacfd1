package mellano.core.util;

import mellano.core.vo.VoBase;

import com.mellano.uif.common.util.io.LookAheadObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Java serialization of value objects, and their printed form.
 */
public final class VoUtil
{
	private static final String LINE_SEP = System.getProperty("line.separator");
	private static final String INDENT = "    ";

	/**
	 * Classes never deserialized: the well-known gadget chains of deserialization attacks.
	 */
	private static final String[] DESERIALIZE_BLACK_LIST = {
		"^org\\.apache\\.commons\\.collections4?\\.functors\\.",
		"^org\\.apache\\.commons\\.beanutils\\.BeanComparator$",
		"^org\\.codehaus\\.groovy\\.runtime\\.",
		"^org\\.springframework\\.beans\\.factory\\.",
		"^com\\.sun\\.org\\.apache\\.xalan\\.internal\\.xsltc\\.trax\\.",
		"^org\\.apache\\.xalan\\.xsltc\\.trax\\.",
		"^com\\.sun\\.rowset\\.JdbcRowSetImpl$",
		"^java\\.rmi\\.server\\.UnicastRemoteObject$",
		"^sun\\.rmi\\.server\\."
	};

	private VoUtil()
	{
	}

	/**
	 * The object written with Java serialization.
	 */
	public static byte[] serializeVo(Serializable vo) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(vo);
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * Reads back what serializeVo wrote; classes on the black list are refused with an
	 * InvalidClassException.
	 */
	public static Object deserializeVo(byte[] data) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new LookAheadObjectInputStream(new ByteArrayInputStream(data), DESERIALIZE_BLACK_LIST);
		try
		{
			return ois.readObject();
		}
		finally
		{
			ois.close();
		}
	}

	/**
	 * Prints a VoBase: its class and additionalStateToPrint_ on the first line, then one
	 * "name=value" line per field, in name order, indented by 4 spaces per indentDepth. Nested
	 * VoBase values and arrays open a block printed two levels deeper. With hideTransientFields
	 * transient fields are left out. Anything else prints as String.valueOf.
	 */
	public static String object2String(Object vo, int indentDepth, boolean hideTransientFields)
	{
		StringBuilder buf = new StringBuilder();
		appendVo(buf, vo, indentDepth, hideTransientFields, new IdentityHashMap<Object, Object>());
		return buf.toString();
	}

	private static void appendVo(StringBuilder buf, Object vo, int depth, boolean hideTransient,
			Map<Object, Object> visiting)
	{
		if (!(vo instanceof VoBase))
		{
			buf.append(String.valueOf(vo));
			return;
		}
		VoBase vob = (VoBase) vo;
		buf.append(vob.getClass().getName());
		Map<String, String> state = vob.additionalStateToPrint_();
		if (state != null && !state.isEmpty())
		{
			buf.append(' ').append(new TreeMap<String, String>(state));
		}
		visiting.put(vob, vob);
		String[] names = vob.getFieldNames();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			if (hideTransient && vob.checkFieldTransient(names[i]))
			{
				continue;
			}
			newLine(buf, depth).append(names[i]).append('=');
			appendValue(buf, vob.getValue_(names[i]), depth, hideTransient, visiting);
		}
		visiting.remove(vob);
	}

	/**
	 * Appends a value on a line indented to depth; a block ends on a line of its own at depth.
	 */
	private static void appendValue(StringBuilder buf, Object val, int depth, boolean hideTransient,
			Map<Object, Object> visiting)
	{
		if (val != null && visiting.containsKey(val))
		{
			buf.append("<cycle to ").append(val.getClass().getName()).append('>');
		}
		else if (val instanceof VoBase)
		{
			buf.append('{');
			newLine(buf, depth).append(INDENT);
			appendVo(buf, val, depth + 2, hideTransient, visiting);
			newLine(buf, depth).append('}');
		}
		else if (val != null && val.getClass().isArray())
		{
			int len = Array.getLength(val);
			buf.append('[');
			visiting.put(val, val);
			for (int i = 0; i < len; i++)
			{
				newLine(buf, depth + 1);
				appendValue(buf, Array.get(val, i), depth + 1, hideTransient, visiting);
			}
			visiting.remove(val);
			if (len > 0)
			{
				newLine(buf, depth);
			}
			buf.append(']');
		}
		else
		{
			buf.append(String.valueOf(val));
		}
	}

	private static StringBuilder newLine(StringBuilder buf, int depth)
	{
		buf.append(LINE_SEP);
		for (int i = 0; i < depth; i++)
		{
			buf.append(INDENT);
		}
		return buf;
	}
}
