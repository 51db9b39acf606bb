/*
 * Converts messages to and from DOM: a ZalmeRioMessage element holds a Header of Property children
 * keyed by attribute, plus an optional Data child. getMessageAsXml writes string-valued properties
 * and the payload's toString as CDATA, adding whitespace text nodes for indentation.
 * createMessageFromXml reads them back, with getFirstElementByTagName finding direct children and
 * getElementData extracting text. Reconstructed data is always a String.
 */
package zalmerio.common.messaging;

import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class ZalmeRioMessageBuilder {
	public final static String MESSAGE_TAG = "ZalmeRioMessage";
	public final static String HEADER_TAG = "Header";
	public final static String PROPERTY_TAG = "Property";
	public final static String PROPERTY_KEY_ATT = "key";
	public final static String DATA_TAG = "Data";

	
	public static ZalmeRioMessage createMessageFromXml( Element e ){
		if ( e == null )
			return(null);

		ZalmeRioMessage message = new ZalmeRioMessage();
		// The fresh message id set by the constructor is overwritten by any messageId property in
		// the header, so a round-tripped message keeps its id.
		updateHeaderFromXml( e, message );

		Element dataElem = getFirstElementByTagName(e,DATA_TAG);
		if ( dataElem != null ){
			// Inner elements are serialized into the string, so markup inside Data comes back as
			// text.
			String data = getElementData( dataElem, true );
			message.setData( data );
		}
	
		return ( message );
	}
	


	public static void updateHeaderFromXml( Element elem, ZalmeRioMessage message ){
		Element headerElem = getFirstElementByTagName(elem,HEADER_TAG);
		if ( headerElem != null ){
			NodeList list = headerElem.getChildNodes();
			int size = list.getLength();
			for ( int i = 0; i < size; i++ ){
				Node n =list.item(i);
	            if (n.getNodeType() != Node.ELEMENT_NODE) //its not an Element
	            	continue;
	            Element e = (Element) n;
	            if ( ! e.getTagName().equals(PROPERTY_TAG) )
	            	continue;
	            String key = null;
	            if ( e.hasAttribute(PROPERTY_KEY_ATT))
	            	key = e.getAttribute(PROPERTY_KEY_ATT);
	            String value = getElementData(e,true);
	            if ( key != null && value != null )
	            	message.setProperty(key, value);
			} 
		}
	}
	

    /**
     * Checks direct children only and returns the first match in document order; a deeper nested
     * element with the same tag is not found.
     */
    public static final Element getFirstElementByTagName(Element elem, String tagName){
		NodeList list = elem.getChildNodes();
		int size = list.getLength();
		for ( int i = 0; i < size; i++ ){
			Node n =list.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) //its not an Element
            	continue;
            Element e = (Element) n;
            if ( e.getTagName().equals(tagName) ){
            	return (e);
            }
		}
		return (null);
    }	

    /**
     * Joins the child values in order: text and CDATA add their value, and element nodes, which
     * have a null value, are serialized when includeInnerElements is true; for example, children
     * "a", <b/>, "c" give "a<b/>c".
     */
    public static String getElementData( Element elem, boolean includeInnerElements ) {
    	String value = "";
    	if ( elem == null )
    		return( value );
    	
    	if (elem.hasChildNodes()) {
            NodeList list = elem.getChildNodes();
            StringBuffer buffer = new StringBuffer();
            int count = list.getLength();
            Node item = null;
            for ( int i = 0; i < count; i++ ){
                item = list.item(i);
                String nodeVal = item.getNodeValue();
                if (nodeVal != null) {
                    buffer.append(nodeVal);
                }
                else if ( includeInnerElements ){
                	LSSerializer serializer = ((DOMImplementationLS)item.getOwnerDocument().getImplementation()).createLSSerializer();
                	// Turning off the declaration keeps each serialized child from carrying its
                	// own XML prolog inside the value.
                	serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
                	nodeVal = serializer.writeToString(item);
                    if (nodeVal != null) {
                        buffer.append(nodeVal);
                    }
                }
            }
            value = buffer.toString();
    	}
    	return(value);
    	
    }


	/**
	 * The returned element is created by doc but not attached; the caller must append it.
	 */
	public static Element getMessageAsXml( ZalmeRioMessage msg, Document doc ){
		Element e = doc.createElement( MESSAGE_TAG );
		e.appendChild(doc.createTextNode("\n  "));
	    Element headerElem = doc.createElement( HEADER_TAG );
	    headerElem.appendChild(doc.createTextNode("\n"));
	    Properties prop = msg.getProperties();
	    // stringPropertyNames includes only entries whose key and value are strings, so the cause
	    // is omitted, and the iteration order is not guaranteed.
	    Iterator iter = prop.stringPropertyNames().iterator();
	    while ( iter.hasNext() ){
	    	headerElem.appendChild(doc.createTextNode("    "));	
	    	String key = (String)iter.next();
	    	String value = prop.getProperty(key);
	    	Element propertyElem = doc.createElement( PROPERTY_TAG );
	    	propertyElem.setAttribute( PROPERTY_KEY_ATT, key );
	    	// The surrounding whitespace nodes are only indentation; the reader skips non-element
	    	// nodes and takes each Property's own text.
	    	propertyElem.appendChild( doc.createTextNode( value ) );
	    	headerElem.appendChild(propertyElem);
	    	headerElem.appendChild(doc.createTextNode("\n"));
	    }
	    headerElem.appendChild(doc.createTextNode("  "));	
		e.appendChild(headerElem);

		if ( msg.getData() != null ){
			e.appendChild(doc.createTextNode("\n  "));
			Element dataElem = doc.createElement( DATA_TAG );
			// The payload is written as its toString, so non-string data is read back as text.
			dataElem.appendChild( doc.createCDATASection( msg.getData().toString() ));
			e.appendChild( dataElem );
	    	e.appendChild(doc.createTextNode("\n"));
		}

		return(e);

	}


}
