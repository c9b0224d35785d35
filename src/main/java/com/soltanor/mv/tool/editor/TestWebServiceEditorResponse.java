package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;

/**
 * Editor input of the response editor of a web service test; like the test editor's input, one
 * per service and provider.
 */
public class TestWebServiceEditorResponse extends TestWebServiceEditorInput
{
    public TestWebServiceEditorResponse(final WebServiceDescriptor webService)
    {
        super(webService);
    }

    public String getToolTipText()
    {
        return Messages.Response + webService.getName();
    }
}
