package com.mellano.uif.common;

import mellano.core.CoreException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.strings.LocalizableString;
import mellano.core.vo.VoBase;

import com.mellano.uif.common.datatype.Xdo;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Utility class used to get shared jar versions and checking them versus 
 * versions specified by the client. 
 */
public class VersionChecker 
{
	private static final String VER_UNDEF = "UndefinedVersion";
	private static final String IMPLEMENTATION_VERSION = "Implementation-Version";
    
    //cache of jars and versions
    private static final String [] CLASSES = {Xdo.class.getName(),VoBase.class.getName()};
    private static final String [] JARS;
    private static final String [] VERSIONS;

    /**
     * LOGGER must stay declared above the static block. Static initialisers run in textual order,
     * and getJarLocation and getImplVerFromManifest log while that block runs.
     */
    private static final Logger LOGGER = Logger.getLogger(VersionChecker.class.getName());
    
    static {
        // JARS[i] and VERSIONS[i] describe the same jar. A class that is not loaded from a jar, or
        // whose jar has no Implementation-Version, adds no entry because getJarVersion returns
        // null for it.
        List<String> jarList = new ArrayList<String>();
        List<String> verList = new ArrayList<String>();
        String[] jarInfo = null;
        for(int i=0; i<CLASSES.length; i++)
        {
            jarInfo = getJarVersion(CLASSES[i]);
            if ( jarInfo != null)
            {
                jarList.add(jarInfo[0]);
                verList.add(jarInfo[1]);
            }
        }
        
        JARS = jarList.toArray(new String[jarList.size()]);
        VERSIONS = verList.toArray(new String[verList.size()]);
        
    }
     
    private static String getJarLocation(String clsName) 
    {
        String jarLoc = "";
        try
        {
            //Load the class through this class's loader without initializing it.
            Class cls = Class.forName(clsName, false, VersionChecker.class.getClassLoader());
            URL url = cls.getProtectionDomain().getCodeSource().getLocation();
            String loc = url.toExternalForm();
            // An http code source becomes a jar: URL ending in "!/", so its manifest is read
            // through a JarURLConnection. Any other location is URL-decoded into a file path, so
            // "%20" becomes a space.
            if ( loc.startsWith("http") ) {
                loc = "jar:"+loc+"!/";
            } else {
                loc = URLDecoder.decode(url.getFile(), "UTF-8"); 
            }
            
            //the class is not from a jar file --> ignore
            if ( (loc != null) && (loc.indexOf(".jar") != -1) )
                jarLoc = loc; 
        }   
        catch (Exception e)
        {
            LOGGER.log(LogLevel.FINEST,e.toString(),e);
        }
        // This is "" when the class is not in a jar or the lookup throws. Callers treat "" as "no
        // jar".
        return jarLoc;
    }//getJarLocation
    
	private static String getImplVerFromManifest(String jarLoc)
	{
	    String version = null;
	    JarFile jar = null;
	    try 
	    {
	        Manifest mf = null;
	        // A location starting with "jar" is the jar: URL built in getJarLocation. Anything
	        // else is opened as a local file.
	        if (jarLoc.startsWith("jar"))
	        {
	            URL url = new URL( jarLoc );
	            JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
	            mf = jarConnection.getManifest();
	        }
	        else
	        {
	            jar = new JarFile(new File(jarLoc));
	            mf = jar.getManifest();
	        }
            Attributes attrs = mf.getMainAttributes();

            version = attrs.getValue(IMPLEMENTATION_VERSION);
        } 
        catch (Exception e)
        {
            LOGGER.log(LogLevel.FINEST, "jarLoc is " + jarLoc, e);
        }
        finally
        {
            // Only the JarFile opened on the file path is closed here. The jar: URL branch never
            // assigns jar.
            if (jar != null)
            {
                try {
                    jar.close();
                } catch (IOException ioe) {
                    LOGGER.log(LogLevel.WARNING, "Unable to close jar file " + jarLoc, ioe);
                }
            }
        }
        
        // A missing attribute, an empty value and any failure (including a jar with no manifest)
        // all end up as VER_UNDEF.
        if( (version == null) || (version.length()<=0) )
            version = VER_UNDEF;
        
        return version.trim();
	}//getImplVerFromManifest

