package mellano.core.datapath;

import mellano.core.CoreSession;
import mellano.core.util.VoClass;
import mellano.core.vo.VoBase;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads values through colon-separated data paths such as "$Xdo:Order:Lines". The first token
 * "$Name" picks the entry "Name" of the context map; a path without it starts at the entry named
 * by defaultContext. Each further token is resolved against the current node by the first
 * registered handler that recognizes it; otherwise Maps are read by key, VoBase objects by field
 * and other objects by bean getter.
 */
public final class CoreDataPath
{
	private static final char SEPARATOR = ':';
	private static final List<CoreDataPathContextHandler> s_lstHandlers =
		new CopyOnWriteArrayList<CoreDataPathContextHandler>();
	/** Marks a walk that stopped before its end: a missing or null step. */
	private static final Object NOT_FOUND = new Object();

	private CoreDataPath()
	{
	}

	/**
	 * Registers a handler; one already registered is not added again.
	 */
	public static void addDataPathContextHandler(CoreDataPathContextHandler handler)
	{
		if (!s_lstHandlers.contains(handler))
		{
			s_lstHandlers.add(handler);
		}
	}

	/**
	 * True when the path has no ':' separator.
	 */
	public static boolean isSingleTokenPath(String path)
	{
		return path.indexOf(SEPARATOR) < 0;
	}

	/**
	 * The value at the end of the path, or null when a step is missing or null. The readFlag is not
	 * interpreted.
	 */
	public static Object readItem(CoreSession session, Map ctx, String defaultContext, String path, int readFlag)
	{
		String[] tokens = splitPath(path);
		Object node = walk(session, ctx, defaultContext, tokens, tokens.length);
		return (node == NOT_FOUND) ? null : node;
	}

	/**
	 * True when the last token of the path exists, even if its value is null.
	 */
	public static boolean validatePathExists(CoreSession session, Map ctx, String defaultContext, String path)
	{
		String[] tokens = splitPath(path);
		if (tokens.length == 1)
		{
			return ctx.containsKey(contextName(tokens[0], defaultContext));
		}
		Object parent = walk(session, ctx, defaultContext, tokens, tokens.length - 1);
		if (parent == NOT_FOUND || parent == null)
		{
			return false;
		}
		String token = tokens[tokens.length - 1];
		CoreDataPathContextHandler handler = findHandler(session, parent);
		if (handler != null)
		{
			return handler.validatePathExists(session, parent, token);
		}
		if (parent instanceof Map)
		{
			return ((Map) parent).containsKey(token);
		}
		if (parent instanceof VoBase)
		{
			return Arrays.asList(((VoBase) parent).getFieldNames()).contains(token);
		}
		return hasProperty(parent, token);
	}

	/**
	 * The node reached after the first count tokens, or NOT_FOUND. The walk does not go on past a
	 * node whose handler does not support a context switch.
	 */
	private static Object walk(CoreSession session, Map ctx, String defaultContext, String[] tokens, int count)
	{
		String name = contextName(tokens[0], defaultContext);
		if (!ctx.containsKey(name))
		{
			return NOT_FOUND;
		}
		Object node = ctx.get(name);
		int first = tokens[0].startsWith("$") ? 1 : 0;
		for (int i = first; i < count; i++)
		{
			if (node == null)
			{
				return NOT_FOUND;
			}
			CoreDataPathContextHandler handler = findHandler(session, node);
			if (handler == null)
			{
				node = readBuiltIn(node, tokens[i]);
			}
			else if (handler.isContextSwitchSupported() || i == tokens.length - 1)
			{
				node = handler.readItem(session, node, tokens[i], i == tokens.length - 1);
			}
			else
			{
				return NOT_FOUND;
			}
		}
		return node;
	}

	private static String contextName(String firstToken, String defaultContext)
	{
		return firstToken.startsWith("$") ? firstToken.substring(1) : defaultContext;
	}

	private static CoreDataPathContextHandler findHandler(CoreSession session, Object node)
	{
		for (CoreDataPathContextHandler handler : s_lstHandlers)
		{
			if (handler.isPathRecognized(session, node))
			{
				return handler;
			}
		}
		return null;
	}

	private static Object readBuiltIn(Object node, String token)
	{
		if (node instanceof Map)
		{
			return ((Map) node).get(token);
		}
		if (node instanceof VoBase)
		{
			return ((VoBase) node).getValue_(token);
		}
		if (!hasProperty(node, token))
		{
			return null;
		}
		return VoClass.findVoClass(node.getClass()).invokeGetter(node, token);
	}

	private static boolean hasProperty(Object bean, String token)
	{
		Object[] info = VoClass.findVoClass(bean.getClass()).getFieldInfo(false);
		for (int i = 0; i < info.length; i += 2)
		{
			if (token.equals(info[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits on every ':' with no escaping: "a::b" gives [a, "", b].
	 */
	private static String[] splitPath(String path)
	{
		return path.split(String.valueOf(SEPARATOR), -1);
	}
}
