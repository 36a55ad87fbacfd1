package com.mellano.uif.common.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class extends the ObjectInputStream and will be used instead of it for checking on the classes to be de-serialized
 */

public class LookAheadObjectInputStream extends ObjectInputStream {
	 private static final String EXCEPTION_MESSAGE_PREFIX = "The Deserialization of object of class '";
	 private static final String EXCEPTION_MESSAGE_SUFFIX = "' is blocked because of security concerns";
	 private String[] blackListClassesArray;
	 /**
	  * creates a new instance of LookAheadObjectInputStream. 
	  * @param inputStream the input stream
	  * @param blackListClassesArray a string array containing a list of regular expressions of class names. The deserialization of the classes that match any of those names is blocked
	  * @throws IOException
	  */
     public LookAheadObjectInputStream(InputStream inputStream, String[] blackListClassesArray) throws IOException {
           super(inputStream);
           this.blackListClassesArray = blackListClassesArray;
     }
     /**
      * Override of ObjectInputStream.resolveClass() to block de-serializing of classes matching the black list.
      * @throws InvalidClassException 
      */
     @Override
     protected Class<?> resolveClass(ObjectStreamClass streamClass) throws IOException, ClassNotFoundException {
            String classNameToBeResolved = streamClass.getName();
            for(String blackRegExp:blackListClassesArray) {
	            Pattern blackPattern = Pattern.compile(blackRegExp);
	            Matcher blackMatcher = blackPattern.matcher(classNameToBeResolved);
	            if(blackMatcher.find()){
	                   throw new InvalidClassException(EXCEPTION_MESSAGE_PREFIX + classNameToBeResolved + EXCEPTION_MESSAGE_SUFFIX);
	            }
            }
            return super.resolveClass(streamClass);
     }
}
