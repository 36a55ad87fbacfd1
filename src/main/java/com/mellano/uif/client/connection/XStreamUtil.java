/*
 * Sets up one shared XStream instance that reads and writes a fixed set of types under short
 * aliases, and offers helpers that converters call while marshalling. initXStream must run before
 * toXML or fromXML, since it builds the XStream instance, the alias and type maps and the public
 * TypeInfo fields that converters read. Simple values go out as attributes through objectToXml and
 * come back through simpleObjectFromXml. Other objects become child elements: the element name
 * reaches the next converter through the marshalling context, and complexObjectFromXml resolves
 * the element's "ty" attribute back to a class. All this state is static and shared by every
 * caller.
 */
package com.mellano.uif.client.connection;

import mellano.core.Money;
import mellano.core.strings.LocalizableString;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.client.connection.xstream.CustomXPathMarshallingStrategy;
import com.mellano.uif.common.ExceptionInfo;
import com.mellano.uif.common.LogRecordInfo;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.ActionDescriptorVo;
import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.ReactiveAuthSpec;
import com.mellano.uif.common.datatype.RequestGroupVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestMapItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.ResponseSubsetVo;
import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.mellano.uif.common.datatype.Xdo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class XStreamUtil{
	/**
	 * Created only in initXStream and null until then, so toXML and fromXML depend on that call
	 * having run.
	 */
	static XStream m_xStream;
	/**
	 * Read and written only inside the synchronized initXStream, and set as its last step, so
	 * later calls return early without registering anything again.
	 */
	static boolean				m_bInited				=false;
	/**
	 * Maps alias to class for every registered type with a non-null alias, plus HashMap;
	 * getClassForAlias resolves "ty" attributes through it.
	 */
	static HashMap<String,Class> mapAliasToType = new HashMap<String,Class>();
	/**
	 * Keyed by the exact registered class, so a lookup with a subclass of a registered type finds
	 * no entry.
	 */
	static HashMap<Class,TypeInfo> mapTypeToTypeInfo = new HashMap<Class,TypeInfo>();
	static HashMap<Class,TypeInfo> mapDerivedTypeToTypeInfo = new HashMap<Class,TypeInfo>();
	/**
	 * Holds the TypeInfo entries in registration order; initXStream replaces it with a fresh list
	 * when its body runs.
	 */
	static ArrayList<TypeInfo> typesList = new ArrayList<TypeInfo>();
	
	//public constants representing serialized values
	public static String booleanAlias = "bl";
	public static String BooleanAlias = "Bl";
	public static String byteAlias = "by";
	public static String ByteAlias = "By";
	public static String shortAlias = "sh";
	public static String ShortAlias = "Sh";
	public static String intAlias = "in";
	public static String IntegerAlias = "In";
	public static String longAlias = "lg";
	public static String LongAlias = "Lg";
	public static String floatAlias = "fl";
	public static String FloatAlias = "Fl";
	public static String doubleAlias = "db";
	public static String DoubleAlias = "Db";
	public static String BigIntAlias	= "Bi";
	public static String BigDecAlias = "Bd";
	public static String charAlias = "ch";
	public static String CharacterAlias = "Ch";
	public static String StringAlias = "St";
	public static String HashMapAlias = "HMap";
	public static String Base64ValAlias = "B64";
	public static String LocaleAlias = "Lcl";
	public static String DateAlias = "Dt";
	public static String CalendarAlias = "Cl";
	public static String MoneyAlias    = "Mny";
	public static String StackTrElmAlias = "StElm";
	public static String VoMetadataAlias = "VMD";
	public static String VoFldDefAlias   = "VFD";
	public static String ReqPayloadVoAlias = "RqPl";
	public static String ReqGroupVoAlias = "RqGr";
	public static String ReqItemVoAlias = "RqIt";
	public static String RespPayloadVoAlias = "RsPl";
	public static String RespItemVoAlias = "RsIt";
	public static String RespSubsetVoAlias = "RsSbst";
	public static String AuthSpecAlias = "ASpc";
	public static String ReacAuthSpecAlias = "RASpc";
	public static String LicSpecAlias = "LSpc";
	public static String OperHandleAlias = "OpHVo";
	public static String XdoAlias = "Xdo";
	public static String ExceptionInfoAlias = "ExIn";
	public static String LogRecInfoAlias = "LRec";
	public static String LogLevelAlias = "LLvl";
	public static String LocStringAlias = "LStr";
	public static String ReqMapItVoAlias = "RqMap";
	public static String ActDescVoAlias = "AcDsc";
	public static String UiDescVoAlias = "UiDsc";
	
	/**
	 * Each of these is assigned while typesList is built in initXStream and stays null before
	 * that; converters read their alias, as XdoConverter does with XdoType.
	 */
	public static TypeInfo charType;
	public static TypeInfo CharacterType;
	public static TypeInfo StringType;
	public static TypeInfo booleanType;
	public static TypeInfo BooleanType;
	public static TypeInfo byteType;
	public static TypeInfo ByteType;
	public static TypeInfo shortType;
	public static TypeInfo ShortType;
	public static TypeInfo intType;
	public static TypeInfo IntegerType;
	public static TypeInfo longType;
	public static TypeInfo LongType;
	public static TypeInfo floatType; 
	public static TypeInfo FloatType;
	public static TypeInfo doubleType;
	public static TypeInfo DoubleType;
	public static TypeInfo BigIntType;
	public static TypeInfo BigDecType;
	public static TypeInfo LocaleType;
	public static TypeInfo StackTrElmType;
	public static TypeInfo DateType;
	public static TypeInfo CalendarType;
	public static TypeInfo MoneyType;
	public static TypeInfo VoMetadataType;
	public static TypeInfo VoFldDefType;
	public static TypeInfo ReqPayloadVoType;
	public static TypeInfo ReqGroupVoType;
	public static TypeInfo ReqItemVoType;
	public static TypeInfo RespPayloadVoType;
	public static TypeInfo RespItemVoType;
	public static TypeInfo RespSubsetVoType;
	public static TypeInfo AuthSpecType;
	public static TypeInfo ReacAuthSpecType;
	public static TypeInfo LicSpecType;
	public static TypeInfo OperHandleType;
	public static TypeInfo XdoType;
	public static TypeInfo ExceptionInfoType;
	public static TypeInfo LogRecInfoType;
	public static TypeInfo LogLevelType;
	public static TypeInfo LocStringType;
	public static TypeInfo ReqMapItVoType;
	public static TypeInfo ActDescVoType;
	public static TypeInfo UiDescVoType;

	/**
	 * Only the first call does the work; later calls see m_bInited and return at once.
	 */
	public static synchronized void initXStream() {
		if( m_bInited ) {
			return;
		}

		//Register various type-info objects for primitive and frequently used types
		typesList = new ArrayList<TypeInfo>();
		// Entries with a null converter rely on XStream's own handling for that type; each
		// assignment also fills the matching public TypeInfo field.
		typesList.add( charType        	      = new TypeInfo( char.class        , charAlias        , null ) );
		typesList.add( booleanType     	      = new TypeInfo( boolean.class     , booleanAlias     , null ) );
		typesList.add( byteType        	      = new TypeInfo( byte.class        , byteAlias        , null ) );
		typesList.add( shortType       	      = new TypeInfo( short.class       , shortAlias       , null ) );
		typesList.add( intType         	      = new TypeInfo( int.class         , intAlias         , null ) );
		typesList.add( longType        	      = new TypeInfo( long.class        , longAlias        , null ) );
		typesList.add( floatType       	      = new TypeInfo( float.class       , floatAlias       , null ) );
		typesList.add( doubleType      	      = new TypeInfo( double.class      , doubleAlias      , null ) );
		typesList.add( StringType      	      = new TypeInfo( String.class      , StringAlias      , null ) );
		typesList.add( CharacterType   	      = new TypeInfo( Character.class   , CharacterAlias   , null ) );
		typesList.add( BooleanType     	      = new TypeInfo( Boolean.class     , BooleanAlias     , null ) );
		typesList.add( ByteType        	      = new TypeInfo( Byte.class        , ByteAlias        , null ) );
		typesList.add( ShortType       	      = new TypeInfo( Short.class       , ShortAlias       , null ) );
		typesList.add( IntegerType     	      = new TypeInfo( Integer.class     , IntegerAlias     , null ) );
		typesList.add( LongType        	      = new TypeInfo( Long.class        , LongAlias        , null ) );
		typesList.add( FloatType       	      = new TypeInfo( Float.class       , FloatAlias       , null ) );
		typesList.add( DoubleType      	      = new TypeInfo( Double.class      , DoubleAlias      , null ) ); 		
		typesList.add( BigIntType      	      = new TypeInfo( BigInteger.class  , BigIntAlias      , null ) );
		typesList.add( BigDecType      	      = new TypeInfo( BigDecimal.class  , BigDecAlias      , null ) );
		typesList.add( LocaleType             = new TypeInfo( java.util.Locale.class , LocaleAlias , new LocaleConverter() ) );
		typesList.add( StackTrElmType         = new TypeInfo( StackTraceElement.class , StackTrElmAlias , new StackTraceConverter() ) );
		typesList.add( DateType               = new TypeInfo( Date.class, DateAlias, null ) );
		typesList.add( CalendarType           = new TypeInfo( Calendar.class, CalendarAlias , new CalendarConverter() ) );

		typesList.add( MoneyType              = new TypeInfo( Money.class , MoneyAlias, new MoneyConverter() ) );
		typesList.add( VoMetadataType         = new TypeInfo( VoMetaData.class , VoMetadataAlias , new VoMetadataConverter() ) );
		typesList.add( VoFldDefType           = new TypeInfo( VoFieldDef.class , VoFldDefAlias   , new VoFldDefConverter() ) );
		typesList.add( ReqPayloadVoType       = new TypeInfo( RequestPayloadVo.class, ReqPayloadVoAlias, new ReqPayloadVoConverter() ) );
		typesList.add( ReqGroupVoType         = new TypeInfo( RequestGroupVo.class  , ReqGroupVoAlias  , new ReqGroupVoConverter() ) );
		typesList.add( ReqItemVoType          = new TypeInfo( RequestItemVo.class   , ReqItemVoAlias   , new ReqItemVoConverter() ) );
		typesList.add( RespPayloadVoType      = new TypeInfo( ResponsePayloadVo.class, RespPayloadVoAlias, new RespPayloadVoConverter() ) );
		typesList.add( RespItemVoType         = new TypeInfo( ResponseItemVo.class   , RespItemVoAlias   , new RespItemVoConverter() ) );
		typesList.add( RespSubsetVoType       = new TypeInfo( ResponseSubsetVo.class , RespSubsetVoAlias , new RespSubsetVoConverter() ) );
		typesList.add( AuthSpecType           = new TypeInfo( AuthSpec.class , AuthSpecAlias , new AuthSpecConverter() ) );
		typesList.add( ReacAuthSpecType       = new TypeInfo( ReactiveAuthSpec.class , ReacAuthSpecAlias , new ReactiveAuthSpecConverter() ) );
		typesList.add( LicSpecType            = new TypeInfo( LicenseSpec.class , LicSpecAlias , new LicSpecConverter() ) );
		typesList.add( OperHandleType         = new TypeInfo( OperationHandleVo.class , OperHandleAlias , new OperHandleVoConverter() ) );
		typesList.add( XdoType                = new TypeInfo( Xdo.class , XdoAlias , new XdoConverter() ) );
		typesList.add( ExceptionInfoType      = new TypeInfo( ExceptionInfo.class , ExceptionInfoAlias , new ExceptionInfoConverter() ) );
		typesList.add( LogRecInfoType         = new TypeInfo( LogRecordInfo.class , LogRecInfoAlias , new LogRecInfoConverter() ) );
		typesList.add( LocStringType          = new TypeInfo( LocalizableString.class, LocStringAlias , new LocStringConverter() ) );
		typesList.add( ReqMapItVoType         = new TypeInfo( RequestMapItemVo.class , ReqMapItVoAlias , new ReqMapItVoConverter() ) );
		typesList.add( ActDescVoType          = new TypeInfo( ActionDescriptorVo.class , ActDescVoAlias , new ActDescVoConverter() ) );
		typesList.add( UiDescVoType           = new TypeInfo( UiDescriptorVo.class     , UiDescVoAlias  , new UiDescVoConverter() ) );

		//initialize the Xstream instance
		m_xStream = new XStream();
		// Set before any toXML or fromXML call can run, so every document goes through this
		// strategy.
		m_xStream.setMarshallingStrategy( new CustomXPathMarshallingStrategy() );

		//only the registered types (and arrays of them) may be read back
		m_xStream.addPermission( NoTypePermission.NONE );
		// NoTypePermission.NONE must come first because it discards every permission granted
		// before it. The next three calls re-admit null, primitive and array values, and
		// allowTypeHierarchy in the loop below admits each registered class together with its
		// subclasses.
		m_xStream.addPermission( NullPermission.NULL );
		m_xStream.addPermission( PrimitiveTypePermission.PRIMITIVES );
		m_xStream.addPermission( ArrayTypePermission.ARRAYS );

		//register converters and set up class/alias maps
		for( int i=0; i<typesList.size(); i++ ) {
			TypeInfo typeInfo = typesList.get( i );
			Class type = typeInfo.type;
			// A type without its own converter still gets its alias, map entries and permission;
			// only converter registration is skipped.
			if( typeInfo.converter != null ) {
				m_xStream.registerConverter( typeInfo.converter );
			}
			if( typeInfo.alias != null ) {
				m_xStream.alias( typeInfo.alias, type );
				mapAliasToType.put( typeInfo.alias, type );
			}
			mapTypeToTypeInfo.put( type, typeInfo );
			m_xStream.allowTypeHierarchy( type );

			//Check if such a method is declared
			try {
				// getMethod finds only a public isSameAs, inherited ones included, whose single
				// parameter is exactly this type. Any lookup failure leaves the field unset, which
				// marks that the type has no such method.
				typeInfo.isSameAsMeth = type.getMethod( "isSameAs", new Class[]{type} );
			}catch( Exception e ) {
				//suppress exception
			}

			//Check if such a method is declared. Can ignore the case where isSameAs() has already been found
			if( typeInfo.isSameAsMeth==null ) {
				try {
					// Falls back to a public TypesComparator.checkIfEqual overload that takes two
					// values of exactly this type, for example checkIfEqual(int,int) for
					// int.class; if none is found, the field stays unset.
					typeInfo.chkIfEqualMeth = TypesComparator.class.getMethod( "checkIfEqual", new Class[]{type, type} );
				}catch( Exception e ) {
					//suppress exception
				}
			}
		}
		//register converters and set up alias maps
		m_xStream.registerConverter( new ArrayConverter() );
		
		// HashMap is handled outside typesList, so it gets an alias and a permission but no
		// TypeInfo entry; getAliasForClass therefore throws for HashMap.
		m_xStream.registerConverter( new HashMapConverter() );
		
		m_xStream.alias( HashMapAlias, HashMap.class );
		mapAliasToType.put( HashMapAlias, HashMap.class );
		m_xStream.allowTypeHierarchy( HashMap.class );

		//Initialize the performance data structure
		m_PerfData = new PerfData();

		m_bInited = true;
	}

	public static String toXML( Object obj ) {
		// Depends on initXStream having run, because m_xStream is null before that.
		return m_xStream.toXML( obj );
	}

	/**
	 * Only classes admitted by the permissions set in initXStream can be rebuilt; XStream rejects
	 * any other type named in the XML.
	 */
	public static Object fromXML( String strXml ) {
		return m_xStream.fromXML( strXml );
	}
	
	public static void addAttribute( HierarchicalStreamWriter writer, String attrName, String attrVal ) {
		// A null value leaves the attribute out altogether, and simpleObjectFromXml reads a
		// missing attribute back as null.
		if( attrVal!=null ) {
			writer.addAttribute( attrName, attrVal );
		}
	}

	/**
	 * A null object writes nothing, not even an empty node, and drops the node name set for it,
	 * so the next object does not take it.
	 */
	public static void convertAnother( MarshallingContext context, Object nextObject ) {
		if( nextObject!=null ) {
			context.convertAnother( nextObject );
		}else{
			// Called only to reset the stored name to an empty string; the returned name is
			// discarded.
			getNodeName( context );
		}
	}

	public static Object convertAnother( UnmarshallingContext context, Object currentObject, Class type ) {
		return context.convertAnother( currentObject, type );
	}

	public static void objectToXml( Object nextObject, String fieldName, HierarchicalStreamWriter writer, MarshallingContext context ) {

		//Null object produces neither nodes nor attributes
		if( nextObject==null ) {
			return;
		}

		//objects of simple types can be encoded as atributes
		if( SimpleTypeConverter.canConvert( nextObject.getClass() ) ) {
			// The attribute is named after the field, so the caller reads it back with
			// simpleObjectFromXml(fieldName, reader).
			writer.addAttribute( fieldName, SimpleTypeConverter.toString( nextObject, true ) );
		
		//All other objects must appear as full-fledged node elements
		}else{
			// The field name is stored in the context so that this object's converter, such as
			// XdoConverter, uses it as the element name instead of the type alias. It must be set
			// right before the call, because the first getNodeName clears it.
			setNodeName( context, fieldName );
			convertAnother( context, nextObject );
		}
	}

	public static Object simpleObjectFromXml( String attributeName, HierarchicalStreamReader reader ) {
		//read the field value from the corresponding attribute
		Object ret = null;
		String val = reader.getAttribute( attributeName );
		if( val!=null ) {
			ret=SimpleTypeConverter.fromString( val, null );
		}
		return ret;
	}
	
	public static Object complexObjectFromXml( Object currentObject, HierarchicalStreamReader reader, UnmarshallingContext context ) {
		// Each converter writes the type alias in a "ty" attribute (XdoConverter writes the Xdo
		// alias). That alias maps back here to the class, and the class selects the converter that
		// reads the element.
		String val = reader.getAttribute( "ty" );
		Class clazz=getClassForAlias(val);
		// Checked only when assertions are enabled; simple types are expected as attributes, not
		// as elements.
		assert !SimpleTypeConverter.canConvert( clazz );
		return convertAnother( context, currentObject, clazz );
	}

	/**
	 * Context key under which the pending element name for the next converted object is stored.
	 */
	public static final String CTX_NODENAME = "CTX_NODENAME";
	public static void setNodeName( MarshallingContext context, String nodeName ) {
		context.put( CTX_NODENAME, nodeName );
	}

	public static String getNodeName( MarshallingContext context ) {
		Object ret = context.get(CTX_NODENAME);
		// Reading consumes the name: it is reset to empty, so a later object whose caller set no
		// name falls back to its converter's default, such as the type alias.
		context.put( CTX_NODENAME, "" );
		if( ret==null ) {
			return "";
		}
		return (String)ret;
	}
	//Given a (distinct) class, performs a reverse lookup to return corresponding alias.
	public static String getAliasForClass( Class clazz ) {

		// Each array level adds one "[]"; for example, int[][] is stripped to int, which looks up
		// the alias "in" and returns "in[][]".
		String arraySuffix = "";
		while( clazz.isArray() ) {
			clazz = clazz.getComponentType();
			arraySuffix+="[]";
		}
		TypeInfo info = mapTypeToTypeInfo.get( clazz );
		if( info==null ) {
			// Unregistered classes, HashMap included, end here with an exception rather than a
			// null alias.
			throw new UifRuntimeException( "Class "+clazz.getName()+" not found in the type info map. Is this OK?" );
		}
		return info.alias + arraySuffix;
	}

	//Given a (distinct) alias, maps it to a class; array aliases ("[]" suffixes) map to the matching array class
	public static Class getClassForAlias( String strType ) {
		String arrayPrefix = "";
		Class clazz=null;
		// Each trailing "[]" pair adds one "[" to the JVM class-name prefix; for example, "in[][]"
		// becomes the base alias "in" with the prefix "[[".
		while( strType.endsWith("[]") ) {
			strType = strType.substring( 0, strType.length()-2 );
			arrayPrefix+="[";
		}
		clazz = mapAliasToType.get(strType);
		if( clazz==null ) {
			throw new UifRuntimeException( "Did not find a matching class for alias "+strType+" in the alias to class map. Is this OK?" );
		}
		if(arrayPrefix.length()<1){
			return clazz;
		}
		//If here, its a plain array, with the depth one or more. The objective is to return
		//a class representing this depth most. 
		String clsName = arrayPrefix;
		// Builds the JVM binary name of the array class. Reference elements use L<name>;, so
		// "St[]" gives "[Ljava.lang.String;"; primitives use their one-letter code, so "in[][]"
		// gives "[[I".
		if (!clazz.isPrimitive()) {
			clsName+="L"+clazz.getName()+";";
		}else{
			if( clazz.equals(char.class) ) {
				clsName+="C";
			}else if( clazz.equals(boolean.class) ) {
				clsName+="Z";
			}else if( clazz.equals(byte.class) ) {
				clsName+="B";
			}else if( clazz.equals(short.class) ) {
				clsName+="S";
			}else if( clazz.equals(int.class) ) {
				clsName+="I";
			}else if( clazz.equals(long.class) ) {
				clsName+="J";
			}else if( clazz.equals(float.class) ) {
				clsName+="F";
			}else if( clazz.equals(double.class) ) {
				clsName+="D";
			}
		}
		try{
			// Class.forName accepts these array descriptor names directly; a failure is rethrown
			// as an unchecked UifRuntimeException.
			clazz = Class.forName(clsName);
		}catch( ClassNotFoundException cnfe) {
			throw new UifRuntimeException( cnfe );
		}
		return clazz;
	}

	public static boolean checkEquality( Object a, Object b ) {
		return TypesComparator.checkEquality( a, b );
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	//    Performance monitoring methods
	///////////////////////////////////////////////////////////////////////////////////////////
	static PerfData m_PerfData = null;
	/**
	 * Null until initXStream has run, which creates a fresh PerfData with every total at zero.
	 */
	public static PerfData getPerfData() {
		return m_PerfData;
	}

	/**
	 * Keeps running totals of timing and size figures, split into serialization and
	 * deserialization; values are only added to after construction, never reset.
	 */
	static class PerfData {
		/**
		 * Request-type codes that callers pass as reqType to addPerfData.
		 */
		int PERF_REQTYPE_SER   = 1;
		int PERF_REQTYPE_DESER = 2;
		int reqCountSer;
		int reqCountDeser=0;
		long time4XmlSer;
		long time4XmlDeser;
		long time4ByteSer;
		long time4ByteDeser;
		long byteSizeXmlSer;
		long byteSizeXmlDeser;
		long byteSizeByteSer;
		long byteSizeByteDeser;

		PerfData() {
			reqCountSer = 0;
			time4ByteDeser = 0;
			time4ByteSer = 0;
			time4XmlDeser = 0;
			time4XmlSer = 0;
			byteSizeByteDeser = 0;
			byteSizeByteSer = 0;
			byteSizeXmlDeser = 0;
			byteSizeXmlSer = 0;
		}

		/**
		 * Adds one sample to the totals for the matching direction and bumps that direction's
		 * count; for example, reqType 1 with xmlReqTime 5 adds 5 to time4XmlSer and 1 to
		 * reqCountSer. Any reqType other than 1 or 2 changes nothing.
		 */
		public void addPerfData( int reqType, long xmlReqTime, long xmlReqByteSize, long byteReqTime, long byteReqSize ) {
			if( reqType==PERF_REQTYPE_SER ) {
				reqCountSer++;
				time4XmlSer += xmlReqTime;
				time4ByteSer += byteReqTime;
				byteSizeXmlSer += xmlReqByteSize;
				byteSizeByteSer += byteReqSize;
			}else if( reqType==PERF_REQTYPE_DESER ) {
				reqCountDeser++;
				time4XmlDeser += xmlReqTime;
				time4ByteDeser += byteReqTime;
				byteSizeXmlDeser += xmlReqByteSize;
				byteSizeByteDeser += byteReqSize;
			}
		}
	}
}
