package com.soltanor.mv.tool.dataobjects;

/**
 * Wraps a web service read for import or paste with the name and endpoint it is to be created
 * under. Both start as the service's own name and endpoint; the import dialog edits them, and the
 * wrapped descriptor is renamed only when the import runs.
 */
public class ImportWebServiceDecorator
{
  private final WebServiceDescriptor webServiceDescriptor;
  private String newName;
  private String endPoint;

  public ImportWebServiceDecorator(WebServiceDescriptor webServiceDescriptor)
  {
    this.webServiceDescriptor = webServiceDescriptor;
    this.newName = webServiceDescriptor.getName();
    this.endPoint = webServiceDescriptor.getEndPoint();
  }

  public WebServiceDescriptor getWebServiceDescriptor()
  {
    return webServiceDescriptor;
  }

  /**
   * @return the name of the wrapped service
   */
  public String getName()
  {
    return webServiceDescriptor.getName();
  }

  public String getNewName()
  {
    return newName;
  }

  public void setNewName(String newName)
  {
    this.newName = newName;
  }

  public String getEndPoint()
  {
    return endPoint;
  }

  public void setEndPoint(String endPoint)
  {
    this.endPoint = endPoint;
  }
}
