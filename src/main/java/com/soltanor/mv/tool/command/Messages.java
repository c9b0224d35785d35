package com.soltanor.mv.tool.command;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages is the i18n helper class for the command package
 */
public class Messages extends NLS {
  
  /** The Constant BUNDLE_NAME. */
  private static final String BUNDLE_NAME = "com.soltanor.mv.tool.command.messages"; //$NON-NLS-1$

  /** The Constant Error. */
  public static String Error;

  /** The Constant ConnectProviderHandler_Unknown_Host. */
  public static String ConnectProviderHandler_Unknown_Host;

  /** The Constant Confirm_To_Delete. */
  public static String Confirm_To_Delete;

  /** The Constant CreateDynamicArrayHandler_Error. */
  public static String CreateDynamicArrayHandler_Error;

  /** The Constant CreateDynamicArrayHandler_Error_Message. */
  public static String CreateDynamicArrayHandler_Error_Message;

  /** The Constant CreateWebServiceHandler_Confirmation. */
  public static String CreateWebServiceHandler_Confirmation;
  
  /** The Constant CreateWebServiceHandler_SOAP_Confirmation_Message. */
  public static String CreateWebServiceHandler_SOAP_Confirmation_Message;
  
  /** The Constant CreateWebServiceHandler_REST_Confirmation_Message. */
  public static String CreateWebServiceHandler_REST_Confirmation_Message;
  
  /** The define access control confirmation message. */
  public static String DefineAccessControl_Confirmation;

  /** The Restart the webserver message. */
  public static String RestartWebServer_Message;
  
  /** The message while Restarting the webserver. */
  public static String RestartingWebServer_Message;

  /** The Constant DeleteDynamicArrayHandler_Confirm_Delete. */
  public static String DeleteDynamicArrayHandler_Confirm_Delete;

  /** The Constant DeleteDynamicArrayHandler_Error. */
  public static String DeleteDynamicArrayHandler_Error;

  /** The Constant DeleteDynamicArrayHandler_Error_Message. */
  public static String DeleteDynamicArrayHandler_Error_Message;

  /** The Constant DeleteOperationHandler_Delete_Message. */
  public static String DeleteOperationHandler_Delete_Message;

  /** The Constant DeleteServerHandler_Delete_Message. */
  public static String DeleteServerHandler_Delete_Message;

  /** The Constant DeleteServiceProviderHandler_Delete_Message. */
  public static String DeleteServiceProviderHandler_Delete_Message;

  /** The Constant DeleteWebServiceHandler_Delete_Message. */
  public static String DeleteWebServiceHandler_Delete_Message;

  /** The Constant UsersGuideHandler_Error_Message. */
  public static String UsersGuideHandler_Error_Message;

  /** The Constant WebServiceOperationNameDefaultPrefix_List. */
  public static String WebServiceOperationNameDefaultPrefix_List;

  /** The Constant WebServiceOperationNameDefaultPrefix_Call. */
  public static String WebServiceOperationNameDefaultPrefix_Call;

  /** The Constant DynamicArrayNameDefaultPostfix. */
  public static String DynamicArrayNameDefaultPostfix;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Instantiates a new i18n messages.
   */
  private Messages() {
  }
}
