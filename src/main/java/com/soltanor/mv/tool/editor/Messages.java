/*
 * Holds the package's externalized UI strings as public static fields that callers read like
 * constants, for example Messages.Error. The static initializer calls NLS.initializeMessages,
 * which assigns each field the value of the bundle key with the same name. Some texts hold
 * placeholders filled with NLS.bind, as ManageUsersEditorPart does with a user id. The private
 * constructor means the class is used only through its static fields.
 */
package com.soltanor.mv.tool.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class to fetch the externalized strings.
 */
public class Messages extends NLS {
  /**
   * Base name of the properties bundle, resolved as
   * com/soltanor/mv/tool/editor/messages.properties together with its locale variants.
   */
  private static final String BUNDLE_NAME = "com.soltanor.mv.tool.editor.messages"; //$NON-NLS-1$
  /**
   * Generic labels shared by several editors; each field name must match a key in the bundle
   * exactly.
   */
  public static String Browse;
  public static String Add;
  public static String Edit;
  public static String Delete;
  public static String Move_Up;
  public static String Move_Down;
  public static String Output_Spectification;
  public static String Selection_Criteria;
  public static String Sort_Criteria;
  public static String Cache_Size;
  public static String Certificate;
  public static String Clear;
  public static String Clear_Logs;
  public static String Close;
  public static String Confirm_To_ClearLogs;
  public static String Confirm_To_ResetSubroutineArguments;
  /**
   * Keys with a DynamicArrayEditorPart_ prefix group the strings that belong to one editor,
   * following the Class_Text naming pattern.
   */
  public static String DynamicArrayEditorPart_Add;
  public static String DynamicArrayEditorPart_Confirm_Create;
  public static String DynamicArrayEditorPart_Confirm_Delete_Question;
  public static String DynamicArrayEditorPart_Confirm_To_Delete;
  public static String DynamicArrayEditorPart_Create_Fields_Message;
  public static String DynamicArrayEditorPart_Delete;
  public static String DynamicArrayEditorPart_Edit;
  public static String DynamicArrayEditorPart_Error;
  public static String DynamicArrayEditorPart_Error_Alter;
  public static String DynamicArrayEditorPart_Name;
  public static String DynamicArrayEditorPart_xs;
  public static String DynamicArrayNull_Error;

  public static String WebServiceProviderEditorPart_Description;
  public static String EditSubroutineOperationPage_Error_Message;
  public static String EditSubroutineOperationPage_SubroutineNotFoundError_Message;
  public static String End_Point;
  public static String Endpoint_URL;
  /**
   * Title used for the error dialogs that ManageUsersEditorPart shows when a TLUtil call throws.
   */
  public static String Error;
  public static String Execute;
  public static String Export_WSDL ;
  public static String Refresh;
  public static String Response;
  public static String HTTP_GET;
  public static String HTTP_POST;
  public static String HTTP;
  public static String HTTPS;
  public static String Loading_Subs;
  public static String Log_File_Name;
  public static String Logging_Level;
  public static String Logs_Clear;
  public static String Logs_Cleared;
  /**
   * Strings for the group management editor, laid out the same way as the user ones below.
   */
  public static String ManageGroupsEditorPart_Add_Group;
  public static String ManageGroupsEditorPart_Description;
  public static String ManageGroupsEditorPart_Manage_Groups;
  public static String ManageGroupsEditorPart_Remove_Confirm_Message;
  public static String ManageGroupsEditorPart_Remove_Dialog_Title;
  public static String ManageGroupsEditorPart_Remove_Group;
  public static String ManageGroupsEditorPart_Modify_Group;
  /**
   * Manage_Users is appended directly to the provider name to form the tab title, and
   * Remove_Confirm_Message is bound with the user id as its only argument.
   */
  public static String ManageUsersEditorPart_Add_User;
  public static String ManageUsersEditorPart_Description;
  public static String ManageUsersEditorPart_Manage_Users;
  public static String ManageUsersEditorPart_Remove_Confirm_Message;
  public static String ManageUsersEditorPart_Remove_Dialog_Title;
  public static String ManageUsersEditorPart_Remove_User;
  public static String ManageUsersEditorPart_Modify_User;
  public static String Max_File_Size;
  public static String Maximum_Concurrency;
  public static String Name;
  public static String Operations;
  public static String Operation_Parameters;
  public static String Password;
  public static String Relative_To;
  public static String Server_Name;
  public static String Service_Name;
  public static String Service_Port;
  public static String SOAP;
  public static String SOAP_Request;
  public static String SOAP_Response;
  public static String Request;
  public static String Remove;
  public static String ShowHTTPHeaders;
  public static String Test;
  public static String TestWebServiceEditorPart_Description;
  public static String TestWebServiceEditorResponsePart_Description;
  public static String Unknown_Host;
  public static String URL;
  public static String URL_Parameters;
  public static String Web_Server;
  public static String Web_Service;
  public static String Web_Service_Provider;
  public static String Web_Service_Provider_Edit;
  public static String Web_Service_Provider_Input;
  public static String Web_Service_Provider_Save_Error;
  public static String Web_Service_Definition;
  public static String User_ID;
  public static String Host_Name;
  public static String Host_Port;
  public static String Authentication;
  public static String User_ID_Password_Combination;

  /**
   * Labels for the authentication and SSL connection settings.
   */
  public static String X509;
  public static String Use_SSL_Connection;

  public static String Use_Default_Settings;
  public static String Confirm_Key_Password;
  public static String Confirm_Key_Store_Password;
  public static String Key_Password;
  public static String Key_Store;
  public static String Key_Store_Password;
  public static String Passwords_Did_Not_Match;
  public static String SSL_Connection_Settings;
  public static String Enable_Logging;
  public static String Logging_Configurations;

  /**
   * Labels for the HTTP security and WSDL options.
   */
  public static String Use_HTTP_Security;
  public static String HTTP_Security_Settings;
  public static String HTTP_Security_Auth_Settings;
  public static String HTTP_Security_Digest;
  public static String HTTP_Security_Basic;
  public static String HTTP_Security_Host;
  public static String HTTP_Security_Realm;
  public static String WSDLOptions;
  public static String EmbedWSDLContents;
  public static String UnableToConnect;
  public static String ResetSubroutineArguments;
  public static String SubroutineOptions;
  public static String Enable_Full_Path_Sub_Calls;
  public static String Enable_Stream_Protocol_Sub_Calls;
  /**
   * The fields are left non-final so that initializeMessages can assign them by reflection when
   * the class loads.
   */
  public static String Enable_JSON_Error_Reporting;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is never instantiated.
   */
  private Messages() {
  }
}
