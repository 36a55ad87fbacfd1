package com.mellano.uif.common;

import mellano.core.vo.VoMetaData;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*******************************************************************************
*
*@Purpose: Cache of dynamically generated metadata. 
*
*
*******************************************************************************/
public class DynamicMetadataMgr
{
  private static String MD_ID_FORMAT = "{0}:{1}";
  /**
   * This is an instance field, so each manager has its own cache. The synchronized wrapper makes
   * each single call thread-safe, but isCached followed by getMetadata is not atomic.
   */
  private Map<String, VoMetaData> m_cache = Collections.synchronizedMap(new HashMap<String, VoMetaData>());

  
  public DynamicMetadataMgr()
  {
  }
  
  /**
   * Caches the given VoMetaData so it can be retrieved later by the ID. In an HA environment,
   * it is necessary to call this method to ensure that the same VoMetaData is available in
   * all instances of the server. The best way to ensure availability is to cache the VoMetaData
   * at startup, or just before it is required for the first time.
   * 
   * @param id a String containing the identifier which should be used to retrieve the
   * VoMetaData later.
   * @param vmd a VoMetaData instance to cache
   * @see getMetadata
   */
  public void register(final String id, final VoMetaData vmd)
  {
    // Null, empty, or ids that start with a non-identifier character, such as "1x" or ":x", are
    // silently not stored.
    if (DynamicMetadataMgr.isCacheableId(id))
    {
      m_cache.put(id, vmd);
    }
  }
  
  /**
   * Caches the given array of VoMetaData so it can be retrieved later by its corresponding
   * ID. In an HA environment, it is necessary to call this method to ensure that the same 
   * VoMetaData is available in all instances of the server. The best way to ensure availability 
   * is to cache the VoMetaData at startup, or just before it is required for the first time.
   * 
   * @param id a String array containing the identifiers which should be used to retrieve the
   * corresponding VoMetaData objects later.
   * @param vmd a VoMetaData array to cache
   * @see getMetadata 
   */
  public void register(final String id[], final VoMetaData vmd[])
  {
    // Mismatched lengths throw before anything is stored. With equal lengths, each pair is
    // filtered on its own, so uncacheable ids are skipped one by one.
    if (id.length != vmd.length)
    {
      throw new IllegalArgumentException();
    }
    else
    {
      for (int i = 0; i < id.length; i++)
      {
        register(id[i], vmd[i]);
      }
    }
  }
  
  /**
   * Returns the metadata cached for the given id. Returns null if the id has never been
   * registered or if it has been removed after being registered once.
   * 
   * @param id a String identifying records in the cache
   * @return a VoMetaData registered for the given id or null
   */
  public VoMetaData getMetadata(final String id)
  {
    return m_cache.get(id);
  }
  
  /**
   * Returns true if there is an entry in the cache corresponding to the given id.
   * Returns false if there isn't any.
   * @param id a string to search for.
   * @return true if the given id is found in the cache.
   */
  public boolean isCached(final String id)
  {
    return m_cache.containsKey(id);
  }

  /**
   * Clears all that is cached
   */
  public void clear()
  {
    m_cache.clear();
  }
  
  /**
   * Removes a VoMetaData record from the cache previously registered with the
   * given id. If the given id has not been registered, does nothing.
   * Returns the VoMetaData for the given id or null if id not previously registered.
   * @param id a string of an id used to register a VoMetaData earlier
   * @return a previously registered VoMetaData.
   */
  public VoMetaData unregister(String id)
  {
    // An uncacheable id can never have been stored, so the map is not touched.
    return isCacheableId(id) ? m_cache.remove(id) : null;
  }

  // an id is cacheable if it is non-empty and starts with a Java identifier character
  private static boolean isCacheableId(String id)
  {
    return id != null && id.length() > 0 && Character.isJavaIdentifierStart(id.charAt(0)); 
  }
  
  /**
   * Returns a String Id to be used in the Metadata cache,
   * identifying by backend id + metadata name. 
   * 
   * @param strBackendId a ServicesName
   * @param strMetadataName the metadata name
   * @return the combined id, or an empty String if either part is not usable
   */
  public static String getMetadataId(String strBackendId, String strMetadataName)
  {
    // The backend id must be cacheable so the combined id, which starts with it, is cacheable too.
    // For example, ("CRM", "Customer") gives "CRM:Customer". The "" returned otherwise is rejected
    // by register.
    if (strMetadataName != null && isCacheableId(strBackendId) && strMetadataName.length() > 0)
    {
      return MessageFormat.format(MD_ID_FORMAT, (Object[]) new String[] { strBackendId, strMetadataName });
    }
    else
    {
      return "";
    }
  }
}
