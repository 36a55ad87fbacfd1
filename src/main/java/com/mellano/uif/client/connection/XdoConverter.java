/*
 * Reads and writes Xdo objects as a single element, leaving the element body to Xdo's own toXml
 * and fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.Xdo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class XdoConverter implements Converter
{
    public boolean canConvert( Class clazz )
    {
        return Xdo.class == clazz;
    }

    @Override
    public void marshal( Object value, HierarchicalStreamWriter writer, MarshallingContext context )
    {
        assert( value != null );
        assert( value.getClass() == Xdo.class );
        // Uses the field name stored by XStreamUtil.objectToXml if there is one, else the Xdo
        // alias; reading the name clears it for later objects.
        String nodeName = XStreamUtil.getNodeName( context );
        if( nodeName.length()<1 ) {
        	nodeName = XStreamUtil.XdoType.alias;
        }
    	writer.startNode( nodeName );
		// The ty attribute lets complexObjectFromXml map the element back to Xdo.class whatever
		// the element is named.
		writer.addAttribute( "ty", XStreamUtil.XdoType.alias );
		( (Xdo)value ).toXml( writer, context );
        writer.endNode();
    }
    public Object unmarshal( HierarchicalStreamReader reader, UnmarshallingContext context )
    {
    	assert( XStreamUtil.XdoType.alias.equals( reader.getAttribute( "ty" ) ));
        Xdo xdo = new Xdo();
        xdo.fromXml( reader, context );
        return xdo;
    }
}
