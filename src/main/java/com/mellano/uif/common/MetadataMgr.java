/*
 * Keeps a process-wide static map from metadata IDs to VoMetaData, shared by all callers through a
 * synchronized map. IDs are stored or removed only when they are non-empty and start with a Java
 * identifier start character. getMetadataId builds such IDs from a backend ID and a metadata name.
 */
package com.mellano.uif.common;

import mellano.core.vo.VoMetaData;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MetadataMgr
{
  private static String MD_ID_FORMAT = "{0}:{1}";

  private MetadataMgr()
  {
  }
  
  private static Map<String, VoMetaData> g_cache =
    Collections.synchronizedMap(new HashMap < String, VoMetaData>());
    
    
  
  public static void register(String id, VoMetaData vmd)
  {
    if (isCacheableId(id))
    {
      g_cache.put(id, vmd);
    }  
  }

  /**
   * The lengths are checked before any entry is stored, so a mismatch registers nothing; null
   * arrays throw NullPointerException.
   */
  public static void register(String[] id, VoMetaData[] vmd)
  {
    if (id.length != vmd.length)
    {
      throw new IllegalArgumentException();
    }
    
    for (int i = 0; i < id.length; i++)
    {
      register(id[i], vmd[i]);    
    }
  }

  public static VoMetaData getMetadata(String id)
  {
    return g_cache.get(id);
  }

  public static boolean isCached(String id)
  {
    return g_cache.containsKey(id);
  }

  public static void clear()
  {
    g_cache.clear();
  }

  public static VoMetaData unregister(String id)
  {
    // A non-cacheable ID returns null without touching the map.
    return isCacheableId(id) ? g_cache.remove(id) : null;
  }

  private static boolean isCacheableId(String id)
  {
    return id != null && 
           id.length() > 0 &&
           Character.isJavaIdentifierStart(id.charAt(0));
  }
  
  /**
   * E.g. ('crm', 'Account') gives 'crm:Account'; a null or empty name, or a non-cacheable backend
   * ID, gives an empty string.
   */
  public static String getMetadataId(String strBackendId, 
                                     String strMetadataName)
  {
    if (strMetadataName != null &&
        isCacheableId(strBackendId) &&
        strMetadataName.length() > 0)
    {
      return MessageFormat.format(MD_ID_FORMAT,
        (Object[]) new String[] {strBackendId, strMetadataName});
    }

    return "";
  }
}
