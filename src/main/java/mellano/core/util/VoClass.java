package mellano.core.util;

import mellano.core.CoreRuntimeException;
import mellano.core.vo.VoBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Describes the bean properties of a class, found from its public accessors, and calls them by
 * property name. A property is named as in its accessor: getValueAsString and setValueAsString
 * give "ValueAsString". Descriptors are cached per class. Failures are unchecked: a
 * RuntimeException thrown by the called code passes through, anything else comes wrapped in a
 * CoreRuntimeException.
 */
public final class VoClass
{
	private static final ConcurrentHashMap<Class, VoClass> s_mapCls2VoClass = new ConcurrentHashMap<Class, VoClass>();

	private final Class m_Class;
	/** Readable properties by name, in name order. */
	private final Map<String, Method> m_Getters = new TreeMap<String, Method>();
	private final Map<String, Method> m_Setters = new HashMap<String, Method>();

	private VoClass(Class cls)
	{
		m_Class = cls;
		Method[] meths = cls.getMethods();
		ArrayList<Method> setters = new ArrayList<Method>();
		for (int i = 0; i < meths.length; i++)
		{
			Method m = meths[i];
			if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || isFrameworkMethod(m))
			{
				continue;
			}
			String name = m.getName();
			int nParams = m.getParameterTypes().length;
			Class ret = m.getReturnType();
			if (nParams == 0 && ret != void.class)
			{
				if (name.startsWith("get") && name.length() > 3)
				{
					m_Getters.put(name.substring(3), accessible(m));
				}
				else if (name.startsWith("is") && name.length() > 2 && (ret == boolean.class || ret == Boolean.class))
				{
					m_Getters.put(name.substring(2), accessible(m));
				}
			}
			else if (nParams == 1 && name.startsWith("set") && name.length() > 3)
			{
				setters.add(m);
			}
		}
		// Among overloaded setters the one taking the getter's type wins.
		for (Method m : setters)
		{
			String prop = m.getName().substring(3);
			Method getter = m_Getters.get(prop);
			if (!m_Setters.containsKey(prop) || (getter != null && m.getParameterTypes()[0] == getter.getReturnType()))
			{
				m_Setters.put(prop, accessible(m));
			}
		}
	}

	/**
	 * The accessors of Object and VoBase (getClass, getFieldNames, ...) are no properties.
	 */
	private boolean isFrameworkMethod(Method m)
	{
		Class base = VoBase.class.isAssignableFrom(m_Class) ? VoBase.class : Object.class;
		try
		{
			base.getMethod(m.getName(), m.getParameterTypes());
			return true;
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}

	/**
	 * Public members of a non-public class can only be called once made accessible; where that is
	 * refused, the call fails when made.
	 */
	private static Method accessible(Method m)
	{
		if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
		{
			m.trySetAccessible();
		}
		return m;
	}

	/**
	 * The cached descriptor of cls.
	 */
	public static VoClass findVoClass(Class cls)
	{
		VoClass vc = s_mapCls2VoClass.get(cls);
		if (vc == null)
		{
			vc = new VoClass(cls);
			VoClass prev = s_mapCls2VoClass.putIfAbsent(cls, vc);
			if (prev != null)
			{
				vc = prev;
			}
		}
		return vc;
	}

	/**
	 * Loads the class by name; an unknown name throws CoreRuntimeException.
	 */
	public static VoClass findVoClass(String className)
	{
		return findVoClass(loadClass(className));
	}

	/**
	 * The readable properties as a flat array of pairs, name then type:
	 * [Name, String.class, Age, int.class]. With bWritableOnly only those that also have a setter.
	 */
	public Object[] getFieldInfo(boolean bWritableOnly)
	{
		ArrayList<Object> ret = new ArrayList<Object>();
		for (Map.Entry<String, Method> entry : m_Getters.entrySet())
		{
			if (bWritableOnly && !m_Setters.containsKey(entry.getKey()))
			{
				continue;
			}
			ret.add(entry.getKey());
			ret.add(entry.getValue().getReturnType());
		}
		return ret.toArray();
	}

	/**
	 * The value of the property fieldName of bean; no such getter throws.
	 */
	public Object invokeGetter(Object bean, String fieldName)
	{
		return invokeMethod(null, bean, getAccessor(m_Getters, "get", fieldName), new Object[0]);
	}

	/**
	 * Sets the property fieldName of bean; no such setter throws.
	 */
	public void invokeSetter(Object bean, String fieldName, Object value)
	{
		invokeMethod(null, bean, getAccessor(m_Setters, "set", fieldName), new Object[] { value });
	}

	/**
	 * The parameter type of the setter of fieldName. Without a setter: null when bLenient,
	 * otherwise throws.
	 */
	public Class getParamType(String fieldName, boolean bLenient)
	{
		Method setter = m_Setters.get(fieldName);
		if (setter == null)
		{
			if (bLenient)
			{
				return null;
			}
			getAccessor(m_Setters, "set", fieldName);
		}
		return setter.getParameterTypes()[0];
	}

	private Method getAccessor(Map<String, Method> accessors, String prefix, String fieldName)
	{
		Method m = accessors.get(fieldName);
		if (m == null)
		{
			throw new CoreRuntimeException(new NoSuchMethodException(m_Class.getName() + "." + prefix + fieldName));
		}
		return m;
	}

	/**
	 * A new instance made with the no-argument constructor.
	 */
	public static Object newInstance(Class cls)
	{
		try
		{
			Constructor ctor = cls.getDeclaredConstructor();
			if (!Modifier.isPublic(ctor.getModifiers()) || !Modifier.isPublic(cls.getModifiers()))
			{
				ctor.setAccessible(true);
			}
			return ctor.newInstance();
		}
		catch (Throwable t)
		{
			throw unchecked(t);
		}
	}

	/**
	 * Loads the class by name and calls its public constructor taking argTypes.
	 */
	public static Object newInstance(String className, Object[] args, Class[] argTypes)
	{
		Class cls = loadClass(className);
		try
		{
			return cls.getConstructor(argTypes).newInstance(args);
		}
		catch (Throwable t)
		{
			throw unchecked(t);
		}
	}

	/**
	 * The public method of cls with that name and those parameter types.
	 */
	public static Method findMethod(Class cls, String name, Class[] paramTypes)
	{
		try
		{
			return cls.getMethod(name, paramTypes);
		}
		catch (NoSuchMethodException e)
		{
			throw new CoreRuntimeException(e);
		}
	}

	/**
	 * Calls meth on target. What the method throws comes out unwrapped. The session is not used.
	 */
	public static Object invokeMethod(Object session, Object target, Method meth, Object[] args)
	{
		try
		{
			return meth.invoke(target, args);
		}
		catch (Throwable t)
		{
			throw unchecked(t);
		}
	}

	private static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (Throwable t)
		{
			throw unchecked(t);
		}
	}

	/**
	 * Unwraps InvocationTargetException; rethrows Errors, passes RuntimeExceptions on and wraps
	 * the rest.
	 */
	private static RuntimeException unchecked(Throwable t)
	{
		if (t instanceof InvocationTargetException && t.getCause() != null)
		{
			t = t.getCause();
		}
		if (t instanceof Error)
		{
			throw (Error) t;
		}
		if (t instanceof RuntimeException)
		{
			return (RuntimeException) t;
		}
		return new CoreRuntimeException(t);
	}
}