  /**
   * Returns true if the client <b>jarName</b> version equals the version of the
   * jar used here, FALSE otherwise.
   * If the version specified by the client is empty or undefined, or the jar
   * is not known, or the local jar version is undefined, then the check succeeds.
   * @param jarName jar
   * @param version client side version for this jar
   * @return true the values are equal, FALSE otherwise.
   */
	private static boolean compareVersions(String jarName, String version)
    {
		// Jar names and versions are matched ignoring case, so "7.0.A" equals "7.0.a".
		if( (version.length() <= 0) || (version.compareToIgnoreCase(VER_UNDEF) == 0) )
	        return true;
	    for (int i = 0; i < JARS.length; i++) 
        {
            if (JARS[i].compareToIgnoreCase(jarName) == 0)
            {
                if (VERSIONS[i].compareToIgnoreCase(VER_UNDEF) != 0)
                    return (VERSIONS[i].compareToIgnoreCase(version) == 0); //jar found, compare versions
                else    //jar has no version
                    return true;
            }
        }
	    
        return true; //jar was not found
    }//compareVersions
	
	/**
	 * Returns the version of given <b>jarName</b> from server side jar.
	 * @param jarName given jar name
	 * @return The version of given jar name. VER_UNDEF if not available.
	 */
	private static String getVersion(String jarName)
	{
	    for(int i = 0; i< JARS.length; i++)
	    {
	        if( JARS[i].compareToIgnoreCase(jarName) == 0)
	            return VERSIONS[i];
	    }
	    return VER_UNDEF;
	}//getVersion
	
	/**
	 * Returns a String which contains all versioned jars and their versions.
	 * 
	 * The format of the string is:
	 * 
	 * <jar name>=<version No 1> ;; <jar name>=<version No 2> ;; ... <jar name>=<version No n> ;;
	 *
	 * For example shared.jar=7.0.999 ;; UIFCommon.jar=7.0.999 ;;
	 * 
	 * @return versioned jars in a given String format.
	 */
	public static String getSharedJarVersions()
	{
	    StringBuffer buf = new StringBuffer();
	    String ver = null;
	    // Only versioned jars are listed. Every entry, the last included, is followed by " ;; ",
	    // which checkSharedJarVersions accepts because split drops the trailing empty piece.
	    for(int i=0; i<JARS.length; i++)
	    {
	        ver = VERSIONS[i];
	        //jar is versioned
	        if(ver.compareToIgnoreCase(VER_UNDEF) != 0)
	        {
	            buf.append(JARS[i]).append("=").append(ver);
	            buf.append(" ;; ");
	        }
	    }
	    return buf.toString();
	}//getSharedJarVersions
	 
	/**
	 * Checks versions specified by the client versus 
	 * current versions used. If versions mismatch then a message is logged.
	* @param versions  given versions specified by the client.  
	* @throws CoreException
	*/
	public static void checkSharedJarVersions(String versions)throws CoreException
	{
	    if( (versions == null) || (versions.length()<=0) )
	        return;
        
	    // Example: "a.jar=1 ;; b.jar=2 ;;" splits into "a.jar=1 " and " b.jar=2 ". An entry with
	    // no "=" is logged and skipped. In "a=1=2" only "a" and "1" are used.
	    String [] pairs = versions.trim().split(";;");
	    for(int i=0; i<pairs.length; i++)
	    {
	        String [] pair = pairs[i].trim().split("=");
	        if(pair.length<2)
	        {
                LOGGER.log(LogLevel.FINEST,"Invalid jar version format: " + pairs[i]);
                continue;
            }
	        String jarName = pair[0].trim();
	        String version = pair[1].trim();
	        // A mismatch is only logged. Nothing is thrown, and the remaining pairs are still
	        // checked.
	        if(compareVersions(jarName, version) == false)
	        {
                LocalizableString lstr = LStr.make("JAR_VERSION_CHECK_FAILED",jarName,getVersion(jarName),version);
               LOGGER.log(LogLevel.CONFIG,lstr);
	        }
	    }
	}//checkSharedJarVersions

    /**
	 * Gets the version of the jar located in clsName class loader
	 * @param clsName given name
	 * @return a pair [jar name, jar version] or null if no jar is located in clsName
	 */
	public static String [] getJarVersion(String clsName)
	{
        String jarLoc = getJarLocation(clsName);
        if( (jarLoc == null) || (jarLoc.length()<=0) )
            return null;
        String jarVers = getImplVerFromManifest(jarLoc);
        // A jar without a version is reported as null, the same as a class that is not in a jar.
        if( jarVers.equals(VER_UNDEF) )
            return null;
        
        //remove trailing "!/" of a jar: url
        if( jarLoc.startsWith("jar:") )
            jarLoc = jarLoc.substring(0,jarLoc.length()-2);
        
        String jarName = jarLoc.substring(jarLoc.lastIndexOf("/")+1,jarLoc.length());
        
        return new String [] {jarName,jarVers};
	}//getJarVersion
	
	public static void main(String[] args)throws Exception
	{
	    checkSharedJarVersions("MellanoCore.jar=7.0.355764 ;; UIFCommon.jar=7.0.000 ;;");
	}//main
}
