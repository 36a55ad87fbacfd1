/*
 * An XStream tree marshalling strategy that writes with CustomXPathReferenceMarshaller and reads
 * with XStream's ReferenceByXPathUnmarshaller, so both sides must agree on how a repeated object
 * is referenced. AbstractTreeMarshallingStrategy asks for a fresh context on each marshal or
 * unmarshal call, so reference tracking never spans two documents.
 */
package com.mellano.uif.client.connection.xstream;

import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.core.AbstractTreeMarshallingStrategy;
import com.thoughtworks.xstream.core.ReferenceByXPathUnmarshaller;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.core.TreeUnmarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/*
*
* Writes through CustomXPathReferenceMarshaller, which marks an object written before with its
* absolute xpath, and reads those references back by their absolute path.
*/

public class CustomXPathMarshallingStrategy extends AbstractTreeMarshallingStrategy {

    protected TreeMarshaller createMarshallingContext(HierarchicalStreamWriter writer, ConverterLookup converterLookup, Mapper mapper) {
        return new CustomXPathReferenceMarshaller(writer, converterLookup, mapper);
    }

    /**
     * root is the object to fill in, if the caller gave one; it is passed through unchanged.
     */
    protected TreeUnmarshaller createUnmarshallingContext(Object root, HierarchicalStreamReader reader, ConverterLookup converterLookup, Mapper mapper) {
        return new ReferenceByXPathUnmarshaller(root, reader, converterLookup, mapper);
    }
}
