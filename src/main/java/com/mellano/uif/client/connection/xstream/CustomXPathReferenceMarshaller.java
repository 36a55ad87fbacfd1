package com.mellano.uif.client.connection.xstream;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.util.ObjectIdDictionary;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.path.Path;
import com.thoughtworks.xstream.io.path.PathTracker;
import com.thoughtworks.xstream.io.path.PathTrackingWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/* 
*
* TreeMarshaller for a document-wide id but without converter-populated ID's
* If an object has not been referenced previously, an ID is created from its xpath
* and a marshalling converter is invoked. If the object has been referenced 
* previously, then the Reference "id" is generated using xpath notation, where the Reference
* "ty" is added in the XML
*/

public class CustomXPathReferenceMarshaller extends TreeMarshaller {

    private ObjectIdDictionary references = new ObjectIdDictionary();
    private PathTracker pathTracker = new PathTracker();
    private Path lastPath;
    
    public CustomXPathReferenceMarshaller(HierarchicalStreamWriter writer, ConverterLookup converterLookup, Mapper mapper) {
        super(writer, converterLookup, mapper);
        // The superclass stores the plain writer. Wrapping it here lets pathTracker follow every
        // node that is started and ended, and convert reads its paths from there. Without the
        // wrapper, getPath() would never leave the root.
        this.writer = new PathTrackingWriter(writer, pathTracker); // reassign a tracking version
    }

    public void convert(Object item, Converter converter) {
    	
        // Immutable value types are never recorded in references, so an equal value is written out
        // in full each time it occurs.
        if (getMapper().isImmutableValueType(item.getClass())) {
            converter.marshal(item, writer, this);
        } else {
            Path currentPath = pathTracker.getPath(); // begin with the current path (determined by the parent)
            Object existingReferenceKey = references.lookupId(item); // did we previously write this object?
            if (existingReferenceKey != null) {
               
               // The caller must have stored the node name under XStreamUtil.CTX_NODENAME before converting.
               String nodeName = (String)get(XStreamUtil.CTX_NODENAME);
            	
               writer.startNode(nodeName);
               writer.addAttribute("ty", XStreamUtil.getAliasForClass(item.getClass()));
               // instead of the existing ID, we add the attribute "reference" with the recorded xpath
               writer.addAttribute(getMapper().aliasForAttribute("reference"), createReference(currentPath, existingReferenceKey));
               writer.endNode();
            } else {
               // The key is the parent path plus this node's name, e.g. "/root/a" and "Cau" give
               // "/root/a/Cau".
               currentPath = new Path(currentPath.toString() + "/" + get(XStreamUtil.CTX_NODENAME));
            	
               Object newReferenceKey = createReferenceKey(currentPath);
               fireValidReference(newReferenceKey);
               lastPath = currentPath;
               // The item is registered before it is marshalled, so a reference back to it from
               // its own children is written as a reference instead of recursing.
               references.associateId(item, newReferenceKey);
               converter.marshal(item, writer, this);
            }
        }
    }

    private String createReference(Path currentPath, Object existingReferenceKey) {
    	
    	// The reference text is the absolute path recorded on first write; currentPath plays no
    	// part.
    	return existingReferenceKey.toString();
    	
    }

    private Object createReferenceKey(Path currentPath) {
    	
    	return currentPath;
    	
    }

    protected void fireValidReference(Object referenceKey) {
        // hook for subclass - empty implementation
    }
}
