package PridaNex;

/**
 * Writes an OData service document.
 */
public class ServiceDocumentWriter extends ODataWriter {

  protected String baseUri = "";

  @Override
  public void write(ODataSession session, ODataItem odataItem) throws ConnectorException
  {

    if(!initialized) {
      initializeBaseUri(session);
    }

    if( odataItem != null && !StringUtils.isNullOrEmpty(odataItem.get("odata:kind")) && !StringUtils.isNullOrEmpty(odataItem.get("odata:name"))) {
    if( odataItem.get("odata:kind").toLowerCase().equals("entityset") ) {
      writeCollection( odataItem.get("odata:name") );
    } else if( odataItem.get("odata:kind").toLowerCase().equals("singleton") ) {
      // singletons are only written for OData 4.0 and later
      if (version >= 4.0) {
        writeLink("metadata:singleton", odataItem.get("odata:name"));
      }
    }
  }

    flush(session);
  }

  protected void writeServiceHeader(String workspace) {
    output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
    output.append("<service xml:base=\"");
    if( workspace == null )
      workspace = "Default";

    output.append(baseUri);
    output.append("\" ");
    output.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
    output.append("xmlns:app=\"http://www.w3.org/2007/app\" ");
    if (version >= 4.0) {
        output.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
        output.append("metadata:context=\"$metadata\" ");
    }
    output.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
    output.append(indent1 + "<workspace>\r\n");
    output.append(indent2 + "<atom:title>" + workspace + "</atom:title>\r\n");
  }

  protected void writeCollection(String collection) {
    writeLink("collection", collection);
  }

  protected void writeLink(String action, String collection) {
    output.append(indent2 + "<" + action + " href=\"");
    output.append(TextUtils.escapeXml(collection));
    output.append("\">\r\n");
    output.append(indent3 + "<atom:title>");
    output.append(TextUtils.escapeXml(collection));
    output.append("</atom:title>\r\n");
    output.append(indent2 + "</" + action + ">\r\n");
  }

  protected void initializeBaseUri(ODataSession session) throws ConnectorException {
    initialized = true;
    ODataItem currentItem = session.getCurrentItem();
    baseUri = currentItem == null || currentItem.get("rss:link") == null ? "" : currentItem.get("rss:link");

    if( currentItem != null && currentItem.get("odata:link") != null) 
    {
      baseUri = currentItem.get("odata:link");

      if(baseUri == null)
        baseUri = "";
      
      int i = baseUri.indexOf(".rsc");
      if(i > -1)
        baseUri = baseUri.substring(0, i + 4) + "/";
      
      String suffix = ODataHelper.getSuffix(RequestScope.current());
      if(!StringUtils.isNullOrEmpty(suffix)) {
        baseUri += "@" + suffix + "/";
      }        
    }
    
    writeServiceHeader(workspace);
    flush(session);
  }

  /**
   * Determines an appropriate content type using the request
   */
  @Override
  protected String getContentType(ODataSession session) throws ConnectorException {

    ODataItem item = session.getCurrentItem();
    String format = item == null ? null : item.get("odata:format");
    if(TextUtils.isEmpty(format))
    {
      String accept = session.getItem("_httpheaders").get("Accept");
      if(!TextUtils.isEmpty(accept))
      {
        if((accept.indexOf("application/xml") > -1) || (accept.indexOf("application/atom+xml") > -1))
        {
          return "application/xml;charset=utf-8";
   }

        return "application/atomsvc+xml;charset=utf-8";
        
      }

      return "application/atomsvc+xml;charset=utf-8";
    }

    if(format.equalsIgnoreCase("xml") || format.equalsIgnoreCase("application/atom+xml"))
      return "application/xml;charset=utf-8";
    else
      return "application/atomsvc+xml;charset=utf-8";
  }
}
