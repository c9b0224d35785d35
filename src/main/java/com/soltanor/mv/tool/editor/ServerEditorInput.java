/*
 * Editor input that wraps one MvConnectionDescriptor. Two inputs count as equal when their servers
 * have the same name, so the workbench can match an input to an editor that is already open for
 * that server. The name, tooltip and image are fixed values, and the input is not persisted.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input for the server editor
 *
 */
public class ServerEditorInput implements IEditorInput 
{
  private MvConnectionDescriptor server;
  /**
   * constructor
   */
  public ServerEditorInput(MvConnectionDescriptor server)
  {
    setServer(server);
  }
  @Override
  public boolean exists()
  {
    // Returning false keeps this input out of the workbench's most-recently-used editor list.
    return false;
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return "Server Editor Input"; //$NON-NLS-1$
  }

  @Override
  public IPersistableElement getPersistable()
  {
    return null;
  }

  @Override
  public String getToolTipText()
  {
    return "tooltip"; //$NON-NLS-1$
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object getAdapter(Class adapter)
  {
    return null;
  }

  /**
   * @return the server
   */
  public MvConnectionDescriptor getServer()
  {
    return server;
  }

  /**
   * @param server the server to set
   */
  public void setServer(MvConnectionDescriptor server)
  {
    this.server = server;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) 
  {
    if (obj instanceof ServerEditorInput)
    {
      ServerEditorInput eIn = (ServerEditorInput)obj;
      // Equality depends only on the server name, so two different descriptors with the same name
      // are treated as the same input.
      return this.getServer().getName().equals(eIn.getServer().getName());
    }
    // Any object that is not a ServerEditorInput falls back to identity comparison.
    return super.equals(obj);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the same name as equals, which keeps hashCode consistent with it; the server and its
    // name must be non-null.
    return this.getServer().getName().hashCode();
  }
}
