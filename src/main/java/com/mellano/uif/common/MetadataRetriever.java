/*
 * Produces VoMetaData that describes a value-object class. The one-argument form maps three fixed
 * search class names to prebuilt metadata and returns null for any other name. The two-argument
 * form resolves the class through VoClass, builds a field definition for each field name and type,
 * and tags the result with the backend ID.
 */
package com.mellano.uif.common;

import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoClass;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.search.UifSearchCriteriaTDM;
import com.mellano.uif.common.search.UifSearchInfoDM;
import com.mellano.uif.common.search.UifSortCriteriaTDM;

public final class MetadataRetriever
{
  public static VoMetaData getMetadata(String className)
  {
    // An empty name throws IllegalArgumentException; a null name fails with NullPointerException
    // on length().
    if (className.length() <= 0)
    {
      throw new IllegalArgumentException();
    }

    if ("com.mellano.uif.server.datatype.search.UifSearchCriteriaVo".equals(className))
    {
      return UifSearchCriteriaTDM.getMetadata();
    }
    else if ("com.mellano.uif.server.datatype.search.UifSearchInfoVo".equals(className))
    {
      return UifSearchInfoDM.getMetadata();
    }
    else if ("com.mellano.uif.server.datatype.search.UifSortCriteriaVo".equals(className))
    {
      return UifSortCriteriaTDM.getMetadata();
    }

    
    return null;
  }
  
  public static VoMetaData getMetadata(
    String backendId, String className)
  {
    backendId.getClass(); // check && trigger NPE if necessary
    
    if (className.length() <= 0)
    {
      throw new IllegalArgumentException();
    }

    VoMetaData vmd = null;
    VoClass vc = null;
    try
    {
      vc = VoClass.findVoClass(className);
    }
    catch (Exception e)
    {
      // A class that cannot be resolved is logged as a warning and gives null, not an exception.
      Logger.getLogger(MetadataRetriever.class.getName()).log(
        LogLevel.WARNING, e.getMessage(), e);
      return vmd;
    }
    
    // field info comes as pairs of (name, class)
    Object[] fis = vc.getFieldInfo(false);
    VoFieldDef[] fds = new VoFieldDef[fis.length / 2];
    String fname = "";
    Class cls = null;
    String type = "";
    VoFieldDef fd = null;
    
    for (int i = 0, j = 0; i < fis.length; j++)
    {
      fname = (String)fis[i];
      cls = (Class)fis[++i];
      
      // Enums are described as java.lang.String and arrays as the component type name plus '[]';
      // e.g. int[] gives 'int[]' and an enum array gives 'java.lang.String[]'.
      if (cls.isArray())
      {
        Class compCls = cls.getComponentType();
        if (compCls.isEnum())
        {
          type = String.class.getName();
        }
        else
        {
          type = compCls.getName();
        }
        
        type += "[]";
      }
      else if (cls.isEnum())
      {
        type = String.class.getName();
      }
      else
      {
        type = cls.getName();
      }
      
      fd = new VoFieldDef();
      fd.setName(fname);
      fd.setDataType(type);
      
      fds[j] = fd;
      
      // i moves once inside the loop body and once here, so each iteration consumes one (name,
      // class) pair while j fills the next slot.
      i++;
    }
    
    vmd = new VoMetaData(className, fds, new String[0], "", 
                         2, "", 
                         backendId, "");
    vmd.setVoClassName(className);
  
    return vmd;
  }
}
