/*
 * Classifies Java classes into the Type categories used for Xdo conversion and resolves class
 * names to Class objects. Both results are cached in static concurrent maps shared by all callers.
 * getType tests the categories in a fixed order, so the first match wins. canConvert and
 * isSimpleType build on getType, and getClsFromName supplies the Class that isSimpleType
 * classifies.
 */
package com.mellano.uif.common.datatype;

import mellano.core.CoreRuntimeException;
import mellano.core.Money;
import mellano.core.util.ConvertType;
import mellano.core.vo.VoBase;

import com.mellano.datatypes.IReferenceValueType;
import com.mellano.uif.common.LStr;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XdoDataTypes {
  
  public enum Type { UNKNOWN, ARRAY, LIST, MAP, JUDATE, SIMPLE, XDO, VOBASE, RVT, NONCONVERT, POJO };
  
  /**
   * These caches are never cleared. When two threads classify the same class at once, both compute
   * the same Type, so the second put stores an equal value.
   */
  private static ConcurrentHashMap<Class, Type> s_mapCls2Type = new ConcurrentHashMap<Class, Type>();
  private static ConcurrentHashMap<String,Class> s_mapClsName2Cls =
      new ConcurrentHashMap<String,Class>();
  
  /**
   * Class-name prefixes matched with startsWith; for example, mellano.core.Foo becomes NONCONVERT
   * unless an earlier check in getType matched it first.
   */
  private static final String [] NON_CONVERT_PATTERNS = { "mellano.core.", "com.mellano.uif.common." };
  
  public static Type getType(final Class clazz) {
    if (clazz == null)
      return Type.UNKNOWN;
    Type type = s_mapCls2Type.get(clazz);
    if (type != null)
      return type;
    
    // Order matters: arrays are checked before List, and JUDATE covers only strict subclasses of
    // java.util.Date, so Date itself falls through to the later checks.
    if (clazz.isArray())
      type = Type.ARRAY;
    else if (List.class.isAssignableFrom(clazz))
      type = Type.LIST;
    else if (Map.class.isAssignableFrom(clazz))
      type = Type.MAP;
    else if (Date.class.isAssignableFrom(clazz) && clazz != Date.class)
      type = Type.JUDATE;
    else if (checkIfSimpleType(clazz))
      type = Type.SIMPLE;
    else if (Xdo.class.isAssignableFrom(clazz))
      type = Type.XDO;
    else if (VoBase.class.isAssignableFrom(clazz))
      type = Type.VOBASE;
    else if (IReferenceValueType.class.isAssignableFrom(clazz))
      type = Type.RVT;
    else if (checkIfNonConvertType(clazz))
      type = Type.NONCONVERT;
    else
      type = Type.POJO;
    
    s_mapCls2Type.put(clazz,type);
    return type;
  }
  
  private static boolean checkIfSimpleType(final Class clazz) {
    if (ConvertType.isSimpleType(clazz))
      return true;
    if (clazz == Money.class)
      return true;
    if (clazz == Locale.class)
      return true;
    if (ConvertType.isPrimitiveType(clazz.getName()))
      return true;
    return false;
  }

  private static boolean checkIfNonConvertType(final Class clazz) {
    for (int i = 0; i < NON_CONVERT_PATTERNS.length; i++)
      if (clazz.getName().startsWith(NON_CONVERT_PATTERNS[i]))
        return true;
    return false;
  }
  
  /**
   * Returns true at once when dstCls is assignable from srcCls. Otherwise only SIMPLE or JUDATE
   * destinations are passed to ConvertType.canConvert, and only its results 100 or 1 count as
   * convertible.
   */
  public static boolean canConvert(final Class srcCls, final Class dstCls) {
    if (dstCls.isAssignableFrom(srcCls))
      return true;
    
    final Type type = getType(dstCls);
    if (type == Type.SIMPLE || type == Type.JUDATE) {
      final int res = ConvertType.canConvert(srcCls, dstCls);
      if (res == 100 || res == 1)
        return true;
    }
    return false;
  }
  
  public static boolean isStaticClass(final Class clazz) {
    return Modifier.isStatic(clazz.getModifiers());
  }
  
  public static boolean isInnerClass(final Class clazz) {
    return clazz.getDeclaringClass() != null;
  }
  
  /**
   * Throws through getClsFromName when the name cannot be resolved, rather than returning false.
   */
  public static boolean isSimpleType(final String name) {
    return getType(XdoDataTypes.getClsFromName(name)) == XdoDataTypes.Type.SIMPLE;
  }
  
  /**
   * True for one-level arrays such as int[] or String[]; false for int[][] and for non-arrays.
   */
  public static boolean isSingleDimension(final Class clazz) {
    if (clazz.isArray() && !clazz.getComponentType().isArray())
      return true;
    else
      return false;
  }
 
  /**
   * throws CoreRuntimeException (XDO_CANNOT_FIND_CLASS_FROM_NAME)
   */
  public static Class getClsFromName(final String clsName) {
    // Primitive-type names are resolved before the cache is consulted. Other names are loaded with
    // Xdo's class loader without running static initializers, then cached. Any failure is wrapped
    // in a CoreRuntimeException that names the class.
    try {
      Class ret;
      
      ret = ConvertType.getClassFromNameForPrimitiveTypes(clsName);
      if (ret != null)
        return ret;

      Object obj = s_mapClsName2Cls.get(clsName);
      if(obj != null) {
        // Get it from cache
        return (Class)obj;
      } else {
        // Not in cache, do Class.forName
        ret = Class.forName(clsName, false, Xdo.class.getClassLoader());
        s_mapClsName2Cls.put(clsName, ret); // And put in cache
        return ret;
      }
        
    } catch ( Throwable t ) {
      throw new CoreRuntimeException (LStr.make("XDO_CANNOT_FIND_CLASS_FROM_NAME", clsName), t );
    }
  }
}
