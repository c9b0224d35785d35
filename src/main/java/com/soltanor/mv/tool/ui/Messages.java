/*
 * Holds the tool's translatable user-interface strings as public static fields, one for each key
 * of the messages bundle. The static initializer hands the class to NLS. NLS loads the bundle for
 * the current locale and gives each field the value whose key equals the field name, so the fields
 * are filled before any caller can read them. Callers read a field directly as a label, title or
 * description, or pass it to NLS.bind as a pattern with numbered arguments.
 */
package com.soltanor.mv.tool.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Only the static fields matter. Extending NLS gives access to initializeMessages and bind, and
 * the class itself never creates an instance.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up on the classpath as
	 * com/soltanor/mv/tool/ui/messages.properties. Locale variants such as messages_de.properties
	 * are chosen by the current locale. The NON-NLS marker keeps the externalization checker from
	 * treating this name as a translatable string.
	 */
	private static final String BUNDLE_NAME = "com.soltanor.mv.tool.ui.messages"; //$NON-NLS-1$

	static {
		// Runs once, when the class is first initialized, for example on the first read of any
		// field below. NLS finds each public static String field by reflection and sets it from
		// the bundle entry with the same key. A field with no matching key gets a placeholder text
		// that reports the missing message rather than staying null, and a key with no matching
		// field is not applied to anything.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a holder for the static strings.
	 */
	private Messages() {}

	/**
	 * Each field name is its own bundle key, matched exactly and case by case. Renaming a field
	 * such as this one means renaming the key in messages.properties and in every locale variant,
	 * or the field falls back to the missing-message placeholder. The fields must stay non-final,
	 * because NLS assigns them after the class is loaded.
	 */
	public static String Account;

	public static String Account_Not_Defined;

	public static String Add;

	public static String AQL_Statement;

	public static String Browse;

	public static String Database;
	
	public static String Database_Connection;

	public static String Delete;

	public static String Edit;

	public static String Groups;

	/**
	 * Each Add key in this set has a Modify key with the same suffix. Each is a separate field, so
	 * the bundle needs an entry for each one, or that one alone shows the placeholder.
	 */
	public static String GroupDialog_Add_Description;

	public static String GroupDialog_Add_Shell_Title;

	public static String GroupDialog_Add_Title;

	public static String GroupDialog_Modify_Description;

	public static String GroupDialog_Modify_Shell_Title;

	public static String GroupDialog_Modify_Title;

	public static String Group_ID;

	public static String Group_Name;

	public static String Max_Connections;

	public static String Maximum_Concurrency;

	public static String Min_Connections;

	public static String Move_Down;

	public static String Move_Up;

	public static String MV_Server;

	public static String Operation_Name;

	public static String Output_Specification;

	public static String Password;

	public static String Confirm_Password;

	/**
	 * ProductAboutDialog uses this as an NLS.bind pattern, with the product's about text as
	 * argument {0} and the version number from InstallInfo.properties as {1}. Every translation
	 * must keep both placeholders, or that part is dropped. For example, the pattern '{0} {1}'
	 * with about text A and version V gives 'A V'.
	 */
	public static String ProductAboutDialog_Version;
	
	public static String Provider;

	public static String Reset;

	public static String Resource_Name;

	public static String Select_All;

	public static String Selection_Criteria;

	public static String Service_Name;

	public static String Service_Export_Description_Provider;

	public static String Service_Export_Description_File;

	public static String Service_Import_Description_Provider;

	public static String Service_Import_Description_File;

	public static String Sort_Criteria;

	public static String Web_Server;

	public static String Web_Service;

	public static String Web_Service_Operation;

	public static String Web_Service_Resource;

	public static String Web_Service_Resource_Default_ContentType;

	public static String Web_Service_Resource_JSON_ContentType;

	public static String Web_Service_Resource_XML_ContentType;

	public static String Web_Service_Provider;
	
	public static String Endpoint_URL;
	
	public static String Error;
	
	public static String Successful;
	
	public static String Information;
	
	public static String FieldDialog_Description;

	public static String FieldDialog_Shell_Title;

	public static String FieldDialog_Title;

	public static String File;

	public static String File_Name;

	public static String Relative_To;

	public static String Remove;

	public static String Deselect_All;

	public static String DynamicArrayDialog_Dynamic_Array;

	public static String DynamicArrayDialog_Error_Message;

	public static String DynamicArrayDialog_Messages;

	public static String DynamicArrayDialog_Name;

	public static String DynamicArrayDialog_Window_Text;

	public static String User_ID;

	public static String User_Name;

	public static String Use_SSL_Connection;

	public static String Use_MCP_Conversion;

	public static String User_ID_Password_Combination;

	public static String URI;

	public static String URIDialog_Add_Description;

	public static String URIDialog_Add_Shell_Title;

	public static String URIDialog_Add_Title;

	public static String URIDialog_Modify_Description;

	public static String URIDialog_Modify_Shell_Title;

	public static String URIDialog_Modify_Title;

	public static String UserDialog_Add_Description;

	public static String UserDialog_Add_Shell_Title;

	public static String UserDialog_Add_Title;

	public static String UserDialog_Modify_Description;

	public static String UserDialog_Modify_Shell_Title;

	public static String UserDialog_Modify_Title;
	
	public static String Unknown;
	
	public static String Idle_Timeout;
	
	public static String Invalid_Authorization_Error;
	
	public static String Name;
	
	public static String New;
	
	public static String Cache_Size;
	
	public static String Connect;
	
	public static String AdvancedPoolSettingDialog_Connection_Pool_Setting;
	
	public static String Host_Name;
	
	public static String Host_Port;
	
	/**
	 * Field names in capitals, such as HTTP_METHODS and SERVICE_TYPE, need bundle keys in the same
	 * capitals.
	 */
	public static String HTTP_METHODS;
	
	public static String HTTP_GET;
	
	public static String HTTP_POST;
	
	public static String HTTP_PUT;
	
	public static String HTTP_DELETE;
	
	public static String Test_Connection;
	
	public static String Test;
	
	public static String Server_Name;
	
	public static String SERVICE_TYPE;
	
	public static String SOAP;
	
	public static String REST;
	
	public static String Subroutine;
	
	public static String Advanced;
	
	public static String AdvancedPoolSettingDialog_Description;
	
	public static String Authentication;
	
	public static String CreateFileOperationPage_Create_File_Operation_Page;

	public static String CreateFileOperationPage_Page_Title;

	public static String CreateFileOperationPage_Page_Description;

	public static String CreateFileOperationWizard_Error_Message;

	public static String CreateFileOperationWizard_Title;

	public static String CreateFileResourceWizard_Error_Message;

	public static String CreateFileResourceWizard_Title;

	public static String CreateOperationAqlPage_Create_Operation_Aql_Page;

	public static String CreateOperationAqlPage_Page_Title;

	public static String CreateOperationAqlPage_Definition_Error_Message;

	public static String CreateOperationAqlPage_Error_Definition;

	public static String CreateOperationAqlPage_Illegal_Error_Message;

	public static String CreateOperationAqlPage_Page_Description;

	public static String CreateResourceAqlPage_Create_Operation_Aql_Page;

	public static String CreateResourceAqlPage_Page_Title;

	public static String CreateResourceAqlPage_Definition_Error_Message;

	public static String CreateResourceAqlPage_Error_Definition;

	public static String CreateResourceAqlPage_Illegal_Error_Message;

	public static String CreateResourceAqlPage_Page_Description;

	public static String CreateOperationPage_Create_Operation_Page;

	public static String CreateOperationPage_Page_Title;

	public static String CreateOperationPage_Page_Description;

	public static String CreateResourcePage_Create_Resource_Page;

	public static String CreateResourcePage_Page_Title;

	public static String CreateResourcePage_Page_Description;

	public static String CreateOperationSubroutineWizard_Confirm_Create;

	public static String CreateOperationSubroutineWizard_Create_Message;

	public static String CreateOperationSubroutineWizard_Error;

	public static String CreateOperationSubroutineWizard_Error_Message;

	public static String CreateSubroutineOperationPage_SubroutineNotFoundError_Message;

	public static String CreateOperationTypePage_Create_Operation_Type_Page;

	public static String CreateOperationTypePage_Page_Description;

	public static String CreateOperationTypePage_Page_Title;

	public static String CreateResourceTypePage_Create_Operation_Type_Page;

	public static String CreateResourceTypePage_Page_Description;

	public static String CreateResourceTypePage_Page_Title;

	public static String CreateOperationWizard_Confirm_Create;

	public static String CreateOperationWizard_Create_Message;

	public static String CreateOperationWizard_Create_Web_Service_Operation;

	public static String CreateOperationWizard_Error_Create_Dynamic_Array;

	public static String CreateOperationWizard_Error_Message;

	public static String CreateResourceWizard_Error_Create_Dynamic_Array;

	public static String CreateResourceWizard_Error_Message;

	public static String CreateResourceWizard_Confirm_Create;

	public static String CreateResourceWizard_Create_Message;

	public static String CreateResourceWizard_Create_Web_Service_Operation;

	public static String CreateServerPage_Connection_Failed;

	public static String CreateServerPage_Connection_Successful;

	public static String CreateServerPage_Page_Title;
	
	public static String CreateServerPage_Create_Server_Page;
	
	public static String CreateServerPage_Edit_Server_Page;

	public static String CreateServerPage_MV_Server_Connection;

	public static String CreateServerPage_Page_Description;
	
	public static String CreateServerPage_Page_Edit_Description;

	public static String CreateServerWizard_Create_MV_Server_Connection;

	public static String CreateServiceProviderPage_Create_Service_Provider_Page;

	public static String CreateServiceProviderPage_Page_Title;

	public static String CreateServiceProviderPage_Page_Description;

	public static String CreateServiceProviderWizard_Create_Web_Service_Provider;

	public static String CreateSubroutineOperationPage_Create_Subroutine_Operation_Page;

	public static String CreateSubroutineOperationPage_Page_Title;

	public static String CreateSubroutineOperationPage_Error_Message;

	public static String CreateSubroutineOperationPage_Page_Description;

	public static String CreateSubroutineResourcePage_Create_Subroutine_Operation_Page;

	public static String CreateSubroutineOperationWizard_Create_Web_Service_Operation;

	public static String CreateSubroutineOperationWizard_Error_Message;

	public static String CreateSubroutineResourceWizard_Create_Web_Service_Operation;

	public static String CreateSubroutineResourceWizard_Error_Message;

	public static String CreateWebServicePage_Page_Title;

	public static String CreateWebServicePage_Create_Web_Service_Page;

	public static String CreateWebServicePage_Page_Description;

	public static String CreateWebServiceWizard_Create_Web_Service;

	public static String CreateWebServiceWizard_Error_Message;

	public static String DefineAccessControlWizard_Title;

	public static String DefineAccessControlPage_Page_Title;

	public static String DefineAccessControlPage_Page_Description;

	public static String DynamicArray_MultiValue;

	public static String DynamicArray_SubValue;

	/**
	 * This is a key of its own, separate from the DynamicArrayEditor_ keys below. NLS does no
	 * grouping by prefix, and each field is looked up by its full name.
	 */
	public static String DynamicArrayEditor;
	
	public static String DynamicArrayEditor_Creating;

	public static String DynamicArrayEditor_Page;

	/**
	 * SelectDynamicArrayOperationPage passes this to WizardPage as the page name, not as the shown
	 * title, which it sets to an empty string.
	 */
	public static String DynamicArrayEditor_Page_Title;

	public static String DynamicArrayEditor_Page_Description;

	/**
	 * Returned as the window title of SelectDynamicArrayOperationWizard.
	 */
	public static String DynamicArrayEditor_Select;

	/**
	 * SelectDynamicArrayOperationPage builds its description from this text, one space, and then
	 * DynamicArrayEditor_Select_Add or DynamicArrayEditor_Select_Delete, depending on its add
	 * flag. In each locale this text is therefore followed directly by one of those two words.
	 */
	public static String DynamicArrayEditor_Select_Description;

	/**
	 * Text of the group that holds the element combo on SelectDynamicArrayOperationPage.
	 */
	public static String DynamicArrayEditor_Element;

	/**
	 * Appended after DynamicArrayEditor_Select_Description when the selection page is built for an
	 * add.
	 */
	public static String DynamicArrayEditor_Select_Add;

	/**
	 * Appended after DynamicArrayEditor_Select_Description when the selection page is built for a
	 * delete.
	 */
	public static String DynamicArrayEditor_Select_Delete;

	public static String DynamicArrayInputSelect_Confirm_Delete;

	public static String DynamicArrayInputSelect_Edit;

	public static String DynamicArrayInputSelect_Edit_Error;

	public static String EditOperationWizard_Edit_Operation;

	public static String EditOperationWizard_Page_Description;
	
	public static String ExportService_Page_Title;
	
	public static String ExportService_Page_Description;
	
	public static String ExportService_Destination;
	
	public static String ExportService_SelectService_Page_Title;
	
	public static String ExportService_SelectService_Page_Description;
	
	public static String ExportService_SelectService_Error;
	
	public static String ExportService_File_Error;
	
	public static String ExportService_Successful;

	public static String ImportService_Page_Title;

	public static String ImportService_FilePage_Description;
	
	public static String ImportService_SelectPage_Description;
	
	public static String ImportService_ConfigurePage_Description;
	
	public static String ImportService_Verify_Services;
	
	public static String ImportService_VerifyPage_Description;
	
	public static String ImportService_Error;
	
	public static String ImportService_Confirm_OverWrite;
	
	public static String ImportService_Location;
	
	public static String ImportService_Message;
	
	public static String ImportService_Skipped;
	
	public static String ImportService_Test_Connections;
	
	public static String ImportService_Testing_Connections;
	
	public static String ImportService_Verifying_Services;
	
	public static String ImportService_Edit_Service_Description;
	
	public static String ImportService_Edit_Operation_Description;
	
	public static String ImportService_Edit_Service_Shell_Title;
	
	public static String ImportService_Edit_Service_Title;
	
	public static String ImportService_Edit_Operation_Title;
	
	public static String ImportService_Load_Error_FileTag;
	
	public static String ImportService_Load_Error_BegTag;
	
	public static String ImportService_Load_Error_EndTag;
	
	public static String ImportService_Load_Error_Parse;
	
	public static String ImportService_Connection_Pool_Setting;
	
	public static String ImportService_Min_Connection_Error;
	
	public static String ImportService_Max_Connection_Error;
	
	public static String ImportService_Idle_Timeout_Error;
	
	public static String ImportService_MinMax_Error;
	
	public static String Loading_Data;
	
	public static String Saving_Data;
	
	public static String Loading_Files;
	
	public static String Loading_Subs;
	
	public static String ImportService_Load_Error_Array_Name;
	
	public static String ImportService_Load_Error_Array_Attributes;
	
	public static String ImportService_Importing_Services;
	
	public static String ImportService_Successful;
	
	public static String PasteService_Page_Title;
	
	public static String PasteService_SelectPage_Description;
	
	public static String PasteService_VerifyPage_Description;
	
	public static String PasteService_ConfigurePage_Description;
	
	public static String PasteService_Importing_Services;
	
	public static String PasteService_Successful;

	public static String ManageUsersEditorPart_Remove_Dialog_Title;

	public static String ManageUsersEditorPart_Remove_Confirm_Message;
	
	public static String WSDLOptions;
	
	public static String EmbedWSDLContents;
	
	/**
	 * New keys can go anywhere in this class, because NLS matches fields by name and not by
	 * position.
	 */
	public static String X509;
}
