/*
 * Drives a remote XML database server over XQJ, and MV servers over direct MV connections, to set
 * up, inspect and tear down MV-backed web services, their users, groups, URI access rules and
 * server settings. Most operations take one of the XQuery templates held in the constants and fill
 * it in, either by String.replace on $-tokens or by binding external variables named by the QName
 * constants, then run it through the execute overloads or an inline prepare, execute and close
 * sequence. An operation is built in a fixed order: data source, web service, removal of the old
 * operation, subroutine or query function mapping, then the operation itself. A method that uses a
 * caller's XQConnection leaves it open, while one that opens its own closes it. Many methods reset
 * and return the shared m_resultsBuffer, so its text must be read before another such call runs.
 */
package com.soltanor.mv.tool.utilities;

import com.drabenix.server.dataobjects.mv.MVAttribute;
import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.drabenix.server.dataobjects.mv.MVMultiValues;
import com.drabenix.server.dataobjects.mv.MVSubValue;
import com.drabenix.server.dataobjects.mv.MVSubValues;
import com.drabenix.server.dataobjects.mv.MVValue;
import com.drabenix.server.datasources.mv.subroutine.MVDynamicArray;
import com.drabenix.server.datasources.mv.util.MVEncryption;
import com.drabenix.tlapi.xqj.TLDataSource;
import com.drabenix.xml.types.XSNCName;
import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.DynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.SelectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SortDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceGroup;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceUser;
import com.soltanor.mv.tool.dataobjects.WebServiceUserComparator;
import com.soltanor.mv.tool.dataobjects.types.BindingMode;
import com.soltanor.mv.tool.dataobjects.types.MvDatabase;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.dataobjects.types.Type;
import com.soltanor.mv.tool.dataobjects.types.Usage;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.ui.URIAccessControl;
import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.MVConstants;
import com.bramemex.mvapi.ResultSet.MVResultSet;
import com.bramemex.mvapi.exceptions.MVException;
import com.bramemex.mvapi.utility.MVString;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Singleton reached through getInstance. Its instance state is the AQL keyword tables built in the
 * constructor, the shared results buffer, and the lazily built provider marshaller with its
 * writer. The public constants give other classes the server configuration keys, namespace strings
 * and defaults for new connections.
 */
public class TLUtil
{

  // Server configuration keys
  public static String SERVER_TRACE                      = "WebservicesConfiguration/Globals/server/trace";
  /**
   * Each configuration key has four slash-separated parts: root id, configurable id, instance id
   * and property name. getServerConfiguration splits them in Java and UPDATE_SERVER_CONFIG splits
   * them in XQuery; for SERVER_PORT the parts are WebservicesConfiguration, Globals, server and
   * port.
   */
  public static String SERVER_ENABLED                    = "WebservicesConfiguration/Globals/server/enabled";
  public static String SERVER_PORT                       = "WebservicesConfiguration/Globals/server/port";
  public static String SERVER_MAX_CACHE_SIZE             = "WebservicesConfiguration/Globals/server/maxCacheSize";
  public static String SERVER_SERVER_NAME                = "WebservicesConfiguration/Globals/server/serverName";
  public static String SERVER_MAX_CONCURRENT_REQUESTS    = "WebservicesConfiguration/Globals/server/maxConcurrentRequests";
  public static String SERVER_ENABLE_FULL_PATH_SUB_CALLS = "WebservicesConfiguration/Globals/server/enableFullPathSubCalls";
  public static String SERVER_ENABLE_STREAMING_SUB_CALLS = "WebservicesConfiguration/Globals/server/enableStreamingProtocolSubCalls";
  public static String SERVER_ENABLE_JSON_ERROR_REPORTING = "WebservicesConfiguration/Globals/server/enableJSONErrorReporting";
  
  /**
   * Secure socket layer keys under the server-secure-socket-layer instance; the default keystore
   * keys are read alongside the configured ones by getServerConfiguration(provider).
   */
  public static String SECURE_ENABLED                    = "WebservicesConfiguration/Globals/server-secure-socket-layer/enabled";
  public static String SECURE_PORT                       = "WebservicesConfiguration/Globals/server-secure-socket-layer/port";
  public static String SECURE_KEY_STORE                  = "WebservicesConfiguration/Globals/server-secure-socket-layer/keystore";
  public static String SECURE_KEY_STORE_PASSWORD         = "WebservicesConfiguration/Globals/server-secure-socket-layer/keystorePassword";
  public static String SECURE_KEY_PASSWORD               = "WebservicesConfiguration/Globals/server-secure-socket-layer/keyPassword";
  public static String SECURE_DEFAULT_KEY_STORE          = "WebservicesConfiguration/Globals/server-secure-socket-layer/defaultKeystore";
  public static String SECURE_DEFAULT_KEY_STORE_PASSWORD = "WebservicesConfiguration/Globals/server-secure-socket-layer/defaultKeystorePassword";
  public static String SECURE_DEFAULT_KEY_PASSWORD       = "WebservicesConfiguration/Globals/server-secure-socket-layer/defaultKeyPassword";

  /**
   * HTTP security keys; getServerConfiguration(provider) reads these, but getWSServerConfiguration
   * does not.
   */
  public static String SECURE_HTTP_ENABLED               = "WebservicesConfiguration/Globals/http-security/enabled";
  public static String SECURE_HTTP_REALM                 = "WebservicesConfiguration/Globals/http-security/realm";
  public static String SECURE_HTTP_TYPE                  = "WebservicesConfiguration/Globals/http-security/type";

  /**
   * Logging keys use the LogManager root, so Appenders or Loggers fill the configurable slot and
   * WebservicesLog fills the instance slot of the four-part key.
   */
  public static String LOG_FILE                          = "LogManager/Appenders/WebservicesLog/File";
  public static String LOG_MAX_FILE_SIZE                 = "LogManager/Appenders/WebservicesLog/MaxFileSize";
  public static String LOG_MAX_BACKUP_INDEX              = "LogManager/Appenders/WebservicesLog/MaxBackupIndex";
  public static String LOG_ENABLED                       = "LogManager/Loggers/WebservicesLog/isEnabled";
  public static String LOG_PRIORITY                      = "LogManager/Loggers/WebservicesLog/priority";


  // The AQL sort keywords by description
  private final HashMap<String, String> m_AQLSortKeyWords;

  // The relational operator keywords by operator
  private final HashMap<String, String> m_AQLOperators;

  // The relational operator keywords by keyword
  private final HashMap<String, String> m_AQLOperatorsAlt;

  // The server version info
  private final HashMap<String, String> m_serverVersion;

  // Common buffer used for output from queries
  private final StringBuilder m_resultsBuffer;

  // commands to query the mv service
  public static final String  QUERY_CMD                  = "QUERY";
  public static final String  DOC_CMD                    = "DOC";
  public static final String  CLEAR_CMD                  = "CLEAR";
  public static final String  COUNT_CMD                  = "COUNT";
  public static final String  EXIST_CMD                  = "EXIST";
  public static final String  FILE_EXISTS_CMD            = "FILEEXISTS";
  public static final String  CALL_CMD                   = "CALL";
  public static final String  VERSION_CMD                = "VERSION";
  // keywords to send to mv service
  public static final String  MVI_QUERY                  = "MVAPI.QUERY.STREAM";
  public static final String  MVI_SUBR_CALL              = "MVAPI.QUERY";
  public static final String  MVI_LIST_ADI               = "MVAPI.LISTADI";
  public static final String  MVI_LIST_ACCOUNTS          = "MVAPI.LISTACCOUNTS";
  public static final String  MVI_LIST_FILES             = "MVAPI.LISTFILES";
  public static final String  MVI_LIST_SUBROUTINES       = "MVAPI.LISTSUBS";
  public static final String  MVI_DESCRIBE_PROGRAM       = "MVAPI.DESCRIBE.PROGRAM";

  // MVS xml collections
  private static final String MVTOOL_DATABASE            = "MVS";
  /**
   * Collection names under the MVS database; INIT_VALS passes them, with ANONYMOUS_USER, to
   * INIT_MVS_DATABASE, which creates any that are missing.
   */
  private static final String WS_COLLECTION_NAME         = "webservice";
  private static final String URI_COLLECTION_NAME        = "uri";
  private static final String USER_COLLECTION_NAME       = "user";
  /**
   * listUsers leaves out users whose name equals this, and INIT_MVS_DATABASE creates this user
   * when it is absent.
   */
  private static final String ANONYMOUS_USER             = "anonymous";
  /**
   * ADD_USER puts every new user in this group. listUsers hides it from each user's groups,
   * removeUserFromGroups never removes it and listGroups never lists it.
   */
  private static final String DEFAULT_GROUP              = "default";
  /**
   * listGroups omits this group when it is called with returnAdmin false.
   */
  private static final String ADMIN_GROUP                = "admin";
  private static final String MVTOOL_PROVIDER_DOCUMENT_ID = "provider";
  private static final String MVTOOL_URI                 = "tig:///" + MVTOOL_DATABASE + "/" + WS_COLLECTION_NAME + "/" + MVTOOL_PROVIDER_DOCUMENT_ID;

  /************************************************************************
  *                       Server Commands
  ************************************************************************/

  //
  // Clear all web services runtime logs.
  //
  public static final String CLEAR_LOGS = 
    "<clearlogs>\n" +
    "{tig:clear-log('Default')}" +
    "{tig:clear-log('AuditLog')}\n" +
    "{tig:clear-log('TraceLog')}\n" +
    "{tig:clear-log('ConnectionLog')}\n" +
    "{tig:clear-log('PoolingLog')}\n" +
    "{tig:clear-log('WebservicesLog')}\n" +
    "</clearlogs>\n";

  //
  // Create or update a data source.
  //
  private static final String CREATE_DATA_SOURCE  =
      "declare variable $name as string external;\n" +
      "declare variable $database-type as string external;\n" +
      "declare variable $host-name as string external;\n" +
      "declare variable $port as string external;\n" +
      "declare variable $user-name as string external;\n" +
      "declare variable $user-pwd as string external;\n" +
      "declare variable $min-conn as integer external;\n" +
      "declare variable $max-conn as integer external;\n" +
      "declare variable $idle-timeout as integer external;\n" +
      "declare variable $use-ssl as boolean external;\n" +
      "declare variable $connection-options as string external;\n" +
      "if (exists( doc( concat('tig:///admin/datasource/', $name) ) ))\n" +
      "then\n" +
      "tig:alter-data-source(\n" +
      "$name,\n" +
      "'Multivalue',\n" +
      "<instance-data>\n" +
      "        <database-type>{$database-type}</database-type>\n" +
      "        <database-host>{$host-name}</database-host>\n" +
      "        <database-port>{$port}</database-port>\n" +
      "        <user-name>{$user-name}</user-name>\n" +
      "        <password>{$user-pwd}</password>\n" +
      "        <minimum-connections>{$min-conn}</minimum-connections>\n" +
      "        <maximum-connections>{$max-conn}</maximum-connections>\n" +
      "        <inactivity-timeout>{$idle-timeout}</inactivity-timeout>\n" +
      "        <use-ssl>{$use-ssl}</use-ssl>\n" +
      "        <connection-options>{$connection-options}</connection-options>\n" +
      "</instance-data>,\n" +
      "'MV Web services data source.')\n" +
      "else\n" +
      "tig:create-data-source(\n" +
      "$name,\n" +
      "'Multivalue',\n" +
      "<instance-data>\n" +
      "        <database-type>{$database-type}</database-type>\n" +
      "        <database-host>{$host-name}</database-host>\n" +
      "        <database-port>{$port}</database-port>\n" +
      "        <user-name>{$user-name}</user-name>\n" +
      "        <password>{$user-pwd}</password>\n" +
      "        <minimum-connections>{$min-conn}</minimum-connections>\n" +
      "        <maximum-connections>{$max-conn}</maximum-connections>\n" +
      "        <inactivity-timeout>{$idle-timeout}</inactivity-timeout>\n" +
      "        <use-ssl>{$use-ssl}</use-ssl>\n" +
      "        <connection-options>{$connection-options}</connection-options>\n" +
      "</instance-data>,\n" +
      "'MV Web services data source.')\n";

  //
  // Create a web service operation.
  //
  private static final String CREATE_WEBSERVICE_OPERATION =
      "import module namespace ws = 'xdms:modules:webservice';\n" +
      "declare variable $service-name as string external;\n" +
      "declare variable $operation-name as string external;\n" +
      "declare variable $default-content-type as string external;\n" +
      "ws:create-webservice-operation( $service-name, $operation-name, concat(\"xdms:data-sources:$ds-name:mv\", \":\", $service-name), $default-content-type )";
         
  //
  // Drop a web service operation.
  //
  private static final String DROP_WEBSERVICE_OPERATION =
      "import module namespace ws = 'xdms:modules:webservice';\n" +
      "declare variable $service-name as xs:string external;\n" +
      "declare variable $operation-name as xs:string external;\n" +
      "for $i in ws:list-webservice-operations( $service-name)\n" +
      "\treturn ws:drop-webservice-operation($service-name, $i//webservice-operation[@name=$operation-name]//@name)\n";

  //
  // Query for users and groups
  //
  private final static String LIST_USERS =
      "for $i in tig:list-users()\n return\n(\n" +
      "$i/tig:user-descriptor/tig:login/text(), \n" +
      "$i/tig:user-descriptor/tig:personal-information/tig:name/text())\n";

  /**
   * Returns the group names of the user whose login equals $user-id; listUsers prepares it once
   * and rebinds user-id for each user in turn.
   */
  private final static String LIST_USER_GROUPS =
      "declare variable $user-id as xs:string external;\n" +
      "for $i in tig:list-users() where $i/tig:user-descriptor/tig:login = $user-id\n" +
      "return\n" +
      "$i/tig:user-descriptor/tig:group-membership/tig:group/text()\n";

  //
  // User management
  //
  private static final String ADD_USER   = 
      "declare variable $user-id as string external;\n" +
      "declare variable $name as string external;\n" +
      "declare variable $password as string external;\n" +
      "declare variable $encrypted-password as string external;\n" +
      "\n" +
      "tig:create-user( $user-id,\n" +
      "                 $name,\n" +
      "                 $password,\n" +
      "                 (),\n" +
      "                 false(),\n" +
      "                 xs:language( \"en_US\" ),\n" +
      "                 ( \"" + DEFAULT_GROUP + "\" )),"+
      "if ($encrypted-password != '') then\n" +
      "\t\tif (document-exists(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id) )) then\n" +
      "\t\t\ttig:replace-document(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id), <encrypted-password>encrypted-password-token</encrypted-password>)\n"+
      " \telse\n" +
      "\t\t\ttig:insert-document(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id), <encrypted-password>encrypted-password-token</encrypted-password>)\n" +
      "else\n" +
      "\t\tfalse()";

  /**
   * Same shape as ADD_USER but without the group list. $password is declared optional so that
   * alterUser can pass null when no new password was typed, and an empty $encrypted-password skips
   * writing the stored password document.
   */
  private static final String ALTER_USER =
      "declare variable $user-id as string external;\n" +
      "declare variable $name as string external;\n" +
      "declare variable $password as string? external;\n" +
      "declare variable $encrypted-password as string external;\n" +
      "\n" +
      "tig:alter-user( $user-id,\n" +
      "                 $name,\n" +
      "                 $password,\n" +
      "                 (),\n" +
      "                 false(),\n" +
      "                 xs:language( \"en_US\" )),\n" +
      "if ($encrypted-password != '') then\n" +
      "   if (document-exists(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id) )) then\n" +
      "     tig:replace-document(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id), <encrypted-password>encrypted-password-token</encrypted-password>)\n"+
      "   else\n" +
      "     tig:insert-document(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id), <encrypted-password>encrypted-password-token</encrypted-password>)" +
      "else\n" +
      "\t\tfalse()";

  private static final String DROP_USER =
      "declare variable $user-id as string external;\n" +
      "tig:drop-user( $user-id ),"+
      "tig:delete-document(concat('tig:///" + MVTOOL_DATABASE + "/user/', $user-id))";

  //
  // Group management
  //
  private final static String LIST_GROUPS =
      "for $i in tig:list-groups()\n return\n(\n" +
      "$i/tig:group-descriptor/tig:name/text(), \n" +
      "$i/tig:group-descriptor/tig:description/text())\n";

  /**
   * Group id and description are bound variables, so addGroup and alterGroup pass the same
   * GROUP_ID and DESCRIPTION pair.
   */
  private final static String ADD_GROUP =
      "declare variable $group-id as string external;\n" +
      "declare variable $description as string external;\n" +
      "\n" +
      "tig:create-group( $group-id,\n" +
      "                 $description )\n";

  private final static String ALTER_GROUP =
      "declare variable $group-id as string external;\n" +
      "declare variable $description as string external;\n" +
      "\n" +
      "tig:alter-group( $group-id,\n" +
      "                 $description )\n";


  private final static String DROP_GROUP  =
      "declare variable $group-id as string external;\n" +
      "tig:drop-group( $group-id )";

  /**
   * Bound once per group by addUserToGroups through USER_GROUPS_VARS, with user-id first and
   * group-id second.
   */
  private final static String ADD_USER_TO_GROUPS =
      "declare variable $user-id as string external;\n" +
      "declare variable $group-id as string external;\n" +
      "tig:add-user-to-groups( $user-id, $group-id )";

  /**
   * removeUserFromGroups skips the default group before binding this query, so that membership is
   * never removed.
   */
  private final static String REMOVE_USER_FROM_GROUPS =
      "declare variable $user-id as string external;\n" +
      "declare variable $group-id as string external;\n" +
      "tig:remove-user-from-groups( $user-id, $group-id )";

  //
  // Web service provider operations.
  //
  private final static String READ_PROVIDER = "doc(" + " '" + MVTOOL_URI + "' )";  
      
  /**
   * Writes the marshalled provider, bound as the $provider document, at MVTOOL_URI. updateProvider
   * marshals the whole provider on every call, so each write holds all services and operations.
   */
  private final static String UPDATE_PROVIDER =
      "declare variable $provider as node() external;\n" +
      " tig:insert-document( '" + MVTOOL_URI + "', $provider, true() )\n";
  
  /**
   * Deletes the stored provider document at MVTOOL_URI; dropProvider runs it on a fresh
   * connection.
   */
  private final static String DROP_PROVIDER = "tig:delete-document( '" + MVTOOL_URI + "') ";

  //
  // MVS initialization.
  //
  private final static String CREATE_DATABASE   =
      "declare variable $database as string external;\n" +
      "if ( not( exists( tig:list-databases()[//tig:name =  $database] ) ) ) \n" +
      "then tig:create-database( $database, 'MV web services database' )\n" +
      "else ()";
  
  private final static String CREATE_COLLECTION = 
      "declare variable $database as string external;\n" +
      "declare variable $collection as string external;\n" +
      "if ( collection-exists( concat('tig:///', $database, '/', $collection ) ) ) then\n" +
      " true()\n" +
      "else\n" +
      " tig:create-collection('root', $collection, $database, 'MV web service operation', () )\n";
  
  private final static String CREATE_USER =
      "if ( exists( doc( 'tig:///admin/user/anonymous' ) ) ) then\n " +
      "true()\n" +
      " else\n" +
      " tig:create-user('anonymous', 'anonymous', \"\", \"\", false(), xs:language(\"en_US\"), 'default')";
  
  /**
   * Set-up query run by readProvider before every read. Each step yields true() when its database,
   * collection or user already exists and creates it otherwise, so repeated runs leave existing
   * items alone. Its five variables are bound positionally from INIT_VARS and INIT_VALS.
   */
  private static final String INIT_MVS_DATABASE =
      "declare variable $database as string external;\n" +
      "declare variable $ws-collection as string external;\n" +
      "declare variable $uri-collection as string external;\n" +
      "declare variable $user-collection as string external;\n" +
      "declare variable $user-id as string external; \n"+
      "if ( doc(concat('tig:///admin/database/', $database))//tig:name/text() = $database) then\n" +
      " true()\n" +
      "else\n" +
      " tig:create-database( $database, 'MV web services database' ),\n"+
      "(: create the collection if it doesn't exist :)\n" +
      "if ( collection-exists( concat('tig:///', $database, '/', $ws-collection ) ) ) then\n " +
      "true()\n" +
      "else\n" +
      " tig:create-collection('root', $ws-collection, $database, 'MV web services collection', () ),\n" +
      "if ( collection-exists( concat('tig:///', $database, '/', $uri-collection ) ) ) then\n " +
      "true()\n" +
      "else\n" +
      " tig:create-collection('root', $uri-collection, $database, 'MV URI collection', () ),\n" +
      "if ( collection-exists( concat('tig:///', $database, '/', $user-collection ) ) ) then\n " +
      "true()\n" +      
      "else\n" +
      " tig:create-collection('root', $user-collection, $database, 'MV user', () ),\n" +      
      "if ( exists( doc( concat( 'tig:///admin/user/', $user-id ) ) ) ) then\n" +
      "true()\n" +
      "else\n" +
      " tig:create-user($user-id, $user-id, '', '', false(), xs:language('en_US'), 'default')";

  //
  // Create a web service.
  //
  private final static String CREATE_WEBSERVICE =
      "import module namespace ws = \"xdms:modules:webservice\";\n" +
      "declare variable $name as string external;\n" +
      "declare variable $url as string external;\n" +
      "declare variable $isRest as boolean external;\n" +
      "declare variable $httpGet as boolean external;\n" +
      "declare variable $httpPost as boolean external;\n" +
      "declare variable $httpPut as boolean external;\n" +
      "declare variable $httpDelete as boolean external;\n" +
      "declare variable $embedWSDLImports as boolean external;\n" +
      "if (document-exists( concat('tig:///admin/wscontext/', $name) ) ) then\n" +
      " true()\n" +
      "else\n" +
      "ws:create-webservice($name, $url, $isRest, $httpGet, $httpPost, $httpPut, $httpDelete, $embedWSDLImports, " ;


  //
  // Drop a service.
  //
  private final static String DROP_WEBSERVICE =
      "import module namespace ws = \"xdms:modules:webservice\";\n" +
      "declare variable $name as string external;\n" +
      "ws:drop-webservice($name)";

  //
  // See if a service exists.
  //
  private final static String WEBSERVICE_EXISTS =
      "if (document-exists('tig:///admin/wscontext/$name')) then\n" +
      "\ttrue()\n" +
      "else\n" +
      "\tfalse()\n";

  //
  // See if a service operation exists.
  //
   private final static String WEBSERVICE_OPERATION_EXISTS =
      "import module namespace ws = \"xdms:modules:webservice\";\n" +
      "declare variable $service-name as string external;\n" +
      "declare variable $operation-name as string external;\n" +
      "for $i in ws:list-webservice-operations( $service-name) return $i//webservice-operation[@name=$operation-name]//@name/string()";   

   //
   // Get a list of webservices.
   //
   private final static String LIST_WEBSERVICES =
       "import module namespace ws = \"xdms:modules:webservice\";\n" +
       "for $i in ws:list-webservices()\n" +
       "return $i";   

   //
   // Get a list of service operations.
   //
   private final static String LIST_WEBSERVICE_OPERATIONS =
       "import module namespace ws = \"xdms:modules:webservice\";\n" +
       "declare variable $service-name as string external;\n" +
       "for $i in ws:list-webservice-operations( $service-name)\n" +
       "return $i//webservice-operation/@name/string()";      

   //
   // Get a list of dynamic arrays in an MV web service.
   //
   private final static String LIST_DYNAMIC_ARRAYS =
       "doc('tig:///admin/datasource/$ds-name')//tig:function-descriptor[@name=\"$function-name\"]//tig:dynamic-array";      

   /**
    * Same lookup as LIST_DYNAMIC_ARRAYS but returns one count. hasDynamicArrays replaces $ds-name
    * and $function-name as text rather than binding them.
    */
   private final static String COUNT_DYNAMIC_ARRAYS =
       "count( doc('tig:///admin/datasource/$ds-name')//tig:function-descriptor[@name=\"$function-name\"]//tig:dynamic-array )";    

   //
   // Create an MV dynamic array in an MV web service.
   //
   private final static String CREATE_DYNAMIC_ARRAY =    
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
       "declare variable $function-name as string external;\n" +
       "mv:create-dynamic-array( $function-name, $dynamic-array-descriptor )";

   //
   // Drop an MV dynamic array from an MV web service.
   //
   private final static String DROP_DYNAMIC_ARRAY =    
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
       "declare variable $function-name as string external;\n" +
       "declare variable $dynamic-array-name as string external;\n" +
       "mv:drop-dynamic-array( $function-name, $dynamic-array-name )";

   //
   // Alter MV dynamic array in an MV web service.
   //
   private final static String ALTER_DYNAMIC_ARRAY =    
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
       "declare variable $function-name as string external;\n" +
       "declare variable $array-name as string external;\n" +
       "mv:alter-dynamic-array( $function-name, $array-name, $dynamic-array-descriptor )";
   
   //
   // Get XML data from an MV dynamic array.
   //
   private final static String DYNAMIC_ARRAY_TO_XML  =    
       "import module namespace mv = 'xdms:modules:mv';\n" +
        "declare variable $array as string external;\n" +
        "mv:dynamic-array-to-xml( $dynamic-array-descriptor, $array )";   

   //
   // Get a list of cached web services.
   //
   private final static String LIST_WEBSERVICE_CACHE =
       "import module namespace ws = \"xdms:modules:webservice\";\n" +
       "for $i in (ws:list-webservice-cache())\n" +
       "return\n" +
       "<service name=\"{$i/tig:webservice/tig:name/string()}\">\n" +
       "<operations name=\"{$i//tig:webservice-operation/tig:name/string()}\"/>\n" +
       "</service>";

   //
   // Get the entries of the web services log.
   //
   private final static String LIST_WEBSERVICE_LOG =
       "for $i in doc( 'log:///webservices')//WebservicesLog\n" +
       "return concat($i/@time/string(), ' ', $i/@level/string(), ' ', $i/message/string(), '\n')";


   //
   // Drop existing data source.
   //
   private final static String DROP_DATASOURCE =
       "declare variable $ds-name as string external;\n" +
       "tig:drop-data-source($ds-name)";
      
   //
   // Update a server property.
   //
   private static final String UPDATE_SERVER_CONFIG =
     "declare variable $key   as string external;\n"+
     "declare variable $value as string external;\n"+
     "\n"+
     "let $keys := split($key,'/')\n"+
     "return\n"+
     "   tig:set-server-configuration(\n"+
     "       transform tig:get-server-configuration() into $t\n"+
     "       replace value of\n"+
     "           $t//tig:root[ @id = $keys[ 1 ] ]\n"+
     "               /tig:configurable[ @id = $keys[ 2 ] ]\n"+
     "               /tig:instance[ @id = $keys[ 3 ] ]\n"+
     "               /tig:property[ @name = $keys[ 4 ] ]\n"+
     "               /@value\n"+
     "       with\n"+
     "           $value\n"+
     "   )";
   
   //
   // Read a server property.
   //
   private static final String READ_SERVER_CONFIG =
     "declare variable $root-id as string external;\n"+
     "declare variable $config-id as string external;\n"+
     "declare variable $instance-id as string external;       \n"+
     "declare variable $property-id as string external;\n"+
     "for $config in tig:get-server-configuration()\n"+
     "   let $data := $config//tig:root[ @id = data($root-id) ]/tig:configurable[ @id = data($config-id) ]/tig:instance[ @id = data($instance-id) ]/tig:property\n"+
     "   return\n"+
     "   (\n"+
     "   \tstring($data[ @name = $property-id ]/@value)\n"+
     "   )\n";

   //
   // Test connection with credentials to host
   //
   private final static String TEST_CONNECTION =
       "import module namespace mv = 'xdms:modules:mv';\n" +
       "declare variable $host-name as string external;\n" +
       "declare variable $port as string external;\n" +
       "declare variable $user-name as string external;\n" +
       "declare variable $user-pwd as string external;\n" +
       "declare variable $account-name as string external;\n" +
       "declare variable $account-pwd as string external;\n" +
       "declare variable $use-ssl as boolean external;\n" +
       "mv:test-connection($host-name, $port, $user-name, $user-pwd, $account-name, $account-pwd, $use-ssl)";
   //
   //Check the connection pooling supported or not.
   //
   private final static String IS_CONNECTION_POOLING_SUPPORTED =
       "import module namespace mv = 'xdms:modules:mv';\n" +
       "declare variable $host-name as string external;\n" +
       "declare variable $port as string external;\n" +
       "declare variable $user-name as string external;\n" +
       "declare variable $user-pwd as string external;\n" +
       "declare variable $use-ssl as boolean external;\n" +
       "mv:is-connection-pooling-supported($host-name, $port, $user-name, $user-pwd, $use-ssl)";


   //
   // Test connection with pooling support.
   //
   private final static String TEST_CONNECTION_WITH_POOLING_SUPPORT =
        "import module namespace mv = 'xdms:modules:mv';\n" +
        "declare variable $host-name as string external;\n" +
        "declare variable $port as string external;\n" +
        "declare variable $user-name as string external;\n" +
        "declare variable $user-pwd as string external;\n" +
        "declare variable $account-name as string external;\n" +
        "declare variable $account-pwd as string external;\n" +
        "declare variable $use-ssl as boolean external;\n" +
        "mv:test-connection-with-pooling-support($host-name, $port, $user-name, $user-pwd, $account-name, $account-pwd, $use-ssl)/string()";


   //
   // Get the short names of all ADI's in a file
   //
   private final static String LIST_ADIS =
       "import module namespace mv = 'xdms:modules:mv';\n" +
       "declare variable $host-name as string external;\n" +
       "declare variable $port as string external;\n" +
       "declare variable $use-ssl as boolean external;\n" +
       "declare variable $user-name as string external;\n" +
       "declare variable $user-pwd as string external;\n" +
       "declare variable $account-name as string external;\n" +
       "declare variable $account-pwd as string external;\n" +
       "declare variable $file-name as string external;\n" +
       "declare variable $adi-list as string external;\n" +
       "mv:list-attribute-defining-items($host-name, $port, $use-ssl, $user-name, $user-pwd, $account-name, $account-pwd, $file-name, $adi-list)";

   //
   // Get subroutine information
   //
   private final static String GET_SUB_INFO =
       "import module namespace mv = 'xdms:modules:mv';\n" +
       "declare variable $host-name as string external;\n" +
       "declare variable $port as string external;\n" +
       "declare variable $use-ssl as boolean external;\n" +
       "declare variable $user-name as string external;\n" +
       "declare variable $user-pwd as string external;\n" +
       "declare variable $account-name as string external;\n" +
       "declare variable $account-pwd as string external;\n" +
       "declare variable $sub-name as string external;\n" +
       "let $result := mv:list-subroutines($host-name, $port, $use-ssl, $user-name, $user-pwd, $account-name, $account-pwd, $sub-name, true())\n" +
       "return concat($result//precision, ' ', $result//arguments)";

   /**
    * These strings serve both as QName local names and as literal placeholders that String.replace
    * swaps out of the MV command strings below.
    */
   private final static String ACCOUNT_NAME      = "account-name";
   private final static String FILE_NAME         = "file-name";
   private final static String SUB_NAME          = "sub-name";
   private final static String LIST_SUB_ARGS     = "list-sub-args";

   private final static String LIST_FILES_QUERY  = MVI_LIST_FILES     + "\u00fe" + "QUERY" + "\u00fe" + ACCOUNT_NAME + "\u00fe" + "D";
   private final static String LIST_ADI_QUERY    = MVI_LIST_ADI       + "\u00fe" + "QUERY" + "\u00fe" + FILE_NAME + "\u00fe";
   /**
    * querySubroutines replaces sub-name with the name pattern and list-sub-args with true or false
    * from its argCount flag.
    */
   private final static String LIST_SUBS_QUERY   = MVI_LIST_SUBROUTINES + "\u00fe" + SUB_NAME + "\u00fe" + LIST_SUB_ARGS;

   // URI access control replacement tokens
   private static final String URI               = "$uri";
   /**
    * Tokens replaced as text in UPDATE_URI_COLLECTION; each HTTP method token receives
    * Boolean.toString of the matching flag of the entry.
    */
   private static final String HTTP_GET          = "$http-get";
   private static final String HTTP_PUT          = "$http-put";
   private static final String HTTP_POST         = "$http-post";
   private static final String HTTP_DELETE       = "$http-delete";
   private static final String GROUP_TAG_BEGIN   = "<group>";
   private static final String GROUP_TAG_END     = "</group>";
   /**
    * Replaced by one <group>name</group> element per group, or by nothing when the entry has no
    * groups.
    */
   private static final String GROUPS            = "$groups";

   // URI access control expressions
   private final static String READ_URI_COLLECTION =   
       "for $i in collection('tig:///MVS/uri')\n" +
       "return (\n" +
       "$i/uri-control/uri/text(),\n" +
       "$i/uri-control/http-get/text(),\n"+
       "$i/uri-control/http-put/text(),\n"+
       "$i/uri-control/http-post/text(),\n"+
       "$i/uri-control/http-delete/text(),\n"+
       "$i/uri-control/groups//text(),\n"+
       "'<EOD>')";

   // Database/Collection name replacement strings
   private static final String DATABASE_NAME     = "$DATABASE-NAME";
   private static final String COLLECTION_NAME   = "$COLLECTION-NAME";

   // Administrative database
   private static final String ADMIN_DATABASE    = "admin";

   /**
    * updateURIAccessControl runs this before inserting, so the collection is rebuilt from the list
    * passed in rather than merged with what was stored.
    */
   private static final String CLEAR_URI_COLLECTION =    
       "tig:clear-collection('tig:///MVS/uri')\n";

   /**
    * One document per URI entry. readURIAccessControl reads these back in element order: uri,
    * http-get, http-put, http-post, http-delete, then groups.
    */
   private static final String UPDATE_URI_COLLECTION = 
   "tig:insert-document('tig:///MVS/uri',\n"+
   "<uri-control>\n"+
   " <uri>" + URI + "</uri>\n"+
   " <http-get>" + HTTP_GET + "</http-get>\n"+
   " <http-put>" + HTTP_PUT + "</http-put>\n"+
   " <http-post>" + HTTP_POST + "</http-post>\n"+
   " <http-delete>" + HTTP_DELETE + "</http-delete>\n"+
   " <groups>\n"+
   "  " + GROUPS + "\n"+
   " </groups>\n"+
   "</uri-control>)";

  // xquery bind variables
  private final static QName URL                     = new QName( "url" );
  /**
   * Local names of the external variables declared in CREATE_WEBSERVICE, bound by createWebService
   * from the service descriptor.
   */
  private final static QName IS_REST                 = new QName( "isRest" );
  private final static QName HTTP_GETQ               = new QName( "httpGet" );
  private final static QName HTTP_POSTQ              = new QName( "httpPost" );
  private final static QName HTTP_PUTQ               = new QName( "httpPut" );
  private final static QName HTTP_DELETEQ            = new QName( "httpDelete" );
  private final static QName EMBED_WSDL_IMPORTS      = new QName( "embedWSDLImports" );
  private final static QName NAME                    = new QName( "name" );
  /**
   * Variable names for CREATE_DATA_SOURCE, where TYPE stands for database-type. The host, port,
   * user and SSL names are reused by the test-connection, pooling, LIST_ADIS and GET_SUB_INFO
   * queries.
   */
  private final static QName TYPE                    = new QName( "database-type" );
  private final static QName HOST_NAME               = new QName( "host-name" );
  private final static QName PORT                    = new QName( "port" );
  private final static QName USER_ID                 = new QName( "user-id");
  private final static QName GROUP_ID                = new QName( "group-id");
  private final static QName PASSWORD                = new QName( "password");
  /**
   * Literal text inside the element content of ADD_USER and ALTER_USER. addUser and alterUser
   * replace it with the encrypted password because that content is written as text, while the same
   * value is also bound as $encrypted-password for the emptiness test.
   */
  private final static String ENCRYPTED_PASSWORD_TOKEN    = "encrypted-password-token"; 
  private final static QName ENCRYPTED_PASSWORD          = new QName( "encrypted-password");
  private final static QName USER_NAME               = new QName( "user-name");
  private final static QName USER_PWD                = new QName( "user-pwd" );
  /**
   * ACCOUNT_QNAME and FILE_QNAME share their local names with the ACCOUNT_NAME and FILE_NAME
   * placeholders above.
   */
  private final static QName ACCOUNT_QNAME           = new QName( ACCOUNT_NAME );
  private final static QName ACCOUNT_PWD             = new QName( "account-pwd" );
  private final static QName USE_SSL                 = new QName( "use-ssl" );
  private final static QName CONNECTION_OPTIONS      = new QName( "connection-options" );
  private final static QName FILE_QNAME                  = new QName( FILE_NAME );
  private final static QName ADI_LIST_QNAME          = new QName( "adi-list" );
  private final static QName SUB_QNAME               = new QName( "sub-name" );
  private final static QName MIN_CONN                = new QName( "min-conn" );
  private final static QName MAX_CONN                = new QName( "max-conn" );
  private final static QName IDLE_TIMEOUT            = new QName( "idle-timeout" );
  /**
   * Bound by dynamicArrayToXml to the raw dynamic array data that is to be converted.
   */
  private final static QName ARRAY                   = new QName( "array" );
  private final static QName DESCRIPTION             = new QName( "description" );
  // Mapping operation variables
  private final static String DYNAMIC_ARRAY_DESCRIPTOR = "$dynamic-array-descriptor";
  /**
   * Tokens in MAP_FUNCTION and in the argument and AQL fragments. They are replaced with
   * String.replace rather than bound, because they sit inside XML markup, a module import URI and
   * function names.
   */
  private final static String ARGUMENT_MAPPING       =   "$argument-mapping";
  private final static String AQL_DESCRIPTOR         =   "$aql-descriptor";
  private final static String DYNAMIC_ARRAY_DEF      =   "$dynamic-array";
  private final static String ARGUMENT_NAME          =   "$argument-name";
  private final static String ARGUMENT_TYPE          =   "$argument-type";
  private final static String ARGUMENT_MODE          =   "$argument-mode";
  private final static String ARGUMENT_DYNAMIC_ARRAY_NAME = "$dynamic-array-name";
  private final static String FUNCTION_NAME_VAR      =   "$function-name";
  private final static String ARGUMENT_MAP           =   "$argument-map";
  /**
   * Wraps the input and/or output binding of one argument. mapSubroutine fills it once per
   * subroutine argument, and mapQuery fills it once per @-bound selection value.
   */
  private final static String ARGUMENT               =   "  <argument name=\"" + ARGUMENT_NAME + "\">\n" + ARGUMENT_MAP + "</argument>\n";
  /**
   * ARGUMENT_MODE, ARGUMENT_TYPE and ARGUMENT_DYNAMIC_ARRAY_NAME are all replaced by the callers;
   * an argument with no dynamic array gets an empty dynamic-array-name attribute.
   */
  private final static String ARGUMENT_BIND_INPUT    =   "    <input type=\"" + ARGUMENT_TYPE + "\" mode=\"" + ARGUMENT_MODE + "\" dynamic-array-name=\"" + ARGUMENT_DYNAMIC_ARRAY_NAME + "\"/>\n";
  private final static String ARGUMENT_BIND_OUTPUT   =   "    <output type=\"" + ARGUMENT_TYPE + "\" mode=\"" + ARGUMENT_MODE + "\" dynamic-array-name=\"" + ARGUMENT_DYNAMIC_ARRAY_NAME + "\"/>\n";
  private final static String AQL_FILE_NAME          =   "$file-name";
  private final static String SELECTION_CRITERIA     =   "$selection-criteria";
  private final static String SORT_CRITERIA          =   "$sort-criteria";
  private final static String OUTPUT_CRITERIA        =   "$output-criteria";
  private final static String ADI_MAPPINGS           =   "$adi-mappings";
  /**
   * One mapping per output column whose display name differs from its attribute name; mapQuery
   * builds these.
   */
  private final static String ADI_MAPPING            =   "<adi-mapping>" +
                                                         "<adi-name>$adi-name</adi-name>" +
                                                         "<adi-alias>$adi-alias</adi-alias>" +
                                                         "</adi-mapping>";
  /**
   * mapQuery fills this in the order file, selection, sort, output, then ADI mappings;
   * mapSubroutine replaces the whole $aql-descriptor token with an empty string.
   */
  private final static String AQL_DESCRIPTOR_DEF     =   " <aql>\n" +
                                                         " <file>" + AQL_FILE_NAME + "</file>\n" +
                                                         " <selection-criteria>" + SELECTION_CRITERIA + "</selection-criteria>\n" +
                                                         " <sort-criteria>" + SORT_CRITERIA + "</sort-criteria>\n" +
                                                         " <output-criteria>" + OUTPUT_CRITERIA + "</output-criteria>\n" +
                                                         ADI_MAPPINGS +
                                                         "</aql>\n";
  /**
   * Replaced with true by mapQuery and with false by mapSubroutine inside the isAQL attribute.
   */
  private final static String IS_AQL                 =    "$isAQL";
  /**
   * $ds-name appears inside module namespace URIs such as xdms:data-sources:$ds-name:mv, so the
   * data source name is written into the query text.
   */
  private final static String MAP_DATA_SOURCE        =    "$ds-name";
  private final static String MAP_COMMAND            =    "$map-command";
  private final static String UNMAP_COMMAND          =    "$unmap-command";
  /**
   * Function local names substituted into mv:$map-command and mv:$unmap-command, which picks the
   * subroutine or the query variant.
   */
  private final static String MAP_SUBROUTINE         =    "map-subroutine";
  private final static String UNMAP_SUBROUTINE       =    "unmap-subroutine";
  private final static String MAP_QUERY              =    "map-query";
  private final static String UNMAP_QUERY            =    "unmap-query";
  //
  // Map an operation.
  //
  private final static String MAP_FUNCTION =
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
      "declare variable $function-name as string external;\n" +
      "declare variable $sub-name as string external;\n" +
      "declare variable $account-name as string external;\n" +
      "declare variable $file-name as string external;\n" +
      "declare variable $password as string external;\n" +
      "declare variable $description as string external;\n" +
      "mv:$unmap-command($function-name),\n" +
      "mv:$map-command(\n" +
      "<function name =\"{$function-name}\" subroutine=\"{$sub-name}\" account=\"{$account-name}\" " +
      "\t\tpassword=\"{$password}\" file=\"{$file-name}\" deterministic=\"true\" isAQL=\"$isAQL" + "\">\n" +
      " <description>{$description}</description>\n" +
      "$argument-mapping$aql-descriptor$dynamic-array</function>)\n";

  /**
   * Unmaps one function by name; unmapSubroutine and unmapQuery pick the command and bind
   * function-name.
   */
  private final static String UNMAP_FUNCTION  =
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
      "declare variable $function-name as string external;\n" +
      "mv:$unmap-command($function-name)\n";

  /**
   * Counts only functions whose subroutine attribute is not empty. mapQuery writes an empty
   * subroutine, so query mappings are not counted. dropDataSource drops the data source only when
   * this returns 0.
   */
  private final static String COUNT_DATASOURCE_FUNCTIONS = 
      "declare variable $ds-name as string external;\n" +
      "count(\n" +
      "for $function in tig:list-data-sources()/*[ tig:name = $ds-name ]/tig:instance-data/tig:function-descriptor\n" +
      "where $function/@subroutine != ''\n" +
      "order by $function/@name\n" +
      "return $function)\n";

  /**
   * Returns one string per matching data source: minimum connections, maximum connections and
   * inactivity timeout joined by slashes.
   */
  private final static String GET_DATASOURCE_POOL_SETTINGS =
	  "declare variable $ds-name as string external;\n" +
	  "for $i in tig:list-data-sources()\n" + 
	  "where $i//tig:name=$ds-name\n" +
	  "\treturn\n" +
	  "\t(\n" +
	  "\t\tconcat($i//tig:instance-data/tig:minimum-connections, \"/\",\n" +
	  "\t\t$i//tig:instance-data/tig:maximum-connections, \"/\",\n" +
	  "\t\t$i//tig:instance-data/tig:inactivity-timeout)\n" +
	  "\t)\n";
  
  private final static String GET_MVSP_VERSION =
      "import module namespace mv = 'xdms:data-sources:$ds-name:mv';\n" +
      "mv:mvsp-version()\n";

  /**
   * Local names for the variables declared in MAP_FUNCTION and UNMAP_FUNCTION; the dynamic array
   * operations also bind MAP_FUNCTION_NAME as function-name.
   */
  private final static QName  MAP_FUNCTION_NAME      = new QName( "function-name" );
  private final static QName  MAP_ARRAY_NAME         = new QName( "array-name" );
  private final static QName  MAP_SUB_NAME           = new QName( "sub-name" );
  private final static QName  MAP_ACCOUNT_NAME       = new QName( "account-name" );
  private final static QName  MAP_ACCOUNT_PASSWORD   = new QName( "password" );
  private final static QName  MAP_FILE_NAME          = new QName( "file-name" );
  private final static QName  MAP_DESCRIPTION        = new QName( "description" );

  // xquery bind variables.
  private final static QName    DATABASE             = new QName( "", "database");
  private final static QName    WS_COLLECTION        = new QName( "", "ws-collection");
  private final static QName    URI_COLLECTION       = new QName( "", "uri-collection");
  private final static QName    USER_COLLECTION      = new QName( "", "user-collection");
  private final static QName    COLLECTION_URI       = new QName( "", "collection-uri");
  private final static QName    DOCUMENT_URI         = new QName( "", "document-uri");
  /**
   * SERVICE_NAME_VAR is the local name that every web service operation query declares for the
   * service.
   */
  private final static String   SERVICE_NAME_VAR     = "service-name";
  private final static QName    SERVICE_NAME         = new QName( "", SERVICE_NAME_VAR);
  private final static QName    OPERATION_NAME       = new QName( "", "operation-name");
  private final static QName    DEFAULT_CONTENT_TYPE = new QName( "", "default-content-type");
  private final static QName    OPERATION            = new QName( "", "operation");
  private final static QName    PROVIDER             = new QName( "", "provider");
  /**
   * Bound by dropDynamicArray to $dynamic-array-name in DROP_DYNAMIC_ARRAY.
   */
  private final static QName    DYNAMIC_ARRAY_QNAME  = new QName( "", "dynamic-array-name");
  /**
   * Bound once per entry by setServerConfiguration into UPDATE_SERVER_CONFIG.
   */
  private final static QName    UPDATE_KEY           = new QName( "key" );
  private final static QName    UPDATE_VALUE         = new QName( "value" );

  // Web services server operations
  private static final String   STOP_WEBSERVER       = "tig:stop-plugin('Web Service')";
  /**
   * restartWebServer runs STOP_WEBSERVER and then START_WEBSERVER, each on its own connection.
   */
  private static final String   START_WEBSERVER      = "tig:start-plugin('Web Service')";
  
  // WSDL security policy models.
  private final static String WEBSERVICE_POLICY_OPEN   = 
      "<wsp:Policy xmlns:wsp='http://schemas.xmlsoap.org/ws/2002/12/policy' xmlns:wsse='http://schemas.xmlsoap.org/ws/2002/12/secext'>\n" +
      "\t<wsp:ExactlyOne>" ;
  
  /**
   * createWebService places WEBSERVICE_POLICY_OPEN, the chosen token blocks and this closing text
   * as the last argument of ws:create-webservice.
   */
  private final static String WEBSERVICE_POLICY_CLOSE    = 
      "\n" +
      "\t</wsp:ExactlyOne>\n" +
      "</wsp:Policy>";
  
  /**
   * Appended when the service asks for name and password authentication. When both authentication
   * flags are set, WEBSERVICE_POLICY_X509 follows it, giving two wsp:All choices inside one
   * wsp:ExactlyOne.
   */
  private final static String WEBSERVICE_POLICY_USERNAME_PASSWORD    = 
      "<wsp:All>\n" +
      "   <wsse:SecurityToken>\n" +
      "       <wsse:TokenType>wsse:UsernameToken</wsse:TokenType>\n" +
      "   </wsse:SecurityToken>\n" +
      "</wsp:All>";

  private final static String WEBSERVICE_POLICY_X509    = 
      "<wsp:All>\n" +
      "   <wsse:SecurityToken>\n" +
      "       <wsse:TokenType>wsse:X509v3</wsse:TokenType>\n" +
      "   </wsse:SecurityToken>\n" +
      "</wsp:All>";
  
  // Default log date and timestamp formatters
  private static final String        LOG_DATE_FORMAT      = "yyyy-MM-dd HH:mm:ss z";
  /**
   * Used only by convertUTCTimestampToLocaltime: TS_DATE_FORMAT parses a log timestamp that
   * carries an explicit zone, and LOG_DATE_FORMATTER prints it in the JVM default zone.
   */
  private static final SimpleDateFormat    TS_DATE_FORMAT       = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss z" );
  private static final SimpleDateFormat    LOG_DATE_FORMATTER   = new SimpleDateFormat( LOG_DATE_FORMAT );

  // Singleton tool utility class
  private static TLUtil   INSTANCE            = new TLUtil();
  
  // Server provider descriptor not found
  private static String  [] PROVIDER_DEF_NOT_FOUND_RESPONSES =
  { 
    "[server-general-00045] - Unable to lookup id of collection being queried",
    "[xq-dynamic-40003] - The URI [tig:///MVS/webservice/provider] could not be loaded"
  };

  private static String  [] URI_ERROR_RESPONSES = { "[webservice-ws-00004]" };
  
  // MVS database initialization variables.
  private final static QName   [] INIT_VARS    = { DATABASE, WS_COLLECTION, URI_COLLECTION, USER_COLLECTION, USER_ID};
  /**
   * INIT_VARS and INIT_VALS are parallel arrays; execute binds variables[i] to values[i], so their
   * orders must match.
   */
  private final static String  [] INIT_VALS    = { MVTOOL_DATABASE, WS_COLLECTION_NAME, URI_COLLECTION_NAME, USER_COLLECTION_NAME, ANONYMOUS_USER };
  /**
   * Callers build their value arrays in this order: service name, then operation name, and for
   * creation the default content type last.
   */
  private final static QName   [] WEBSERVICE_VARS   = { SERVICE_NAME, OPERATION_NAME };
  private final static QName   [] WEBSERVICE_CREATE_VARS   = { SERVICE_NAME, OPERATION_NAME, DEFAULT_CONTENT_TYPE	};
  /**
   * mapSubroutine and mapQuery pass their values in this order: function name, subroutine,
   * account, password, file and description.
   */
  private final static QName   [] MAP_VARS     = { MAP_FUNCTION_NAME, MAP_SUB_NAME, MAP_ACCOUNT_NAME, MAP_ACCOUNT_PASSWORD, MAP_FILE_NAME, MAP_DESCRIPTION };
  private final static QName   [] USER_GROUPS_VARS     = { USER_ID, GROUP_ID };
  private static final String    ADI_LIST                = "$adi-list";
  
  public static final String     WEBSERVICE_NAMESPACE    = "tigws";
    
  //
  // Shared DOM document builder.
  //
  private static DocumentBuilder  documentBuilder     = null;
  //
  // Minimum MVSP version compatible with MVS Toolkit
  //
  private static final float   MIN_MVSP_VERSION   = 1.5f;
  /**
   * Together with MIN_MVSP_VERSION, checkMVSPVersion rejects any server below major.minor 1.5, and
   * at exactly 1.5 any build below 1.
   */
  private static final int     MIN_MVSP_BUILD     = 1;

  // Provider marshalling operations
  private final StringWriter PROVIDER_WRITER   = new StringWriter();
  /**
   * Created on the first updateProvider call and reused after that; it writes into
   * PROVIDER_WRITER, whose buffer updateProvider empties before each marshal.
   */
  private Marshaller PROVIDER_MARSHALLER   = null;

  // xmlns
  public static final String  XMLNS     = "xmlns";

  public static final String  RDNS     = "www.rainingdata.com";
  public static final String  TLNS     = "www.tigerlogic.com";
  
  public static final String  TLNS_URI     = "http://" + TLNS + "/" + "TigerLogic/namespaces/tig";
  public static final String  RDNS_URI     = "http://" + RDNS + "/" + "TigerLogic/namespaces/tig";
  public static final String  RSNS_URI     = "http://www.mvtoolkit.example/namespaces/ws";
  public static final String  RDNS_PREFIX  = "tig";
  public static final String  RSNS_PREFIX  = "mvtk";
  /**
   * These evaluate to xmlns:tig and xmlns:mvtk.
   */
  public static final String  XMLNS_RDNS_PREFIX = XMLNS + ":" + RDNS_PREFIX;
  public static final String  XMLNS_RSNS_PREFIX = XMLNS + ":" + RSNS_PREFIX;
  
  // Default connection settings for a new web service.
  public static final String   DEFAULT_NAME            = "localserver";
  /**
   * Defaults offered for a new MV connection.
   */
  public static final String   DEFAULT_HOST            = "localhost";
  public static final String   DEFAULT_PORT            = "9000";  
  public static final String   DEFAULT_USER            = "DM";
  public static final String   DEFAULT_PWD             = "";
  public static final int      DEFAULT_MIN_CONNECTIONS = 0;
  public static final int      DEFAULT_MAX_CONNECTIONS = 0;
  public static final int      DEFAULT_IDLE_TIMEOUT    = 300;
  public static final MvDatabase          DEFAULT_DATABASE_TYPE   = MvDatabase.D3;
  
  // Default HTTP security realm
  public static final String     DEFAULT_HTTP_SECURITY_REALM = "WWW";
  
  // Default SSL usage (Do not use)
  public static final boolean         DEFAULT_USE_SSL         = false;

  // Connection option for using MCP conversion tables
  public static final String   CONNECTION_OPTIONS_MCP   = "USE-MCP-CONVERSION";

  // Singleton access method.
  public static TLUtil getInstance() {

    // INSTANCE is built during class initialisation, and every caller shares it, together with its
    // results buffer and provider marshaller.
    return INSTANCE;
  }
  
  // Server control operations
  
  public boolean isServerRunning( WebServiceProviderDescriptor provider ) {
      
    boolean running = true;
    
    return running;
  }
      
  public boolean startServer( WebServiceProviderDescriptor provider ) {
      
    boolean started = true;
            
    return started;
  }
        
  public boolean stopServer( WebServiceProviderDescriptor provider ) {
      
    boolean stopped = true;
            
    return stopped;
  }
        
  /**
   * Reads every web services log entry and rewrites the leading timestamp of each into local time
   * through formatLogEntry. The entries are returned joined in the order the server gives them;
   * each already ends with a newline from LIST_WEBSERVICE_LOG.
   */
  public String getWebServiceLog( WebServiceProviderDescriptor provider ) throws Exception {
      
    // Cleared here because the buffer is shared; a call to any other buffer user before the return
    // would mix its output into the log text.
    m_resultsBuffer.setLength( 0 );
    
    XQConnection connection             = null;
    XQPreparedExpression expression     = null;
    XQResultSequence resultSequence     = null;
    
    try {
        
      connection = openConnection( provider );

      // Execute query
      expression = connection.prepareExpression(LIST_WEBSERVICE_LOG);
      
      resultSequence = expression.executeQuery();

      while ( resultSequence.next() ) {
    
        m_resultsBuffer.append( formatLogEntry( resultSequence.getItemAsString() ) );
      }
    }
    catch ( XQException e ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    
    finally {
      
      // Closes the sequence, the expression and the connection, because this method opens its own
      // connection.
      close( connection, expression, resultSequence );
    }
    
    return m_resultsBuffer.toString();
  }
        
  /**
   * Returns the concatenated <service> elements, each carrying a cached service name and its
   * operation names in one attribute.
   */
  public String listWebServiceCache( WebServiceProviderDescriptor provider ) throws Exception {
    return execute( provider, LIST_WEBSERVICE_CACHE );
  }
  
  /**
   * Returns each service description as one string. Passing null for connection makes the method
   * open a private connection and close it afterwards.
   */
  public List<String> listWebServices( WebServiceProviderDescriptor provider, XQConnection connection ) throws Exception {
    
    XQConnection newConnection           = null;
    XQPreparedExpression expression      = null;
    XQResultSequence resultSequence        = null;
    List<String> webservices    = new ArrayList<String>();

    try {
      if (connection != null) {
        newConnection = connection;
      }
      else {
        newConnection = openConnection( provider );
      }

      expression = newConnection.prepareExpression( LIST_WEBSERVICES );

      resultSequence = expression.executeQuery();

      while ( resultSequence.next() ) {
        webservices.add(resultSequence.getItemAsString());
      }
      
    }
    catch ( XQException e ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally {
      // newConnection is closed only when connection is null, so a caller's connection stays open.
      close( newConnection, connection, expression, resultSequence );
    }
    
    return webservices;
  }

  /**
   * Binds the service name and returns the name of each operation of that service.
   */
  public List<String> listWebServiceOperations( WebServiceProviderDescriptor provider, String serviceName, XQConnection connection ) throws Exception {
    
    XQConnection newConnection           = null;
    XQPreparedExpression expression      = null;
    XQResultSequence resultSequence      = null;
    List<String> webserviceOperations    = new ArrayList<String>();

    try {
      if (connection != null) {
        newConnection = connection;
      }
      else {
        newConnection = openConnection( provider );
      }

      expression = newConnection.prepareExpression( LIST_WEBSERVICE_OPERATIONS );
      expression.bindString(SERVICE_NAME, serviceName);
      resultSequence = expression.executeQuery();

      while ( resultSequence.next() ) {
        webserviceOperations.add(resultSequence.getItemAsString());
      }
      
    }
    catch ( XQException e ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally {
      close( newConnection, connection, expression, resultSequence );
    }
    
    return webserviceOperations;
  }

  /**
   * Clears the six named server logs with a single query.
   */
  public void clearLogs( WebServiceProviderDescriptor provider ) throws XQException {
    execute( provider, CLEAR_LOGS );
  }
  
  public String createDataSource( WebServiceProviderDescriptor provider, MvConnectionDescriptor connection, XQConnection xqConnection, boolean resetPool )throws Exception  {
    String     name        = connection.getName();
    String     type        = connection.getType().toString();
    String     host        = connection.getHost();
    String     port        = connection.getPort();
    String     user        = connection.getUser();
    String     password    = decrypt( connection.getPassword() );
    int        minConn     = connection.getMinConnections();
    int        maxConn     = connection.getMaxConnections();
    int        idleTimeout = connection.getIdleTimeOut();
    boolean    useSSL      = connection.getUseSSL();
    String     options     = connection.getConnectionOptions();
    
    // A reset writes zero minimum, maximum and timeout, overriding the values held in the
    // descriptor.
    if( resetPool )
    {
    	minConn     = 0;
        maxConn     = 0;
        idleTimeout = 0;
    }

    // connection-options is declared as string in the query, so a null option is bound as an empty
    // string.
    if( options == null ) {
      options = "";
    }
    
    m_resultsBuffer.setLength( 0 );
    
    XQConnection    connectionHandle            = null;
    XQPreparedExpression expression     = null;
    XQResultSequence     resultSequence     = null;
        
    try {
      if ( xqConnection != null ) {
        
        connectionHandle = xqConnection;
      }
      else {
        
        connectionHandle = openConnection( provider );
      }
      
      // Execute query
      expression = connectionHandle.prepareExpression( CREATE_DATA_SOURCE );

      expression.bindString( NAME, name );
      expression.bindString( TYPE, type );
      expression.bindString( HOST_NAME, host );
      expression.bindString( PORT, port );
      expression.bindString( USER_NAME, user );
      expression.bindString( USER_PWD, password );
      expression.bindInt( MIN_CONN, minConn );
      expression.bindInt( MAX_CONN, maxConn );
      // The descriptor's timeout is multiplied by 1000 before binding, so 300 becomes 300000.
      expression.bindInt( IDLE_TIMEOUT, idleTimeout * 1000 );
      expression.bindBoolean( USE_SSL, useSSL );
      expression.bindString( CONNECTION_OPTIONS, options );
       
      resultSequence = expression.executeQuery();

      while ( resultSequence.next()) {
        m_resultsBuffer.append(resultSequence.getItemAsString());
      }

      // Closed and nulled here so that the finally block does not close them a second time.
      resultSequence.close();
      expression.close();

      resultSequence = null;
      expression = null;
    }
    catch ( XQException e ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    
    finally {
      
      // connectionHandle is closed only when xqConnection was null.
      close( connectionHandle, xqConnection, expression, resultSequence );
    }
    
    return m_resultsBuffer.toString();
  }

  /**
   * With dropEmpty true, the data source is dropped only when COUNT_DATASOURCE_FUNCTIONS reports 0
   * subroutine functions; with false it is dropped at once. Returns the drop output, or an empty
   * string when nothing was dropped. dropEmpty is unboxed, so a null argument throws.
   */
  public String dropDataSource( WebServiceProviderDescriptor provider, MvConnectionDescriptor connection, XQConnection xqConnection, Boolean dropEmpty )throws Exception  {
    boolean drop = true;
    String result = "";
    
    if (dropEmpty) {
      // The count and the drop both run on xqConnection when one is given; otherwise each opens
      // and closes its own connection.
      String count = execute(provider, xqConnection, COUNT_DATASOURCE_FUNCTIONS, new QName[]{new QName("ds-name")}, new String[]{connection.getName()});
      // parseInt expects the count query to return a single integer such as 0 or 2.
      drop = Integer.parseInt(count) == 0;
    }
    
    if (drop) {
      result = execute(provider, xqConnection, DROP_DATASOURCE, new QName[]{new QName("ds-name")}, new String[]{connection.getName()});
    }

    return result;
  }
  
  public String createWebService( WebServiceProviderDescriptor provider, WebServiceDescriptor service ) throws Exception {
    return createWebService( provider, service, null );
  }

  /**
   * Builds the CREATE_WEBSERVICE call by appending the security policy argument and the closing
   * parenthesis, runs it, then stores the whole provider document on the same connection. The
   * server call does nothing when the service's wscontext document already exists, but the
   * provider is still rewritten.
   */
  public String createWebService( WebServiceProviderDescriptor provider, WebServiceDescriptor service, XQConnection xqConnection ) throws Exception {
    m_resultsBuffer.setLength( 0 );
    
    String   name        = service.getName();
    String   endPoint = service.getEndPoint();
    
    StringBuilder policy = new StringBuilder();
    
    // Each enabled authentication adds one wsp:All choice to the policy.
    if ( service.getAuthenticationNamePassword() ){
      policy.append(WEBSERVICE_POLICY_USERNAME_PASSWORD);
    }
    if ( service.getAuthenticationX509() ) {
      policy.append(WEBSERVICE_POLICY_X509);
    }
    
    boolean      isRest          = service.getIsRest();
    
    // CREATE_WEBSERVICE ends right after the embedWSDLImports argument, so the policy argument and
    // ')' complete the call; with neither authentication flag set, the call ends with ' () )'.
    StringBuilder create          = new StringBuilder(CREATE_WEBSERVICE);
    
    if ( policy.length() > 0 ) {
     
      create.append(WEBSERVICE_POLICY_OPEN);
      create.append(policy);
      create.append(WEBSERVICE_POLICY_CLOSE);
    }
    else {
      create.append(" () ");
    }

    create.append( ")\n" );

    XQConnection connection             = null;
    XQPreparedExpression expression     = null;
    XQResultSequence resultSequence     = null;
    
    try{
     
      if (xqConnection != null) {
        connection = xqConnection;
      }
      else {
        connection = openConnection( provider );
      }
      
      expression = connection.prepareExpression(create.toString());
      
      expression.bindString(NAME, name);
      expression.bindString(URL, endPoint);
      expression.bindBoolean(IS_REST, isRest);
      expression.bindBoolean(HTTP_GETQ, service.getIsHttpGet());
      expression.bindBoolean(HTTP_POSTQ, service.getIsHttpPost());
      expression.bindBoolean(HTTP_PUTQ, service.getIsHttpPut());
      expression.bindBoolean(HTTP_DELETEQ, service.getIsHttpDelete());
      expression.bindBoolean(EMBED_WSDL_IMPORTS, service.getEmbedWSDLImports());
      
      resultSequence = expression.executeQuery();
      
      while ( resultSequence.next() ) {
        m_resultsBuffer.append( resultSequence.getItemAsString() );
      }
      
      // update provider
      updateProvider(provider, connection);
      
    }
    catch ( XQException e ) {
      
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    
    finally {
       // Only the expression and the sequence are closed here; the connection is closed below only
       // if this method opened it.
       close( null, null, expression, resultSequence );

       if ((xqConnection == null) && (connection != null)) {
         closeConnection(connection);
       }
    }
    
    return m_resultsBuffer.toString();
  }

  public String dropWebService( WebServiceProviderDescriptor provider, WebServiceDescriptor service ) {
    return dropWebService( provider, service, null );
  }

  /**
   * Drops every operation of the service, each with dropDataSource true, then the service itself.
   * Any exception ends the work at that point and the method returns whatever results held, which
   * is an empty string unless the final drop succeeded.
   */
  public String dropWebService( WebServiceProviderDescriptor provider, WebServiceDescriptor service, XQConnection connection ) {

    String results = "";
    try {
      Enumeration enumeration = service.enumerateWebServiceOperation();

      while (enumeration.hasMoreElements()) {
        WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) enumeration.nextElement();

        dropWebServiceOperation( provider, service, operation, connection, true );
      }

      results = execute( provider, connection, DROP_WEBSERVICE, new QName[] { NAME }, new String[] { service.getName() } );
    }
    catch ( Exception e ) {
    }
    
    return results;
  }
  
  public boolean webServiceExists( WebServiceProviderDescriptor provider, String serviceName ) throws Exception {
    return webServiceExists( provider, serviceName, null);
  }

   /**
    * Substitutes the name into the document URI as text and compares the query output with "true";
    * an XQException yields false.
    */
   public boolean webServiceExists( WebServiceProviderDescriptor provider, String serviceName, XQConnection connection ) throws Exception {
    boolean exists     = false;
    String command  = WEBSERVICE_EXISTS.replace("$name", serviceName);
    
    try{
      exists = execute( provider, connection, command ).equals( "true" );
    }
    catch ( XQException e ) {
    }
    
    return exists;
  }

   /**
    * Re-creates a service that the server knows under name, using the descriptor, whose own name
    * becomes the service name from then on. The arrays are cached per operation name, and an
    * operation whose listing fails has no entry in the cache.
    */
   public void alterWebService( XQConnection connection, String name, WebServiceDescriptor webservice ) throws Exception {
    HashMap<String, Collection<MVDynamicArrayDescriptor>> operationDynamicArrays = new HashMap<String, Collection<MVDynamicArrayDescriptor>>();
    WebServiceProviderDescriptor provider = webservice.getProvider();

     // Cache the dynamic arrays.
     Enumeration enumeration = webservice.enumerateWebServiceOperation();
     while (enumeration.hasMoreElements()) {
       WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor)enumeration.nextElement();
       try {
         // listDynamicArrays prints and absorbs XQExceptions itself, so only other exceptions
         // reach this catch.
         operationDynamicArrays.put(operation.getName(), listDynamicArrays(operation.getProvider(), operation, connection));
       }
       catch (Exception e) {
         // operation does not exist.
         LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
       }
     }

    // Drop the web service - the operations and data sources will be dropped with the service
    // Dynamic arrays are stored in the data source and will be dropped with it.
    String oldname = webservice.getName();
    // The descriptor is renamed only for the drop, so that DROP_WEBSERVICE targets the server-side
    // name; dropWebService opens its own connection.
    webservice.setName(name);
    dropWebService(provider, webservice);

     // Restore the service name.
     webservice.setName(oldname);

    // Recreate the service
    createWebService(provider, webservice, connection);

    // Recreate the service operations and data sources.
    Enumeration operations = webservice.enumerateWebServiceOperation();
    while (operations.hasMoreElements()) {
      WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor)operations.nextElement();
      // Operation service names are reset so that the mapped function names use the descriptor's
      // service name.
      operation.setServiceName(oldname);

      // SOAP services get XML as their default content type before they are re-created.
      if (webservice.getIsSoap()) {
        operation.setDefaultContentType(WebServiceOperationDescriptor.CONTENT_TYPE_XML);
      }

      // Each operation gets its cached arrays, or null when none were cached. resetPool false
      // keeps the stored pool settings.
      createWebServiceOperation(provider, webservice, operation, operationDynamicArrays.get(operation.getName()), connection, false);
    }


  }

  /**
   * WEBSERVICE_OPERATION_EXISTS returns the operation's name when the operation is present, so
   * equality with operationName means it exists. An XQException yields false.
   */
  public boolean webServiceOperationExists( WebServiceProviderDescriptor provider, String serviceName, String operationName, XQConnection connection ) throws Exception {
    boolean exists = false;
    
    try{
      exists = execute( provider, connection, WEBSERVICE_OPERATION_EXISTS, WEBSERVICE_VARS, new String[]{serviceName, operationName} ).equals(operationName);
    }
    catch (XQException e) {
    }

    return exists;
  }

  public boolean webServiceOperationExists(WebServiceProviderDescriptor provider, String serviceName, String operationName) throws Exception {	  
	  return webServiceOperationExists(provider, serviceName, operationName, null);		  
  }
  
  /**
   * Builds or rebuilds one operation in order. It creates or alters the data source, makes sure
   * the service exists, drops the old operation and its mapping without dropping the data source
   * just written, maps the subroutine or query, then creates the operation. Returns the output of
   * that final creation.
   */
  public String createWebServiceOperation( WebServiceProviderDescriptor provider, WebServiceDescriptor webservice, WebServiceOperationDescriptor operation, Collection<MVDynamicArrayDescriptor> dynamicArrays, XQConnection xqConnection, boolean resetPool ) throws Exception {

    XQConnection connection = null;

    String results = "";

    try {
      // Always update the datasource with a new description.
      if (xqConnection != null) {
        connection = xqConnection;
      }
      else {
        connection = openConnection(provider);
      }

      // resetPool passes through to createDataSource, where it zeroes the pool settings.
      createDataSource(provider, operation.getMvConnection(), connection, resetPool);

      // update the web service.
      createWebService(provider, webservice, connection);

      // update the operation
      dropWebServiceOperation(provider, webservice, operation, connection, false);

      //
      // create the new operation
      //

      // create the method with a new description
      String serviceName = webservice.getName();
      String operationName = operation.getName();
      String dataSourceName = operation.getMvConnection().getName();
      OperationType operationType = operation.getOperationType();

      // Only SUB and AQL are accepted; any other type throws before the operation is created.
      if (operationType == OperationType.SUB) {
        // Construct the subroutine mapping function and return the results of creating an operation.
        SubroutineDescriptor subroutine = operation.getSubroutine();

        // The subroutine descriptor takes the operation's account before mapping, because
        // mapSubroutine reads the account from the subroutine.
        subroutine.setAccountName(operation.getMvAccount());

        mapSubroutine(provider, operation, dynamicArrays, connection);
      }
      else if (operationType == OperationType.AQL) {
        mapQuery(provider, operation, connection);
      }
      else {
        throw(new Exception("Unknown operation/resource type " + operationType));
      }

      String createOperation = CREATE_WEBSERVICE_OPERATION;
      
      // Writes the data source name into the module URI, which becomes xdms:data-sources:<data
      // source>:mv:<service>.
      createOperation = createOperation.replace( MAP_DATA_SOURCE, dataSourceName );

      // Bind the service and operation.
      String defaultContentType = operation.getDefaultContentType();
      // An empty or missing default content type becomes JSON for REST services and XML otherwise,
      // and the choice is stored back on the operation.
      if ((defaultContentType == null) || (defaultContentType.length() == 0)) {
    	 defaultContentType = webservice.getIsRest() ? WebServiceOperationDescriptor.CONTENT_TYPE_JSON : WebServiceOperationDescriptor.CONTENT_TYPE_XML;	  
         operation.setDefaultContentType(defaultContentType);
      }
      
      // The third bound value is the content type resolved just above.
      results = execute(connection, createOperation, WEBSERVICE_CREATE_VARS, new String[] { serviceName, operationName, defaultContentType });
    }
    catch (XQException e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw (e);
    }
    finally {
      // connection is closed only when this method opened it.
      close(connection, xqConnection, null, null);
    }

    return results;
  }

  /**
   * The query emits a flat item sequence for each document: the URI, the four HTTP flags, any
   * group names, then the literal '<EOD>' marker that ends that entry's group list. An XQException
   * is logged and the entries read so far are returned.
   */
  public ArrayList<URIAccessControl> readURIAccessControl( WebServiceProviderDescriptor provider ) throws Exception {
    ArrayList<URIAccessControl> accessList = new ArrayList<URIAccessControl>();
    String expression = READ_URI_COLLECTION;
      
    XQConnection connection = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;
    
    try{
      // Execute query
      
      connection = openConnection( provider );
      preparedExpression = connection.prepareExpression(expression);
      resultSequence = preparedExpression.executeQuery();
      
      while (resultSequence.next()) {
        // One pass of the loop consumes one whole entry: five fixed items read with explicit
        // next() calls, then group names up to the marker.
        URIAccessControl entry = new URIAccessControl();
        entry.setURI(resultSequence.getItemAsString());
        resultSequence.next();
        // parseBoolean treats anything other than true, in any case, as false.
        entry.setHTTP_Get(Boolean.parseBoolean(resultSequence.getItemAsString()));
        resultSequence.next();
        entry.setHTTP_Put(Boolean.parseBoolean(resultSequence.getItemAsString()));
        resultSequence.next();
        entry.setHTTP_Post(Boolean.parseBoolean(resultSequence.getItemAsString()));
        resultSequence.next();
        entry.setHTTP_Delete(Boolean.parseBoolean(resultSequence.getItemAsString()));

        while (resultSequence.next()) {
          String group = resultSequence.getItemAsString();

          // The marker closes the current entry; the outer loop's next() then moves on to the
          // following URI.
          if (group.equals("<EOD>")) {
            break;
          }
          else {
            entry.addGroup(group);
          }
        }

        accessList.add(entry);
      }
      
    }
    catch (XQException e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
       
    }
    finally{
      close( connection, null, preparedExpression, resultSequence );
    }   

    return accessList;
  }

  /**
   * Replaces the whole URI collection: it clears it, then inserts one document per entry. For URI
   * /orders allowing GET only, with groups sales and ops, the inserted document has http-get true,
   * the other three flags false, and groups <group>sales</group><group>ops</group>.
   */
  public void updateURIAccessControl( WebServiceProviderDescriptor provider, ArrayList<URIAccessControl> pendingChanges) throws Exception {

    XQConnection connection           = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;
    
    try{
      connection = openConnection( provider );
      
      // Clear the existing URI entries.
      preparedExpression = connection.prepareExpression(CLEAR_URI_COLLECTION);
      resultSequence = preparedExpression.executeQuery();
      while (resultSequence.next());
      
      for (URIAccessControl pendingChange : pendingChanges) {
        String query = UPDATE_URI_COLLECTION;
        // Values are written into the XML text in token order: URI first, then the four flags,
        // then the groups.
        query = query.replace(URI, pendingChange.getURI());
        query = query.replace(HTTP_GET, Boolean.toString(pendingChange.isHTTP_Get()));
        query = query.replace(HTTP_PUT, Boolean.toString(pendingChange.isHTTP_Put()));
        query = query.replace(HTTP_POST, Boolean.toString(pendingChange.isHTTP_Post()));
        query = query.replace(HTTP_DELETE, Boolean.toString(pendingChange.isHTTP_Delete()));
        StringBuilder groups = new StringBuilder();
        
        for (String group : pendingChange.getGroups()) {
          groups.append(GROUP_TAG_BEGIN);
          groups.append(group);
          groups.append(GROUP_TAG_END);
        }

        query = query.replace(GROUPS, groups.toString());
     
        preparedExpression = connection.prepareExpression(query);
        resultSequence = preparedExpression.executeQuery();
        
        while (resultSequence.next());
      }
      
    }
    catch (XQException e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw(e);
    }
    
    finally{
      close( connection, null, preparedExpression, resultSequence );
    }
 
  }

  /**
   * Drops and re-creates only the web service operation entry, leaving the function mapping and
   * the data source in place. The operation's current default content type is bound as given.
   */
  public void refreshWebServiceOperation( WebServiceProviderDescriptor provider, WebServiceDescriptor service, WebServiceOperationDescriptor operation, XQConnection xqConnection ) throws Exception {

    XQConnection connection  = null;

    try {
      if ( xqConnection != null ) {
        connection = xqConnection;
      }
      else {
        connection = openConnection( provider );
      }

      // update the operation.
      String  serviceName = service.getName();
      String  operationName = operation.getName();
      String  dataSourceName = operation.getMvConnection().getName();
      
     
      // Clear the settings.
      String dropOperation = DROP_WEBSERVICE_OPERATION;
      dropOperation = dropOperation.replace( MAP_DATA_SOURCE, dataSourceName );
      // The drop and the create both use the caller's connection when one is given.
      execute(provider, connection, dropOperation, WEBSERVICE_VARS, new String[] { service.getName(), operation.getName() } );

      // Update settings.
      String createOperation = CREATE_WEBSERVICE_OPERATION;
      createOperation = createOperation.replace( MAP_DATA_SOURCE, dataSourceName );
      execute(connection, createOperation, WEBSERVICE_CREATE_VARS, new String[] { serviceName, operationName, operation.getDefaultContentType() } );
    }
    catch (XQException e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw (e);
    }
    finally {
      close(connection, xqConnection, null, null);
    }

  }

  public void dropWebServiceOperation( WebServiceProviderDescriptor provider, WebServiceDescriptor service, WebServiceOperationDescriptor operation, boolean dropDataSource ) throws Exception {

    dropWebServiceOperation( provider, service, operation, null, dropDataSource );

  }

  /**
   * Drops the operation entry, then unmaps its subroutine or query function, then optionally drops
   * the data source. An XQException at any step ends the method quietly and skips the remaining
   * steps; other exceptions propagate.
   */
  public void dropWebServiceOperation(WebServiceProviderDescriptor provider, WebServiceDescriptor service, WebServiceOperationDescriptor operation, XQConnection connection, Boolean dropDataSource ) throws Exception {

    try {
      // Drop the operation.
      String dropOperation = DROP_WEBSERVICE_OPERATION;
      dropOperation = dropOperation.replace(MAP_DATA_SOURCE, operation.getMvConnection().getName());
      execute(provider, connection, dropOperation, WEBSERVICE_VARS, new String[]{service.getName(), operation.getName()});

      OperationType operationType = operation.getOperationType();

      // Clear the mapping variables.
      if (operationType == OperationType.SUB) {

        unmapSubroutine(provider, operation, connection);
      }
      else {
        if (operationType == OperationType.AQL) {

          unmapQuery(provider, operation, connection);
        }
      }

      if (dropDataSource) {
        // dropEmpty true keeps the data source while other subroutine functions still use it.
        dropDataSource(provider, operation.getMvConnection(), connection, true);
      }
    }
    catch (XQException e) {
    }
  }

  // This class is singleton.
  private TLUtil() {
    
    // AQL sort keywords
    m_AQLSortKeyWords = new HashMap<String, String>();
    // Runs while INSTANCE is initialised during class loading. Static fields declared after
    // INSTANCE, such as PROVIDER_DEF_NOT_FOUND_RESPONSES and INIT_VARS, are still null at this
    // point, so the constructor touches only instance fields.
    m_AQLSortKeyWords.put("Ascending",  "BY");
    m_AQLSortKeyWords.put("Descending", "BY-DSND");
    m_AQLSortKeyWords.put("Exploding",  "BY-EXP");
    m_AQLSortKeyWords.put("Exploding Descending", "BY-EXP-DSND");

    // AQL relational operator keywords by operator
    m_AQLOperators = new HashMap<String, String>();
    // The two operator tables let convertAQLOperatorToAlt and convertAQLOperatorFromAlt translate
    // in both directions; '#' corresponds to NE.
    m_AQLOperators.put("<",  "LT");
    m_AQLOperators.put("<=", "LE");
    m_AQLOperators.put("=",  "EQ");
    m_AQLOperators.put(">=", "GE");
    m_AQLOperators.put(">",  "GT");
    m_AQLOperators.put("#",  "NE");
    
    // AQL relational operator keywords by keyword
    m_AQLOperatorsAlt = new HashMap<String, String>();
    m_AQLOperatorsAlt.put("LT", "<");
    m_AQLOperatorsAlt.put("LE", "<=");
    m_AQLOperatorsAlt.put("EQ", "=");
    m_AQLOperatorsAlt.put("GE", ">=");
    m_AQLOperatorsAlt.put("GT", ">");
    m_AQLOperatorsAlt.put("NE", "#");
    
    // Server version information
    m_serverVersion = new HashMap<String, String>();
    
    // Common operation results buffer
    m_resultsBuffer = new StringBuilder();        
  }
    
  /**
   * Builds one <argument> element per subroutine argument, collects the dynamic arrays the
   * arguments name, and runs MAP_FUNCTION. That query first unmaps and then maps the
   * service-operation function, with the subroutine, account, password and file bound as
   * variables.
   */
  public String mapSubroutine( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, Collection<MVDynamicArrayDescriptor> dynamicArrays, XQConnection connection ) throws Exception {

    String dataSourceName = operation.getMvConnection().getName();
    StringBuilder            argumentMapping = new StringBuilder();
    SubroutineDescriptor     subroutine      = operation.getSubroutine();

    // Create map objects for each argument
    Enumeration enumeration = subroutine.enumerateArgument();
    
    while ( enumeration.hasMoreElements() ) {
      
      ArgumentDescriptor argument         = ( ArgumentDescriptor ) enumeration.nextElement();        
      String             inputArgument    = "";
      String             outputArgument   = "";
      String             usage            = argument.getUsage().toString();
      String             mode             = argument.getBindingMode().toString();
      String             arrayName        = argument.getDynamicArrayName();
      String             type             = argument.getType().toString();

      // Types are written as xs: types, so string becomes xs:string; dynamic-array arguments
      // override this with element().
      type = "xs:" + type;

      if (arrayName == null) {
        arrayName = "";
      }
      // multivalue, in any case, is sent as multivalue-simple.
      if (mode.equalsIgnoreCase("multivalue")) {
        mode = "multivalue-simple";
      }

      if (mode.equals("dynamic-array")) {
        //
        // Create a dynamic array descriptor if necessary.
        //
        if ((arrayName.length() != 0) && !dynamicArrayExists(dynamicArrays, arrayName)) {
          // A named array missing from dynamicArrays is added as a descriptor holding only its
          // name. The caller's collection is therefore modified, and it must be non-null in that
          // case.
          MVDynamicArrayDescriptor dynamicArray = new MVDynamicArrayDescriptor();

          dynamicArray.setName(arrayName);
          dynamicArrays.add(dynamicArray);
        }
        type = "element()";
      }

      // Process input arguments.
      if ( usage.equals( "input" ) || usage.equals( "input/output" )) {
        // input/output arguments get both bindings. For an input/output simple string argument ID,
        // the element holds an <input> and an <output>, each with type xs:string, mode simple and
        // an empty dynamic-array-name.
        inputArgument = ARGUMENT_BIND_INPUT.replace( ARGUMENT_MODE, mode )
                                           .replace( ARGUMENT_TYPE, type )
                                           .replace( ARGUMENT_DYNAMIC_ARRAY_NAME, arrayName);
      }
      if ( usage.equals( "output" ) || usage.equals( "input/output" )) {
        outputArgument = ARGUMENT_BIND_OUTPUT.replace( ARGUMENT_MODE, mode )
                                             .replace( ARGUMENT_TYPE, type )
                                             .replace( ARGUMENT_DYNAMIC_ARRAY_NAME, arrayName);
      }
      
      // Build input/output mapping to the argument.
      argumentMapping.append( ARGUMENT.replace( ARGUMENT_NAME, argument.getName() ).replace( ARGUMENT_MAP, inputArgument+outputArgument ) );
    }
    
    // Map the subroutine to a function.
    String function = MAP_FUNCTION.replace( ARGUMENT_MAPPING, argumentMapping.toString() )
                                  .replace( MAP_DATA_SOURCE, dataSourceName )
                                  .replace( UNMAP_COMMAND, UNMAP_SUBROUTINE )
                                  .replace( MAP_COMMAND, MAP_SUBROUTINE )
                                  .replace( DYNAMIC_ARRAY_DEF, marshallDynamicArrays(dynamicArrays))
                                  .replace( IS_AQL, "false" )
                                  .replace( AQL_DESCRIPTOR, "" );

    // The function name joins the service and operation names with a hyphen, as in
    // orders-getOrder; unmapSubroutine, listDynamicArrays and the dynamic array methods build the
    // same name.
    String  name    = operation.getServiceName() + "-" + operation.getName();
    String  sub     = subroutine.getName();
    String  account = subroutine.getAccountName();
    // The operation's account password is decrypted before binding; decrypt returns its input
    // unchanged if decryption fails.
    String  pwd     = decrypt( operation.getMvAccountPassword());
    String  file    = subroutine.getFileName();
    String  desc    = "MV Web service subroutine";

    return execute( provider, connection, function, MAP_VARS, new String[] { name, sub, account, pwd, file, desc} );
  }
  
  /**
   * Removes the mapped subroutine function named service-operation from the operation's data
   * source and returns the concatenated query output.
   */
  public String unmapSubroutine( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, XQConnection connection ) throws Exception {
    
    // unmap the subroutine.
    String function = UNMAP_FUNCTION.replace( MAP_DATA_SOURCE, operation.getMvConnection().getName() )
                                    .replace( UNMAP_COMMAND, UNMAP_SUBROUTINE ) ;
    
    String name = operation.getServiceName() + "-" + operation.getName();
    
    return execute( provider, connection, function, new QName[]{MAP_FUNCTION_NAME}, new String[] { name } );
  }

  /**
   * Turns the operation's AQL descriptor into the query text stored in the function mapping. Every
   * selection value starting with @ becomes a bound string argument. MAP_FUNCTION then runs with
   * the query variants and an empty subroutine name.
   */
  public String mapQuery(WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, XQConnection connection) throws Exception {

    String dataSourceName = operation.getMvConnection().getName();
    StringBuilder selections = new StringBuilder();
    StringBuilder arguments = new StringBuilder();
    StringBuilder adiMappings = new StringBuilder();

    AqlDescriptor aql = operation.getAql();
    
    // Build the AqlDescriptor section of the function.
    String aqlDescriptor = AQL_DESCRIPTOR_DEF.replace(AQL_FILE_NAME, aql.getFileName());

    // Build the selection criteria.
    int count = aql.getSelectionCount();

    for (int i = 0; i < count; i++) {
      SelectionDescriptor selection = aql.getSelection(i);

      // The first selection's logical operator is never written; later ones go between the WITH
      // clauses.
      if (i > 0) {
        selections.append(" ").append(selection.getLogicalOperator()).append(" ");
      }

      String relOp = selection.getRelationalOperator();
      relOp.equals( "<" );
      selections.append("WITH ").append(selection.getAttributeName()).append(" ").append(selection.getRelationalOperator()).append(" ");

      // The value may be bound to an argument.
      String value = selection.getValue().trim();

      // For the selections STATE = California and AND CITY = @city, the criteria read WITH STATE =
      // "California" AND WITH CITY = "<SVM>$city<SVM>", where MVConstants.SVM surrounds $city. An
      // input argument named city of type xs:string is also added.
      if (value.startsWith("@")) {
        String argumentName = value.substring(1);

        selections.append("\"").append(MVConstants.SVM).append("$").append(argumentName).append(MVConstants.SVM).append("\"");

        // Create an argument.
        String inputArgument = ARGUMENT_BIND_INPUT.replace(ARGUMENT_MODE, "simple").replace(ARGUMENT_TYPE, "xs:string");
        inputArgument = inputArgument.replace(ARGUMENT_DYNAMIC_ARRAY_NAME, "");
        arguments.append(ARGUMENT.replace( ARGUMENT_NAME, argumentName ).replace( ARGUMENT_MAP, inputArgument ));
      }
      else {
        // The value is a literal.
        selections.append("\"").append(value).append("\"");
      }
    }

    // Replace the selection criteria.
    aqlDescriptor = aqlDescriptor.replace(SELECTION_CRITERIA, selections.toString());

    // Clear the buffer and Write the sort criteria.
    selections.setLength(0);

    // Each sort entry is written as the stored sort order followed by the attribute, separated by
    // spaces; the order is not passed through getSortKeyWord here.
    count = aql.getSortCount();

    for (int i = 0; i < count; i++) {
      SortDescriptor sort = aql.getSort(i);

      selections.append(i > 0 ? " " : "").append(sort.getSortOrder()).append(" ").append(sort.getAttributeName());
    }

    aqlDescriptor = aqlDescriptor.replace( SORT_CRITERIA, selections.toString() );

    // Write the output criteria.
    selections.setLength(0);
    adiMappings.setLength(0);

    // Output attributes become a space-separated list. An ADI mapping is added only when a display
    // name exists and differs from the attribute name.
    count = aql.getOutputCount();
    
    for ( int i = 0; i < count; i++ ) {
      OutputDescriptor output = aql.getOutput( i );

      String attributeName = output.getAttributeName();
      selections.append( i > 0 ? " " : "" ).append( attributeName );
      
      // If an alias exists, write an ADI Mapping
      if ((output.getDisplayName() != null) && (!output.getDisplayName().equals( output.getAttributeName()))) {
        adiMappings.append(ADI_MAPPING.replace("$adi-name", output.getAttributeName()).replace("$adi-alias", output.getDisplayName()));
      }
    }

    aqlDescriptor = aqlDescriptor.replace(OUTPUT_CRITERIA, selections.toString()).replace( ADI_MAPPINGS, adiMappings.toString());

    // Insert the AqlDescriptor into the function definition
    String function = MAP_FUNCTION.replace(ARGUMENT_MAPPING, arguments.toString()).replace(MAP_DATA_SOURCE, dataSourceName).replace(UNMAP_COMMAND, UNMAP_QUERY)
        .replace(MAP_COMMAND, MAP_QUERY).replace(AQL_DESCRIPTOR, aqlDescriptor).replace(IS_AQL, "true").replace(DYNAMIC_ARRAY_DEF, "");

    String name    = operation.getServiceName() + "-" + operation.getName();
    // The subroutine variable is bound to an empty string for queries, which is why
    // COUNT_DATASOURCE_FUNCTIONS leaves query functions out.
    String sub     = "";
    String account = operation.getMvAccount();
    String pwd     = decrypt(operation.getMvAccountPassword());
    String file    = aql.getFileName();
    String desc    = "MV Web service query";

    return execute(provider, connection, function, MAP_VARS, new String[] { name, sub, account, pwd, file, desc });
  }

  /**
   * Removes the mapped query function named service-operation from the operation's data source.
   */
  public String unmapQuery( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, XQConnection connection ) throws Exception {

    // unmap the query.
    String function = UNMAP_FUNCTION.replace(MAP_DATA_SOURCE, operation.getMvConnection().getName()).replace(UNMAP_COMMAND, UNMAP_QUERY);

    String name = operation.getServiceName() + "-" + operation.getName();

    return execute(provider, connection, function, new QName[] { MAP_FUNCTION_NAME }, new String[] { name });
  }

  /**
   * Matches names exactly; a null collection is treated as empty.
   */
  private boolean dynamicArrayExists(Collection<MVDynamicArrayDescriptor> dynamicArrays, String arrayName) {
    boolean exists = false;
    
    if (dynamicArrays != null) 
    {
         Iterator<MVDynamicArrayDescriptor> iter = dynamicArrays.iterator();
         while (iter.hasNext()) 
         {
           MVDynamicArrayDescriptor dynamicArray = iter.next();

           if (dynamicArray.getName().equals(arrayName)) 
           {
             exists = true;
             break;
           }
         }
    }
    
    return exists;
  }

  /**
   * Marshals each descriptor as an XML fragment, one after another, into a single string. A null
   * collection gives an empty string, which leaves the $dynamic-array token empty in MAP_FUNCTION.
   */
  private String marshallDynamicArrays(Collection<MVDynamicArrayDescriptor> dynamicArrays) throws IOException, MarshalException, ValidationException {
    StringWriter writer = new StringWriter();

    if (dynamicArrays != null) {
      Iterator<MVDynamicArrayDescriptor> iter = dynamicArrays.iterator();
      Marshaller marshaller = new Marshaller(writer);

      marshaller.setMarshalAsDocument(false);

      while (iter.hasNext()) {
        MVDynamicArrayDescriptor dynamicArray = iter.next();
        marshaller.marshal(dynamicArray);
      }
    }

    return writer.toString();
  }

  /**
   * Opens a direct MV connection from the descriptor, parsing the port as an int and decrypting
   * the password, then rejects servers below the minimum version.
   */
  private MVConnection getConnection( MvConnectionDescriptor connection ) throws MVException {
    MVConnection mvConnection = null;

    mvConnection = new MVConnection(connection.getHost(), Integer.parseInt(connection.getPort()), connection.getUser(), decrypt(connection.getPassword()),
        connection.getUseSSL(), false);
    // Ensure that the MVSP version is valid.
    checkMVSPVersion(mvConnection);
    return mvConnection;
  }

  public void checkMVSPVersion(MVConnection connection) throws MVException {
    checkMVSPVersion(connection.getServerVersion());
  }

  /**
   * Splits the version on dots into at most three parts, and missing parts stay "0". 1.5.1 gives
   * parts 1, 5 and 1, so version 1.5 with build 1, which passes. 1.5 alone leaves build 0 and
   * throws. 1.4.9 throws on the major.minor value. 2.0 passes without the build being read.
   */
  public void checkMVSPVersion(String serverVersion) throws MVException {
    String[] versionStrings = new String[] { "0", "0", "0" };

    int startIndex = 0;
    int endIndex = 0;

    for ( int i = 0; i < 3; ++i ) {
      String value = "0";
            
      versionStrings[ i ] = "0";

      // Searches from just past the previous dot; when no further dot exists, the rest of the
      // string is the last part and the loop stops.
      endIndex = serverVersion.indexOf( ".", endIndex );
                        
      if ( endIndex < 0 ) {

        value = serverVersion.substring( startIndex, serverVersion.length() );

        versionStrings[i] = value;

        break;
      }
      else {
        value = serverVersion.substring( startIndex, endIndex );

        versionStrings[i] = value;

        endIndex++;
        startIndex = endIndex;
      }
    }

    String majorVersion = versionStrings[0];
    String minorVerion = versionStrings[1];
    String buildVersion = versionStrings[2];

    // Major and minor are compared together as a single float.
    float version = Float.parseFloat( majorVersion + "." + minorVerion );
    
    // The build number is only parsed when the version equals the minimum version.
    if ((version < MIN_MVSP_VERSION) || ((version == MIN_MVSP_VERSION) && (Integer.parseInt( buildVersion ) < MIN_MVSP_BUILD))) {
      throw (new MVException("MVSP Version " + serverVersion + " is not compatible with MVS Toolkit.\n\n" + "Please upgrade to MVSP version " + MIN_MVSP_VERSION + "."
          + MIN_MVSP_BUILD + " or higher."));
    }
  }

  /**
   * Lists account names from column 1 of each row returned by MVI_LIST_ACCOUNTS. The MV connection
   * is closed in every case, and close errors are ignored.
   */
  public String[] listAccounts( MvConnectionDescriptor connection ) throws Exception {
    ArrayList<String> accounts = new ArrayList<String>();
    MVConnection mvConnection      = null;
    
    try {
      mvConnection               = getConnection( connection );
      MVResultSet mvResultSet    = null;

      mvResultSet = mvConnection.createStatement().executeQuery( MVI_LIST_ACCOUNTS + "\u00fe");

      // A null result set leaves the list empty.
      if (mvResultSet != null) {
        while (mvResultSet.next()) {
          accounts.add(mvResultSet.getString(1));
        }

        mvResultSet.close();
      }
    }
    catch ( MVException e ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally{
      
      try {
        if ( mvConnection != null ) {
          mvConnection.close();
        }
      }
      catch ( MVException e )  {
        // Ignore
      }
    }
    
    String[] results = new String[accounts.size()];
        
    accounts.toArray( results );
        
    return results;
  }

  /**
   * Logs the connection into the account before listing, so the files are that account's; returns
   * column 1 of each row.
   */
  public String[] listFiles( MvConnectionDescriptor connection, String account, String accountPassword ) throws Exception {
    
    ArrayList<String> files = new ArrayList<String>();
    MVConnection mvConnection      = null;
    
    try {
      mvConnection               = getConnection( connection );
            
      mvConnection.logTo(account, accountPassword);

      MVResultSet mvResultSet    = null;

      mvResultSet = mvConnection.createStatement().executeQuery(LIST_FILES_QUERY.replace( ACCOUNT_NAME, account ));

      if (mvResultSet != null) {
        while (mvResultSet.next()) {
          files.add(mvResultSet.getString(1));
        }

        mvResultSet.close();
      }
    }
    catch ( MVException e ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally{
      
      try {
        if ( mvConnection != null ) {
          mvConnection.close();
        }
      }
      catch ( MVException e ) { 
        // Ignore.
      }
    }
    
    String[] results = new String[files.size()];
    
    files.toArray( results );
        
    return results;
  }
  
  /**
   * Runs the dynamic array round trip against a local server and prints any exception.
   */
  public static void main( String[] arguments ) {
      
    TLUtil test = TLUtil.getInstance();
    
    try{
        
      test.test_dynamic_array();
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
  }
  
  /**
   * Creates the sample dynamic array for a sample operation, lists the operation's arrays, and
   * prints each array's attributes, multivalues and subvalues with their attribute numbers. It
   * then drops the last array listed.
   */
  private void test_dynamic_array() throws Exception {
    
    WebServiceProviderDescriptor provider =  new WebServiceProviderDescriptor();

    String user        = "admin";
    String password    = "mvadmin";
    String host        = "localhost";
    String port        = "3410";
    
    provider.setName( "localhost-provider" );
    provider.setHost( host );
    provider.setPort( port );
    provider.setUser( user );
    provider.setPassword( password );
    provider.setWshost( "" );
    provider.setWsport("8888");
    provider.setCacheSize(1000);
    provider.setMaxConnections(50);

    MvConnectionDescriptor connection = new MvConnectionDescriptor();
    
    connection.setName( "localserver" );
    connection.setHost( "localhost" );
    connection.setPort( "9000" );
    connection.setUser( "dm" );
    connection.setPassword("");
    connection.setType(MvDatabase.D3);
    connection.setMinConnections(0);
    connection.setMaxConnections(1);
    connection.setIdleTimeOut(300);
    connection.setUseSSL(false);

    WebServiceOperationDescriptor operation = new WebServiceOperationDescriptor();
    
    operation.setProviderName(provider.getName());
    operation.setServiceName("mvs");
    operation.setName("testdynamic");
    operation.setOperationType(OperationType.SUB);
    operation.setMvConnection(connection);

    MVDynamicArrayDescriptor dynamicArray = createTestDynamicArray();

    createDynamicArray(provider, operation, dynamicArray, null);

    Iterator<?extends MVDynamicArrayDescriptor> iter = listDynamicArrays(provider, operation, null).iterator();

    StringWriter writer = new StringWriter();
    
    while ( iter.hasNext() ) {
      dynamicArray = (MVDynamicArrayDescriptor) iter.next();
      
      System.out.printf( "Dynamic Array: %s\n", dynamicArray.getName());
      
      for ( int index = 0; index < dynamicArray.getAttributeCount(); ++index ) {
        MVAttribute attribute = dynamicArray.getAttribute( index );
        
        System.out.printf( "Attribute: %s %s %d\n", attribute.getName(), attribute.getType(), attribute.getAttributeNumber() );
      }
      
      for ( int mvindex = 0; mvindex < dynamicArray.getMultiValueCount(); ++mvindex ) {
        MVMultiValues multiValue = dynamicArray.getMultiValue( mvindex );
        
        System.out.printf( "MultiValue: %s\n", multiValue.getName() );
        
        for ( int vindex = 0; vindex < multiValue.getValueCount(); ++vindex ) {
            MVValue value = multiValue.getValue( vindex );
            
            System.out.printf( "Value: %s %s %d\n", value.getName(), value.getType(), value.getAttributeNumber() );
        }
        
        for ( int svindex = 0; svindex < multiValue.getMultiSubValueCount(); ++svindex ) {
            MVSubValues subValues = multiValue.getMultiSubValue( svindex );
            
            System.out.printf( "Multi-Sub-Values: %s\n", subValues.getName() );

            for ( int vvindex = 0; vvindex < subValues.getSubValueCount(); ++vvindex ) {
                MVSubValue subValue = subValues.getSubValue( vvindex );
                
                System.out.printf( "SubValue: %s %s %d\n", subValue.getName(), subValue.getType(), subValue.getAttributeNumber() );
            }
        }
      }
      
      try {
        dynamicArray.marshal( writer );
      }
      catch ( MarshalException e ) {
          
        e.printStackTrace();
      }
      catch ( ValidationException e ){
          
        e.printStackTrace();
      }
      
      System.out.println( writer.toString() );
    }
    
    dropDynamicArray(provider, operation, dynamicArray.getName());
  }

  /**
   * Builds a sample layout: attribute 1 holds a single value, a multivalue group holds values at
   * attributes 2 to 4, and a subvalue group nested in it holds attributes 5 and 6.
   */
  public MVDynamicArrayDescriptor createTestDynamicArray() {
    MVDynamicArrayDescriptor dynamicArray = new MVDynamicArrayDescriptor();

    dynamicArray.setName("SALES.HISTORY");

    // Add attributes
    MVAttribute attribute = new MVAttribute();
    attribute.setName("CUSTOMERID");
    attribute.setType("xs:string");
    attribute.setAttributeNumber(1);
    dynamicArray.addAttribute(attribute);


    MVMultiValues multiValues = new MVMultiValues();

    multiValues.setName("ORDERS");
    dynamicArray.addMultiValue(multiValues);

    MVValue value = null;

    value = new MVValue();
    value.setName("ORDER.NUM");
    value.setType("xs:string");
    value.setAttributeNumber(2);
    multiValues.addValue(value);

    value = new MVValue();
    value.setName("ORDER.DATE");
    value.setType("xs:date");
    value.setAttributeNumber(3);
    multiValues.addValue(value);

    value = new MVValue();
    value.setName("ORDER.TOT");
    value.setType("xs:decimal");
    value.setAttributeNumber(4);
    multiValues.addValue(value);

    // Create a sub values descriptor
    MVSubValues subValues = new MVSubValues();
    subValues.setName("ORDER-DETAIL");
    multiValues.addMultiSubValue(subValues);

    MVSubValue subValue = null;

    subValue = new MVSubValue();
    subValue.setName("PART.NUM");
    subValue.setType("xs:string");
    subValue.setAttributeNumber(5);
    subValues.addSubValue(subValue);

    subValue = new MVSubValue();
    subValue.setName("PART.QTY");
    subValue.setType("xs:integer");
    subValue.setAttributeNumber(6);
    subValues.addSubValue(subValue);

    return ( dynamicArray );
  }
  /**
   * Stores a provider holding one service with one AQL operation, then reads it back through
   * readProvider; exceptions are logged and printed.
   */
  public void test_provider() {
    
    try{
      
      WebServiceProviderDescriptor provider =  new WebServiceProviderDescriptor();

      String user        = "admin";
      String password    = "admin";
      String host        = "localhost";
      String port        = "3408";
      
      provider.setName( "localhost-provider" );
      provider.setHost( host );
      provider.setPort( port );
      provider.setUser( user );
      provider.setPassword( encrypt(password) );
      provider.setWshost( "" );
      provider.setWsport("8181");
      provider.setCacheSize(50);
      provider.setMaxConnections(50);
      
      WebServiceDescriptor service  = new WebServiceDescriptor();
  
      service.setName("MVService");
      service.setEndPoint("mvservice");
      service.setIsHttpGet(true);
      service.setIsHttpPost(false);
      service.setIsSoap(true);
      service.setProviderName("localhost-provider");

      
// AQL Operation
      WebServiceOperationDescriptor operation1 = new WebServiceOperationDescriptor();
      
      operation1.setProviderName(provider.getName());
      operation1.setServiceName( service.getName() );
      operation1.setName("CUSTOMERS_QUERY1");
      operation1.setOperationType( OperationType.AQL );
      operation1.setMvAccount("MVDEMO");
      operation1.setMvAccountPassword(encrypt(""));
      
      MvConnectionDescriptor connection = new MvConnectionDescriptor();
      
      connection.setName( "localhost-server" );
      connection.setHost( "localhost" );
      connection.setPort( "9000" );
      connection.setUser( "dm" );
      connection.setPassword(encrypt(""));
      connection.setType(MvDatabase.D3);
      connection.setMinConnections(0);
      connection.setMaxConnections(1);
      connection.setIdleTimeOut(300);
      connection.setUseSSL(false);

      operation1.setMvConnection(connection);
      
      AqlDescriptor  aql  = new AqlDescriptor();
      
      aql.setFileName("CUSTOMERS");

      String []outputNames = new String[] {"CUSTOMERID", "ORGANIZATIONNAME", "PHONENUMBER"};
      
      for(int i = 0; i < outputNames.length; ++i ) {

        OutputDescriptor output = new OutputDescriptor();
        output.setAttributeName(outputNames[i]);
        aql.addOutput(output);
      }

      SelectionDescriptor selection = new SelectionDescriptor();

      selection.setLogicalOperator("");
      selection.setAttributeName("STATE");
      selection.setRelationalOperator("=");
      selection.setValue("California");
      
      aql.addSelection(selection);
      
      SortDescriptor sort = new SortDescriptor();
      
      sort.setAttributeName("STATE");
      sort.setSortOrder("Ascending");

      aql.addSort( sort );
      
      operation1.setAql( aql );
      operation1.setStatement( "" );

      service.addWebServiceOperation( operation1  );

      provider.addWebService( service );
      
      updateProvider( provider );
      
      WebServiceProviderConnectionDescriptor pconnection = new WebServiceProviderConnectionDescriptor();
     
      pconnection.setName( provider.getName() );
      pconnection.setHost( provider.getHost() );
      pconnection.setPort( provider.getPort() );
      pconnection.setUser( provider.getUser() );
      pconnection.setPassword( provider.getPassword() );

      provider = readProvider(pconnection );
      
    }
    catch ( Exception e ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      System.out.println("Exception "+e);
    }        
  }
  
  public void test_listADI() throws Exception {    
    MvConnectionDescriptor connection = new MvConnectionDescriptor();
    
    connection.setHost( "localhost" );
    connection.setPort( "9000" );
    connection.setUser( "dm" );
    connection.setPassword(encrypt(""));
  }

  /**
   * Prints the ADI definitions read from a sample file through listMVADI.
   */
  public void test_listMVADI() throws Exception {

    MvConnectionDescriptor connection = new MvConnectionDescriptor();

    connection.setHost( "localhost" );
    connection.setPort( "9000" );
    connection.setUser( "dm" );
    connection.setPassword(encrypt(""));
    connection.setUseSSL(false);

    String account             = "MVDEMO";
    String accountPassword           = "";
    String fileName            = "ORDERS";

    try {
      List<MVADIDefinition> adis = listMVADI(connection, account, accountPassword, fileName);

      for (MVADIDefinition adi : adis)
        System.out.println(adi);
    }
    catch (MVException e) {

      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
    }
  }

  /**
   * Reads a file's dictionary definitions. The ADI list command returns one row per item, with its
   * id in attribute 1 and its value type in attribute 3, and each valid id's record is then read
   * from the dictionary. Ids that fail NCName validation are reported in an error dialog, which
   * needs a running workbench, and are left out.
   */
  public List<MVADIDefinition> listMVADI( MvConnectionDescriptor connection, String account, String accountPassword, String fileName ) throws MVException {
    
    List<MVADIDefinition>  list      = new ArrayList<MVADIDefinition>();
    List<String>      results   = new ArrayList<String>();
    MVConnection mvConnection      = null;
  
    try {
      mvConnection   = getConnection( connection );

      // A null or empty account password is sent as an empty string.
      mvConnection.logTo(account, accountPassword != null && accountPassword.length() != 0 ? accountPassword : "");

      MVResultSet mvResultSet    = mvConnection.createStatement().executeQuery(LIST_ADI_QUERY.replace( FILE_NAME, fileName ));

      while (mvResultSet.next()) {
       
        results.add(mvResultSet.getCurrentRow());
      }

      Iterator<String>       iter   = results.iterator();
      String            result = null;
      // Item records are read from the dictionary file, whose name is DICT, a space, then the file
      // name.
      String            dictName           = "DICT " + fileName;
      
      while ( iter.hasNext() ) {
        result =  ( String ) iter.next();

        String id = MVString.extract(result, 1);
        String errorMessage = "";
        boolean idIsValid;

        idIsValid = true;

        try {

          idIsValid = XSNCName.validate(id);

          if (idIsValid == false) {
            errorMessage = Messages.Invalid_ADI_ID;
          }
        }
        catch (Exception e) {
          // invalid ID
          idIsValid = false;
          errorMessage = e.getMessage();
        }

        String detail = "";

        if (idIsValid) {
          
          detail = mvConnection.fileRead(dictName, id);

          MVADIDefinition adi = new MVADIDefinition();

          adi.setID(id);
          // Dictionary attributes used: 1 type, 2 attribute number, 3 name, 7 conv, 8 corr, 9
          // just, 10 length. A non-numeric attribute number or length becomes 0.
          adi.setType(MVString.extract(detail, 1));

          try {
            adi.setAttribute(Integer.valueOf(MVString.extract(detail, 2)));
          }
          catch (NumberFormatException e) {
            adi.setAttribute(0);
          }

          adi.setName(MVString.extract(detail, 3));
          adi.setConv(MVString.extract(detail, 7));
          adi.setCorr(MVString.extract(detail, 8));
          adi.setJust(MVString.extract(detail, 9));

          try {
            adi.setLen(Integer.valueOf(MVString.extract(detail, 10)));
          }
          catch (NumberFormatException e) {
            adi.setLen(0);
          }

          String valueType = MVString.extract(result, 3);
          
          // anySimpleType is reported as string.
          if ( valueType.equalsIgnoreCase( "anySimpleType" ) ) {
            valueType = "string";
          }

          adi.setDataType(valueType);
          
          list.add(adi);
        }
        else {
          MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.Error, errorMessage + " ID = " + id);
        }
      }
    }
    finally{ 
      if ( mvConnection != null ) { 
   
        mvConnection.close();
      }
    }
      
    return list;
  } 
    
  /**
   * Returns false when connecting, the version check or the logto fails with an MVException. The
   * connection is closed either way, and close errors are ignored.
   */
  public boolean logTo( MvConnectionDescriptor connection, String account, String accountPassword ) {
    
    MVConnection mvConnection  = null;
    boolean result               = true;
  
    try {
      mvConnection   = getConnection( connection );
      mvConnection.logTo(account, accountPassword != null && accountPassword.length() != 0 ? accountPassword : "");
    }
    catch (MVException e) {
      result = false;  // Unable to logto or invalid connection
    }
    finally { 
      try {
        if ( mvConnection != null ) { 

          mvConnection.close();
        }
      }
      catch (Exception e) {
        // intentionally ignored. 
      }
    }
      
    return result;
  }
 
  /**
   * Writes sample server settings and restarts the web server through setServerConfiguration.
   */
  public void test_setServerConfiguration() throws Exception {
      
    WebServiceProviderDescriptor provider = new WebServiceProviderDescriptor();
    
    provider.setHost("localhost");
    provider.setPort("3408");
    provider.setSSL(false);
    provider.setUser("admin");
    provider.setPassword(encrypt("admin"));
    
    Map<String,String> updates = new HashMap<String,String>();
    
    updates.put(SERVER_TRACE, "false");
    updates.put(SERVER_ENABLED, "true");
    updates.put(SERVER_PORT, "8888");
    updates.put(SERVER_MAX_CACHE_SIZE, "1000");
    updates.put(SERVER_SERVER_NAME, "localhost");
    updates.put(SERVER_MAX_CONCURRENT_REQUESTS, "50");
    
    setServerConfiguration(provider, updates);
    
  }

  /**
   * Prepares UPDATE_SERVER_CONFIG once and runs it for each entry with the key and value bound,
   * then restarts the web server. The restart is skipped when any update throws, because the
   * exception is rethrown first.
   */
  public void setServerConfiguration( WebServiceProviderDescriptor provider, Map<String,String>configurations ) throws Exception {

    XQConnection connection                  = null;
    XQPreparedExpression expression          = null;
    
    try {
        
      connection   = openConnection( provider );    
      expression   = connection.prepareExpression(UPDATE_SERVER_CONFIG);

      // Update the properties.
      Iterator<Map.Entry<String,String>>iter = configurations.entrySet().iterator();
      
      while ( iter.hasNext() ) {
       
        Map.Entry<String,String> entry = ( Map.Entry<String, String>) iter.next();
        
        expression.bindString(UPDATE_KEY, entry.getKey());
        expression.bindString(UPDATE_VALUE, entry.getValue());
        
        expression.executeUpdate();
      }
    }
    catch ( Exception e ) {
          
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
        
      throw e;
    }
    finally {
   
      close( connection, expression, null );
    }
    
    //
    // Restart the webserver.
    //
    restartWebServer( provider );
  }

  /**
   * If stopping throws, the start step is never attempted.
   */
  public void restartWebServer( WebServiceProviderDescriptor provider ) throws Exception {
    
    execute( provider, STOP_WEBSERVER );

    execute( provider, START_WEBSERVER );
  }
  
  /**
   * Reads a fixed set of keys and prints each key with its value.
   */
  public void test_getServerConfiguration() {
      
    WebServiceProviderDescriptor provider = new WebServiceProviderDescriptor();
    
    provider.setHost("localhost");
    provider.setPort("3410");
    provider.setUser("admin");
    provider.setPassword("mvadmin");
    
    Map<String, String> settings = new HashMap<String, String>();
    
    settings.put(SERVER_TRACE,"");
    settings.put(SERVER_ENABLED,"");
    settings.put(SERVER_PORT,"");
    settings.put(SERVER_MAX_CACHE_SIZE,"");
    settings.put(SERVER_SERVER_NAME,"");
    settings.put(SERVER_MAX_CONCURRENT_REQUESTS,"");
    settings.put(SECURE_ENABLED,"");
    settings.put(SECURE_PORT,"");
    settings.put(SECURE_KEY_STORE,"");
    settings.put(SECURE_KEY_STORE_PASSWORD,"");
    settings.put(SECURE_KEY_PASSWORD,"");
    settings.put(SECURE_DEFAULT_KEY_STORE,"");
    settings.put(SECURE_DEFAULT_KEY_STORE_PASSWORD,"");
    settings.put(SECURE_DEFAULT_KEY_PASSWORD,"");
      
    try{
      
      getServerConfiguration(provider, settings);
    }
    catch(XQException e){
      e.printStackTrace();
    }
    
    Iterator<Map.Entry<String,String>>iter = settings.entrySet().iterator();
    
    while ( iter.hasNext() ) {
       
      Map.Entry<String,String> entry = ( Map.Entry<String, String>) iter.next();
      
      System.out.println(entry.getKey()+" = "+entry.getValue());
    }
  }

  /**
   * Returns a one-entry map for the key; the value stays empty when the server returns nothing for
   * it.
   */
  public Map<String, String> getServerConfiguration( WebServiceProviderDescriptor provider, String property) throws XQException {
    Map<String, String> configurations = new HashMap<String, String>();
    
    configurations.put(property, "");

    getServerConfiguration(provider, configurations);

    return configurations;
  }

  /**
   * Reads every server, secure socket, HTTP security, log and sub-call key in one pass.
   */
  public Map<String, String> getServerConfiguration( WebServiceProviderDescriptor provider ) throws XQException {
    
    Map<String, String> configurations = new HashMap<String, String>();
    
    configurations.put(SERVER_TRACE,"");
    configurations.put(SERVER_ENABLED,"");
    configurations.put(SERVER_PORT,"");
    configurations.put(SERVER_MAX_CACHE_SIZE,"");
    configurations.put(SERVER_SERVER_NAME,"");
    configurations.put(SERVER_MAX_CONCURRENT_REQUESTS,"");
    configurations.put(SECURE_ENABLED,"");
    configurations.put(SECURE_PORT,"");
    configurations.put(SECURE_KEY_STORE,"");
    configurations.put(SECURE_KEY_STORE_PASSWORD,"");
    configurations.put(SECURE_KEY_PASSWORD,"");
    configurations.put(SECURE_DEFAULT_KEY_STORE,"");
    configurations.put(SECURE_DEFAULT_KEY_STORE_PASSWORD,"");
    configurations.put(SECURE_DEFAULT_KEY_PASSWORD,"");
    configurations.put(SECURE_HTTP_ENABLED,"");
    configurations.put(SECURE_HTTP_REALM,"");
    configurations.put(SECURE_HTTP_TYPE,"");
    
    configurations.put(LOG_FILE,"");
    configurations.put(LOG_MAX_FILE_SIZE,"");
    configurations.put(LOG_MAX_BACKUP_INDEX,"");
    configurations.put(LOG_ENABLED,"");
    configurations.put(LOG_PRIORITY,"");
    configurations.put(SERVER_ENABLE_FULL_PATH_SUB_CALLS,"");
    configurations.put(SERVER_ENABLE_STREAMING_SUB_CALLS,"");
    configurations.put(SERVER_ENABLE_JSON_ERROR_REPORTING,"");
    
    getServerConfiguration(provider, configurations);
    
    return configurations;
  }

  /**
   * Reads only the cache size, server name, port, concurrency, SSL enabled and SSL port keys.
   */
  public Map<String, String> getWSServerConfiguration( WebServiceProviderDescriptor provider ) throws XQException {
    
    Map<String, String> configurations = new HashMap<String, String>();
    
    configurations.put(SERVER_MAX_CACHE_SIZE,"");
    configurations.put(SERVER_SERVER_NAME,"");
    configurations.put(SERVER_PORT,"");
    configurations.put(SERVER_MAX_CONCURRENT_REQUESTS,"");
    configurations.put(SECURE_ENABLED,"");
    configurations.put(SECURE_PORT,"");
    
    getServerConfiguration(provider, configurations);
    
    return configurations;
  }

  /**
   * Fills each map entry's value in place. Each key is split into root, configurable, instance and
   * property ids, which are bound to READ_SERVER_CONFIG, and the first result replaces the value,
   * so keys with no result keep what the caller stored. Every key needs at least four
   * slash-separated parts.
   */
  public void getServerConfiguration( WebServiceProviderDescriptor provider, Map<String,String>configurations) throws XQException {
      
    XQConnection connection                  = null;
    XQPreparedExpression expression          = null;
    XQResultSequence result                  = null;
    QName rootId                             = new QName("root-id");
    QName configId                           = new QName("config-id");
    QName instanceId                         = new QName("instance-id");
    QName propertyId                          = new QName("property-id");
    
    try {
        
      connection   = openConnection( provider );    
      expression   = connection.prepareExpression(READ_SERVER_CONFIG);

      // Get the property values.
      Iterator<Map.Entry<String,String>>iter = configurations.entrySet().iterator();
      
      while ( iter.hasNext() ) {
        Map.Entry<String,String> entry = ( Map.Entry<String, String>) iter.next();
        String key = entry.getKey();
        String[] parts = key.split("/");
        
        expression.bindString(rootId, parts[0]);
        expression.bindString(configId, parts[1]);
        expression.bindString(instanceId, parts[2]);
        expression.bindString(propertyId, parts[3]);

        // Execute the request and get the single result.
        result = expression.executeQuery();
        
        if (result.next()) {
        
          // Map.Entry.setValue writes through to the map, which is how the results reach the
          // caller.
          entry.setValue(result.getAtomicValue());
        }
      }
    }
    finally {
      
      close( connection, expression, result );
    }
    
    return;
  }

  /**
   * Opens a version-checked MV connection, delegates to the MVConnection overload, and closes the
   * connection afterwards.
   */
  public SubroutineDescriptor getSubroutineDescriptor( MvConnectionDescriptor connection, String account, String accountPassword, String subName ) throws Exception {
      
    MVConnection mvConnection = null;
    SubroutineDescriptor subroutine = null;
    
    try
    {
      mvConnection = getConnection( connection );
      
      subroutine = getSubroutineDescriptor( mvConnection, account, accountPassword, subName );
    }
    catch ( MVException e ) {

      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw e;
    }
    finally {
      
      try{
        
        if ( mvConnection != null ) {
          
          mvConnection.close();
        }        
      }
      catch ( MVException e ) {
          
        LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      }
    }
    return subroutine;
  }

  /**
   * Describes one subroutine from the first row of the listing: attribute 1 name, 2 file, 5
   * argument count and 8 argument names by value position. Each argument is simple and
   * string-typed, and all but the last are input. With count 3 and names ID, empty and RESULT, the
   * arguments are ID input, a2 input and RESULT output. With no row, an empty descriptor is
   * returned.
   */
  public SubroutineDescriptor getSubroutineDescriptor( MVConnection connection, String account, String accountPassword, String subName) throws Exception {
    
    SubroutineDescriptor subroutine = null;
    
    MVResultSet rs = null;
    
    try{
      
      rs = querySubroutines( connection, account, accountPassword, subName, true );

      subroutine = new SubroutineDescriptor();
      
      if ( rs.next() ) {
        String result = rs.getCurrentRow();

        subroutine.setName(MVString.extract(result, 1));
        subroutine.setAccountName(account);
        subroutine.setFileName(MVString.extract(result, 2));
        
        String argNames = MVString.extract(result, 8);
        // parseInt throws when attribute 5 is not a whole number.
        int argCount = Integer.parseInt(MVString.extract(result, 5));
        
        for ( int index = 1; index < argCount+1; ++index ) {
          ArgumentDescriptor argument = new ArgumentDescriptor();

          argument.setNumber(index);
          
          String name = MVString.extract(argNames, 1, index);
          
          // An empty name falls back to a followed by the position, such as a2.
          argument.setName( ( name.length() > 0 ) ? name : "a" + index );
          argument.setUsage(index == argCount ? Usage.valueOf( "output" ) : Usage.valueOf( "input" ));
          argument.setBindingMode(BindingMode.valueOf( "simple" ));
          argument.setType(Type.valueOf( "string" ));
          
          subroutine.addArgument(argument);
        }
      }
    }
    catch ( MVException e ) {
      
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw e;
    }
    finally {
        
      try{
          
        if ( rs != null ) {

          rs.close();
        }
      }
      catch ( MVException e ) {
          
        LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      }
    }
        
    return subroutine;
  }

  /**
   * Returns column 1 of each row; with a null account querySubroutines returns null and the result
   * is an empty array.
   */
  public String[] listSubroutines( MvConnectionDescriptor connection, String account, String accountPassword, String subName, boolean argCount ) throws Exception {
    
    ArrayList<String> subs         = new ArrayList<String>();
    MVConnection  mvConnection     = null;
    
    MVResultSet mvResultSet    = null;
    
    try{
      
      mvConnection = getConnection( connection );

      mvResultSet = querySubroutines( mvConnection, account, accountPassword, subName, argCount );

      if (mvResultSet != null) {
        while (mvResultSet.next()) {
          subs.add(mvResultSet.getString(1));
        }
      }
    }
    catch ( MVException e ) {

      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw e;
    }
    finally{
      
      try{      
        
        if ( mvResultSet != null ) { 
        	
        	mvResultSet.close();
        }
        if ( mvConnection!= null ) {
      
          mvConnection.close();
        }
      }
      catch ( MVException e ) {
          
        LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      }        
    }
    
    String[] results = new String[subs.size()];
    
    subs.toArray( results );
        
    return results;
  }

  /**
   * Logs into the account, then runs the subroutine listing with the name pattern and the
   * argument-count flag written in as text. Returns null, without sending any command, when
   * account is null.
   */
  MVResultSet querySubroutines( MVConnection connection, String account, String accountPassword, String subName, boolean argCount ) throws Exception {
    
    MVResultSet rs = null;
    
    if ( account != null ) {

      connection.logTo(account, accountPassword != null && accountPassword.length() != 0 ? accountPassword : "");

      rs = connection.createStatement().executeQuery(LIST_SUBS_QUERY.replace( SUB_NAME, subName ).replace( LIST_SUB_ARGS, String.valueOf(argCount)));
    }
    else {
      rs = null;
    }
    
    return rs;
  }
  
  /**
   * Binds the MVS database name, the three collection names and the anonymous user to
   * INIT_MVS_DATABASE.
   */
  private void createWebServiceDatabaseAndCollection( XQConnection connection ) throws Exception{
    
    execute( connection, INIT_MVS_DATABASE, INIT_VARS, INIT_VALS );    
  }
 
  public void updateProvider( WebServiceProviderDescriptor provider ) throws Exception{
      
    updateProvider( provider, null );
  }
  
  /**
   * Marshals the entire provider with mvtk mapped to RSNS_URI, binds it as the $provider document
   * and writes it at MVTOOL_URI. A null provider does nothing. Any exception is printed and
   * wrapped in a new Exception.
   */
  public void updateProvider( WebServiceProviderDescriptor provider, XQConnection xqConnection ) throws Exception{
    
    if (provider != null) {

      XQConnection connection = null;
      XQPreparedExpression expression = null;
      XQResultSequence resultSequence = null;

      try {
        if (xqConnection != null) {
          connection = xqConnection;
        }
        else {
          connection = openConnection(provider);
        }

        if (PROVIDER_MARSHALLER == null) {
          PROVIDER_MARSHALLER = new Marshaller(PROVIDER_WRITER);
          PROVIDER_MARSHALLER.setMarshalAsDocument(false);
          PROVIDER_MARSHALLER.setNamespaceMapping(RSNS_PREFIX, RSNS_URI);
        }

        // Emptying the shared writer first keeps previously marshalled providers out of the
        // document.
        PROVIDER_WRITER.getBuffer().setLength(0);
        PROVIDER_MARSHALLER.marshal(provider);

        expression = connection.prepareExpression(TLUtil.UPDATE_PROVIDER);

        expression.bindDocument(PROVIDER, new InputSource(new StringReader(PROVIDER_WRITER.toString())));

        resultSequence = expression.executeQuery();

        while (resultSequence.next()) {
        }

      }
      catch (Exception e) {
        System.out.println(e);

        throw new Exception(e);
      }
      finally {
        close(connection, xqConnection, expression, resultSequence);
      }
    }
  }

  /**
   * Connects with the descriptor's credentials, makes sure the MVS database, collections and
   * anonymous user exist, then loads the provider document. Returns null when no provider is
   * stored, which it detects by the message prefixes in PROVIDER_DEF_NOT_FOUND_RESPONSES; other
   * query errors are logged and rethrown.
   */
  public WebServiceProviderDescriptor readProvider(WebServiceProviderConnectionDescriptor descriptor) throws Exception {
    XQConnection connection                        = getTLConnection( descriptor.getHost(), descriptor.getPort(), descriptor.getUser(), decrypt( descriptor.getPassword()), descriptor.getSSL()); 

    createWebServiceDatabaseAndCollection(connection);

    XQPreparedExpression expression                = null;
    XQResultSequence resultSequence                = null;
    WebServiceProviderDescriptor provider        = null;

    try {
      resultSequence = connection.prepareExpression(READ_PROVIDER).executeQuery();

      if (resultSequence.next()) {
        // The provider was found.
        provider = WebServiceProviderDescriptor.unmarshalWebServiceProviderDescriptor(new InputStreamReader(resultSequence.getStream()));
        
        // Link the services and operations to the provider.
        Enumeration services = provider.enumerateWebService();
        
        while (services.hasMoreElements()) {
          WebServiceDescriptor service = (WebServiceDescriptor) services.nextElement();
          
          // The stored document holds no back-references, so each service and operation is linked
          // to its provider and service after unmarshalling.
          service.setProvider(provider);

          Enumeration operations = service.enumerateWebServiceOperation();

          while (operations.hasMoreElements()) {
            WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor)operations.nextElement();
            
            operation.setProvider(provider);
            operation.setService(service);
            
            // Operations stored without a default content type get JSON under REST services and
            // XML otherwise.
            if (operation.getDefaultContentType() == null) {
              String type = service.getIsRest() ? WebServiceOperationDescriptor.CONTENT_TYPE_JSON : WebServiceOperationDescriptor.CONTENT_TYPE_XML;
              operation.setDefaultContentType(type);
            }
          }
        }
      }
    }
    catch (XQException e) {
      // Verify that the error is only a not found error condition.
      if (!isProviderNotDefined(e)) {
        LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

        throw (e);
      }
    }
    finally {
      close( connection, expression, resultSequence );
    }

    return ( provider );
  }

  public void dropProvider( WebServiceProviderDescriptor provider ) throws Exception {
    execute( provider, DROP_PROVIDER );
  }

  /**
   * Prefix match of the exception message against each known not-found response.
   */
  private boolean isProviderNotDefined( Exception e ) {
    boolean isNotFound   = false;
    String  message      = e.getMessage();
    
    for ( String response : PROVIDER_DEF_NOT_FOUND_RESPONSES ) {
        
      if ( message.startsWith( response ) ) {
    
        isNotFound = true;
        
        break;
      }
    }
    
    return isNotFound;
  }
  
  /**
   * LIST_USERS yields logins and names in pairs. Users named anonymous are dropped, then each
   * remaining user's groups are fetched by rebinding user-id, skipping the default group. The
   * result is sorted with WebServiceUserComparator.
   */
  public WebServiceUser[] listUsers( WebServiceProviderDescriptor provider ) throws Exception {
    ArrayList<WebServiceUser> list = new ArrayList<WebServiceUser>();
    XQConnection connection             = null;
    XQPreparedExpression expression     = null;
    XQResultSequence resultSequence     = null;
        
    try{
        
      connection = openConnection( provider );
      
      expression = connection.prepareExpression(LIST_USERS);
      resultSequence = expression.executeQuery();
      while ( resultSequence.next() ) {
       WebServiceUser user = new WebServiceUser();
       
       user.setId( resultSequence.getItemAsString() );
      
       if ( resultSequence.next() ) {
        
         user.setName( resultSequence.getItemAsString());
       }
       
       // The filter compares the display name, not the login, with anonymous.
       if (!user.getName().equals(ANONYMOUS_USER)) {
         list.add( user );
       }
      }
      Iterator<WebServiceUser> iter = list.iterator();
      expression = connection.prepareExpression(LIST_USER_GROUPS);
      
      while ( iter.hasNext() ) {
       WebServiceUser user = ( WebServiceUser ) iter.next();
       
       // Get the user groups.
       expression.bindString(USER_ID, user.getId());
       
       resultSequence = expression.executeQuery();
       
       while (resultSequence.next()) {
        String group = (String )resultSequence.getItemAsString();
        
        if (!group.equals(DEFAULT_GROUP)) {
          user.addGroup(group);
        }
       }
      }
    }
    catch ( XQException e ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally {
        
      close( connection, expression, resultSequence );
    }
    
    WebServiceUser[] users = new WebServiceUser[list.size()];
    Collections.sort(list, new WebServiceUserComparator());
    list.toArray( users );
        
    return users;
  }
  
  /**
   * Encrypts the clear password once and uses the result both as text inside the template and as
   * the bound $encrypted-password; the clear password is bound as $password for the server
   * account.
   */
  public void addUser( WebServiceProviderDescriptor provider, WebServiceUser user ) throws Exception {
    String encryptedPassword = encrypt(user.getPassword());
    
    // Add the user to the user collection
    execute( provider, ADD_USER.replace(ENCRYPTED_PASSWORD_TOKEN, encryptedPassword), new QName[]{USER_ID, NAME, PASSWORD, ENCRYPTED_PASSWORD}, new String[]{user.getId(), user.getName(), user.getPassword(), encryptedPassword});
  }

  /**
   * An empty password leaves the encrypted value empty, so ALTER_USER skips the password document
   * and $password is bound to null.
   */
  public void alterUser( WebServiceProviderDescriptor provider, WebServiceUser user ) throws Exception {
    String encryptedPassword = "";
    String clearPassword = user.getPassword();
    
    if (clearPassword.length() > 0) {
     encryptedPassword = encrypt(user.getPassword());
    }
    execute( provider, ALTER_USER.replace(ENCRYPTED_PASSWORD_TOKEN, encryptedPassword), new QName[]{USER_ID, NAME, PASSWORD, ENCRYPTED_PASSWORD}, new String[]{user.getId(), user.getName(),
        (user.getPassword().length() > 0 ? user.getPassword() : null), encryptedPassword});

   // When the altered user is the provider's own login and a new password was given, the provider
   // descriptor takes the encrypted password and is saved through WSConfigurationProvider, so
   // later openConnection calls decrypt and use it.
   if ( provider.getUser().equals( user.getId() ) && (clearPassword.length() > 0)) {
     // Update the provider cached users password.
    provider.setPassword( encryptedPassword );
    
    WSConfigurationProvider.getInstance().getWSConfiguration().updateWebServiceProvider( provider );
   }
  }
  
  public void dropUser( WebServiceProviderDescriptor provider, String user ) throws Exception {
    execute( provider, DROP_USER,  new QName[]{USER_ID}, new String[]{user});
  }

  /**
   * Runs ADD_USER_TO_GROUPS once per group, and each run opens its own connection.
   */
  public void addUserToGroups( WebServiceProviderDescriptor provider, WebServiceUser user ) throws Exception {
    Iterator<String>iter   = user.getGroups().iterator();
    String  user_id        = user.getId();
    
    while ( iter.hasNext() ) {
      String  group_id = iter.next();
      
      execute( provider, ADD_USER_TO_GROUPS, USER_GROUPS_VARS, new String[]{user_id, group_id});
    }
  }
  
  /**
   * Same loop over the groups, but the default group is never removed.
   */
  public void removeUserFromGroups( WebServiceProviderDescriptor provider, WebServiceUser user ) throws Exception {
    Iterator<String> iter  = user.getGroups().iterator();
    String  user_id        = user.getId();
    
    while ( iter.hasNext() ) {
      String  group_id = iter.next();
      
      if (!group_id.equals(DEFAULT_GROUP)) {
        execute(provider, REMOVE_USER_FROM_GROUPS, USER_GROUPS_VARS, new String[] { user_id, group_id });
      }
    }
  }
  
  public ArrayList<WebServiceGroup> listGroups( WebServiceProviderDescriptor provider ) throws Exception {
    return listGroups( provider, true );
  }
  
  /**
   * LIST_GROUPS yields names and descriptions in pairs, and a missing trailing description stays
   * empty. The default group is never listed, and admin is left out when returnAdmin is false.
   */
  public ArrayList<WebServiceGroup> listGroups(  WebServiceProviderDescriptor provider, boolean returnAdmin ) throws Exception {
    ArrayList<WebServiceGroup> groups = new ArrayList<WebServiceGroup>();
    XQConnection connection           = null;
    XQPreparedExpression expression   = null;
    XQResultSequence resultSequence   = null;
    
    try{
        
      connection = openConnection( provider );
      
      expression = connection.prepareExpression(LIST_GROUPS);
      resultSequence = expression.executeQuery();
      
      while ( resultSequence.next() ) {
          
        String name        = resultSequence.getItemAsString();
        String description = "";
      
        if ( resultSequence.next() ) {
          
          description = resultSequence.getItemAsString();
        }
       
        // Filter the default and admin groups.
        if (!name.equals(DEFAULT_GROUP)) {
          if (!name.equals(ADMIN_GROUP) || returnAdmin) {
            groups.add(new WebServiceGroup(name, description));
          }
        }
      }
    }
    catch ( XQException e ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
      
      throw e;
    }
    finally {
        
      close( connection, expression, resultSequence );
    }
    
    return groups;
  }
  
  public void addGroup( WebServiceProviderDescriptor provider, WebServiceGroup group ) throws Exception {

    execute( provider, ADD_GROUP,  new QName[]{GROUP_ID, DESCRIPTION}, new String[]{group.getId(),group.getDescription()});
  }

  public void alterGroup( WebServiceProviderDescriptor provider, WebServiceGroup group ) throws Exception {

    execute( provider, ALTER_GROUP,  new QName[]{GROUP_ID, DESCRIPTION}, new String[]{group.getId(),group.getDescription()});
  }

  public void dropGroup( WebServiceProviderDescriptor provider, String group ) throws Exception {
    execute( provider, DROP_GROUP,  new QName[]{GROUP_ID}, new String[]{group});
  }

  public Collection<MVDynamicArrayDescriptor> listDynamicArrays( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, XQConnection xqConnection) throws Exception {
    return listDynamicArrays( provider, operation.getServiceName(), operation, xqConnection);    
  }

  /**
   * Fetches the stored dynamic array descriptors of the function serviceName-operation inside the
   * operation's data source and unmarshals each item with Castor. A null provider gives an empty
   * collection; an XQException is printed and the arrays read so far are returned.
   */
  public Collection<MVDynamicArrayDescriptor> listDynamicArrays( WebServiceProviderDescriptor provider, String serviceName, WebServiceOperationDescriptor operation, XQConnection xqConnection) throws Exception {

    Collection<MVDynamicArrayDescriptor> arrays = new ArrayList<MVDynamicArrayDescriptor>();

    if (provider != null) {
      XQConnection connection = null;
      XQPreparedExpression expression = null;
      XQResultSequence resultSequence = null;

      try {
        if (xqConnection != null) {
          connection = xqConnection;
        }
        else {
          connection = openConnection(provider);
        }

        String arrayExpression = TLUtil.LIST_DYNAMIC_ARRAYS;

        // Both names are written into the query text: the data source into the document URI and
        // the function name into the predicate.
        arrayExpression = arrayExpression.replace("$ds-name", operation.getMvConnection().getName());
        arrayExpression = arrayExpression.replace("$function-name", serviceName + "-" + operation.getName());

        expression = connection.prepareExpression(arrayExpression);

        resultSequence = expression.executeQuery();

        while (resultSequence.next()) {
          MVDynamicArrayDescriptor dynamicArray = (MVDynamicArrayDescriptor) Unmarshaller.unmarshal(MVDynamicArrayDescriptor.class, new InputStreamReader(
              resultSequence.getStream()));

          arrays.add(dynamicArray);
        }
      }
      catch (XQException e) {
        e.printStackTrace();
      }
      finally {
        close(connection, xqConnection, expression, resultSequence);
      }
    }

    return arrays;
  }

  /**
   * True only when the count of stored arrays is above 0; a null provider or a failed query counts
   * as 0.
   */
  public boolean hasDynamicArrays( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, XQConnection xqConnection) throws Exception {

    String  serviceName = operation.getServiceName();
    String  results     = "";

    if (provider != null) {

      XQConnection connection = null;
      XQPreparedExpression expression = null;
      XQResultSequence resultSequence = null;

      try {
        if (xqConnection != null) {
          connection = xqConnection;
        }
        else {
          connection = openConnection(provider);
        }

        String arrayExpression = TLUtil.COUNT_DYNAMIC_ARRAYS;

        arrayExpression = arrayExpression.replace("$ds-name", operation.getMvConnection().getName());
        arrayExpression = arrayExpression.replace("$function-name", serviceName + "-" + operation.getName());

        expression = connection.prepareExpression(arrayExpression);

        resultSequence = expression.executeQuery();

        while (resultSequence.next()) {
          results = resultSequence.getItemAsString();
        }
      }
      catch (XQException e) {
      }
      finally {
        close(connection, xqConnection, expression, resultSequence);
      }
    }

    // No count is returned when there is no provider or the query failed.
    int count = results.length() > 0 ? Integer.parseInt(results) : 0;

    return count > 0 ? true : false;
  }
  
  /**
   * Appends to the caller's list one wrapper per stored array, each paired with the operation.
   * Uses its own connection and ignores XQExceptions.
   */
  public void listDynamicArraysAsModelObjects( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, List<DynamicArrayDescriptor>arrays ) throws Exception {

    String  serviceName = operation.getServiceName();

    if (provider != null) {
      XQConnection connection = null;
      XQPreparedExpression expression = null;
      XQResultSequence resultSequence = null;

      try {
        connection = openConnection(provider);

        String arrayExpression = TLUtil.LIST_DYNAMIC_ARRAYS;

        arrayExpression = arrayExpression.replace("$ds-name", operation.getMvConnection().getName()).replace("$function-name", serviceName + "-" + operation.getName());

        expression = connection.prepareExpression(arrayExpression);

        resultSequence = expression.executeQuery();

        while (resultSequence.next()) {
          DynamicArrayDescriptor modelDynamicArray = null;

          MVDynamicArrayDescriptor dynamicArrayDescriptor = (MVDynamicArrayDescriptor) Unmarshaller.unmarshal(MVDynamicArrayDescriptor.class, new InputStreamReader(
              resultSequence.getStream()));

          modelDynamicArray = new DynamicArrayDescriptor(dynamicArrayDescriptor, operation);
          arrays.add(modelDynamicArray);
        }
      }
      catch (XQException e) {
      }
      finally {
        close(connection, expression, resultSequence);
      }
    }    
  }

  /**
   * Marshals the descriptor into the query text and binds the function name service-operation,
   * running through execute with the provider.
   */
  public boolean createDynamicArray( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, MVDynamicArrayDescriptor dynamicArray, XQConnection connection ) throws Exception {

    StringWriter writer = new StringWriter();
    Marshaller marshaller = new Marshaller(writer);

    marshaller.setMarshalAsDocument(false);

    marshaller.marshal(dynamicArray);

    String expression = TLUtil.CREATE_DYNAMIC_ARRAY;
    expression = expression.replace("$ds-name", operation.getMvConnection().getName());
    expression = expression.replace("$dynamic-array-descriptor", writer.toString());

    String result = execute(provider, expression, new QName[] { MAP_FUNCTION_NAME }, new String[] { operation.getServiceName() + "-" + operation.getName() });

    // Boolean.valueOf is true only for the text true in any case; any other output, including an
    // empty string, gives false.
    return Boolean.valueOf(result);
  }

  public boolean alterDynamicArray( WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, String arrayName, MVDynamicArrayDescriptor dynamicArray ) throws Exception {
    return alterDynamicArray(provider, operation, arrayName, dynamicArray, null);
  }

  /**
   * Like createDynamicArray, but also binds array-name to pick the array to alter, and reuses the
   * caller's connection when one is given.
   */
  public boolean alterDynamicArray(WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, String arrayName, 
		  	MVDynamicArrayDescriptor dynamicArray, XQConnection xqConnection) throws Exception {

    StringWriter writer = new StringWriter();
    Marshaller marshaller = new Marshaller(writer);

    marshaller.setMarshalAsDocument(false);

    marshaller.marshal(dynamicArray);

    XQConnection connection = null;

    try {
      if (xqConnection != null) {
        connection = xqConnection;
      }
      else {
        connection = openConnection(provider);
      }

      String expression = TLUtil.ALTER_DYNAMIC_ARRAY;
      expression = expression.replace("$ds-name", operation.getMvConnection().getName());
      expression = expression.replace("$dynamic-array-descriptor", writer.toString());

      String result = execute(provider, connection, expression, new QName[] { MAP_FUNCTION_NAME, MAP_ARRAY_NAME },
          new String[] { operation.getServiceName() + "-" + operation.getName(), arrayName });

      return Boolean.valueOf(result);
    }
    catch (XQException e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );

      throw (e);
    }
    finally {
      close(connection, xqConnection, null, null);
    }
  }

  /**
   * Binds the function name and the array name; returns true only when the server output is the
   * text true.
   */
  public boolean dropDynamicArray(WebServiceProviderDescriptor provider, WebServiceOperationDescriptor operation, String arrayName) throws Exception {
    String expression = TLUtil.DROP_DYNAMIC_ARRAY;
    expression = expression.replace("$ds-name", operation.getMvConnection().getName());

    String result = execute(provider, expression, new QName[] { MAP_FUNCTION_NAME, DYNAMIC_ARRAY_QNAME }, new String[] { operation.getServiceName() + "-" + operation.getName(),
        arrayName });

    return Boolean.valueOf(result);
  }

  /**
   * Marshals the descriptor into the query, binds the raw data as $array and returns the server's
   * XML, pretty-printed through formatXML when format is set.
   */
  public String dynamicArrayToXml(WebServiceProviderDescriptor provider, MVDynamicArrayDescriptor dynamicArray, String data, boolean format) throws Exception {
    StringWriter writer = new StringWriter();
    Marshaller marshaller = new Marshaller(writer);

    marshaller.setMarshalAsDocument(false);

    marshaller.marshal(dynamicArray);

    String expression = TLUtil.DYNAMIC_ARRAY_TO_XML;
    expression = expression.replace("$dynamic-array-descriptor", writer.toString());

    String result = execute(provider, expression, new QName[] { ARRAY }, new String[] { data });

    if (format) {
      result = formatXML(result);
    }

    return result;
  }

  /**
   * Converts locally through MVDynamicArray.toJSON, without any server query.
   */
  public String dynamicArrayToJSON(String host, WebServiceProviderDescriptor provider, MVDynamicArrayDescriptor dynamicArray, String data) throws Exception {
    return MVDynamicArray.toJSON(dynamicArray, data);
  }

  public synchronized String formatXML( String source ) {
    return formatXML(source, true);
  }

  public synchronized String formatXML( String source, boolean omit ) {
    return XMLFormatter.format( source, omit );
  }

  /**
   * Maps a sort description such as Exploding Descending to BY-EXP-DSND; unknown descriptions give
   * null.
   */
  public String getSortKeyWord( String description ) {
      
    return m_AQLSortKeyWords.get( description );
  }
  
  /**
   * Returns the slash-joined pool settings of the operation's data source, queried through the
   * operation's own provider.
   */
  public String getDataSourcePoolSettings( WebServiceOperationDescriptor operation ) throws Exception {
      String expression = GET_DATASOURCE_POOL_SETTINGS;
  	
  	  return execute(operation.getProvider(), expression, new QName[] { new QName("ds-name") }, new String [] { operation.getMvConnection().getName() });
  }
  
  private String execute(WebServiceProviderDescriptor provider, String expression) throws XQException {
    return execute(provider, expression, null, null);
  }

  /**
   * Opens a connection for each call and closes it afterwards, even when the query throws.
   */
  private String execute( WebServiceProviderDescriptor provider, String expression, QName[] variables, String[] values ) throws XQException {
    
    String     results          = "";
    XQConnection connection     = null;

    try{
      connection = openConnection( provider );

      results = execute( connection, expression, variables, values);
    }
    finally {
      closeConnection( connection );
    }
    return results;
  }
  
  private String execute(WebServiceProviderDescriptor provider, XQConnection xqConnection, String expression) throws XQException {
    return execute(provider, xqConnection, expression, null, null);
  }

  /**
   * Uses xqConnection when one is given and closes only a connection it opened itself.
   */
  private String execute( WebServiceProviderDescriptor provider, XQConnection xqConnection, String expression, QName[] variables, String[] values ) throws XQException {
    
    XQConnection connection     = null;
    String results              = "execute failed"; 
    
    try  {
      
      if ( xqConnection != null) {
        connection = xqConnection;
      }
      else {
        connection = openConnection( provider );
      }

      results = execute( connection, expression, variables, values);
    }
    finally {
    	if (xqConnection == null && connection != null) {
    		closeConnection( connection );
    	}
    }
    
    return results;
  }

  /**
   * Core runner. It prepares the expression, binds variables[i] to values[i] as strings, and
   * concatenates every item's string with no separator, so a query returning true then false
   * yields truefalse. It resets the shared buffer, so earlier output must be read before this
   * runs. values must be at least as long as variables; null variables binds nothing.
   */
  private String execute( XQConnection connection, String expression, QName[] variables, String[] values) throws XQException{
    
    m_resultsBuffer.setLength( 0 );
    
    XQPreparedExpression preparedExpression     = null;
    XQResultSequence resultSequence     = null;   

    
    try {
      preparedExpression = connection.prepareExpression( expression );
      
      if ( variables != null ) {
        
        for ( int index = 0; index < variables.length; ++index ) {
          
          String value = values[ index ];
          
          preparedExpression.bindString( variables[ index ], value );
        }
      }
      
      resultSequence = preparedExpression.executeQuery();

      while ( resultSequence.next() ) {
      
        m_resultsBuffer.append( resultSequence.getItemAsString() );
      }      
    }
    catch ( XQException ex ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", ex.getLocalizedMessage(), ex );
  
      throw ex;
    }
    finally {
      
      // Passing null as the connection leaves it open for the caller.
      close( null, preparedExpression, resultSequence );
    }
    
    return m_resultsBuffer.toString();
  }

  /**
   * Decrypts the stored provider password and opens a new connection on every call; the caller
   * must close it.
   */
  public XQConnection openConnection(WebServiceProviderDescriptor provider) throws XQException {
    return getTLConnection(provider.getHost(), provider.getPort(), provider.getUser(), decrypt(provider.getPassword()), provider.getSSL());
  }
  
  public void closeConnection(XQConnection connection) throws XQException {
    // Close the connection.
    if (connection != null) {
      connection.close();
    }
  }

  private void close( XQConnection connection, XQPreparedExpression expression, XQResultSequence resultSequence ) {

    close(connection, null, expression, resultSequence);
  }

  /**
   * Closes the sequence, then the expression, then the connection. connection1 is closed only when
   * connection2 is null, so callers pass their own connection as connection2 to keep it open.
   * Close failures are logged, not thrown.
   */
  private void close( XQConnection connection1, XQConnection connection2, XQPreparedExpression expression, XQResultSequence resultSequence ) {
      
    try{
      
      if ( resultSequence != null ){
        
        resultSequence.close();
      }
      
      if ( expression != null ) {
        
        expression.close();
      }
      
      // Close the connection only if exclusively created or was not passed in.
      if ((connection2 == null) && connection1 != null) {
        
        connection1.close();      
      }
    }
    catch ( XQException ex ) {
    
      LoggingUtil.logError( "com.soltanor.mv.tool", ex.getLocalizedMessage(), ex );
    }
  }
  
  /**
   * Builds the data source URL from host and port, sets retryDelay 3000, retryCount 1 and the ssl
   * flag, then connects with the given credentials.
   */
  private static XQConnection getTLConnection( String host, String port, String user, String password, boolean ssl ) throws XQException {
  
    TLDataSource dataSource = new TLDataSource( "xqj:TigerLogic://" + host + ":" + port );
      
    // Setup connection
    dataSource.setProperty( "retryDelay", Integer.toString( 3000 ) );
    dataSource.setProperty( "retryCount", Integer.toString( 1 ) );
    dataSource.setProperty("ssl", Boolean.toString(ssl));

    return dataSource.getConnection( user, password );
  }

  public boolean testConnection( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionInfo, WebServiceOperationDescriptor operation ) throws XQException {
    return testConnection( provider, connectionInfo, operation, null );
  }
  
  /**
   * Asks the server to test the MV connection with an empty account and account password.
   * XQExceptions are logged and rethrown.
   */
  public boolean testConnection( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionInfo, WebServiceOperationDescriptor operation, XQConnection xqConnection ) throws XQException{
  
    String            host       = connectionInfo.getHost();    
    String            port       = connectionInfo.getPort();
    String            user       = connectionInfo.getUser();
    String            password   = decrypt( connectionInfo.getPassword() );
    boolean           useSSL     = connectionInfo.getUseSSL();
    
    XQConnection      connection        = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;   
    m_resultsBuffer.setLength( 0 );
      
    try {
      
      if ( xqConnection != null ) {
      
        connection = xqConnection;
      }
      else {
        connection = openConnection( provider );
      }
      
      preparedExpression = connection.prepareExpression( TEST_CONNECTION );

      preparedExpression.bindString( HOST_NAME, host );
      preparedExpression.bindString( PORT,      port );
      preparedExpression.bindString( USER_NAME, user );
      preparedExpression.bindString( USER_PWD,  password );
      preparedExpression.bindString( ACCOUNT_QNAME, "" );
      preparedExpression.bindString( ACCOUNT_PWD, "" );
      preparedExpression.bindBoolean( USE_SSL, useSSL );
      resultSequence = preparedExpression.executeQuery();

      while ( resultSequence.next() ) {
      
        m_resultsBuffer.append( resultSequence.getItemAsString() );
      }        
    }
    catch ( XQException ex ) {
        
      LoggingUtil.logError( "com.soltanor.mv.tool", ex.getLocalizedMessage(), ex );
  
      throw ex;
    }
    finally {
      
      close( connection, xqConnection, preparedExpression, resultSequence );
    }
    
    // Boolean.valueOf gives true only when the concatenated output is the text true, ignoring
    // case.
    return Boolean.valueOf( m_resultsBuffer.toString() );    
  }

  /**
   * Returns false when the server answers anything but true or when the query fails.
   */
  public boolean isConnectionPoolingSupported( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionInfo, WebServiceOperationDescriptor operation ) throws XQException {
    
    String            host       = connectionInfo.getHost();    
    String            port       = connectionInfo.getPort();
    String            user       = connectionInfo.getUser();
    String            password   = decrypt( connectionInfo.getPassword() );
    boolean           useSSL     = connectionInfo.getUseSSL();
    
    XQConnection      connection        = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;   
    m_resultsBuffer.setLength( 0 );
    
    boolean isSupported = false;
    try {
      
      connection = openConnection( provider );
      preparedExpression = connection.prepareExpression( IS_CONNECTION_POOLING_SUPPORTED );

      preparedExpression.bindString( HOST_NAME, host );
      preparedExpression.bindString( PORT,      port );
      preparedExpression.bindString( USER_NAME, user );
      preparedExpression.bindString( USER_PWD,  password );
      preparedExpression.bindBoolean( USE_SSL, useSSL );

      resultSequence = preparedExpression.executeQuery();

      while ( resultSequence.next() ) {
      
        m_resultsBuffer.append( resultSequence.getItemAsString() );
      }        
      
      isSupported = Boolean.valueOf( m_resultsBuffer.toString() );
    }
    catch ( XQException ex ) {
    }
    finally {
      
      // The connection was opened here, so it is closed unconditionally after the expression and
      // the sequence.
      close( null, null, preparedExpression, resultSequence );
      closeConnection(connection);
    }

    return isSupported;
  }

  /**
   * Returns each item the server reports for the pooled connection test. An XQException ends the
   * reading, and the items collected so far are returned.
   */
  public List<String> testConnectionWithPoolingSupport( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionInfo, WebServiceOperationDescriptor operation ) throws XQException {
    
    String            host       = connectionInfo.getHost();    
    String            port       = connectionInfo.getPort();
    String            user       = connectionInfo.getUser();
    String            password   = decrypt( connectionInfo.getPassword() );
    boolean           useSSL     = connectionInfo.getUseSSL();
    
    XQConnection      connection        = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;   
      List<String> results = new ArrayList<String>();
    
    try {
      
      connection = openConnection( provider );
      preparedExpression = connection.prepareExpression( TEST_CONNECTION_WITH_POOLING_SUPPORT );

      preparedExpression.bindString( HOST_NAME, host );
      preparedExpression.bindString( PORT,      port );
      preparedExpression.bindString( USER_NAME, user );
      preparedExpression.bindString( USER_PWD,  password );
      preparedExpression.bindString( ACCOUNT_QNAME, "" );
      preparedExpression.bindString( ACCOUNT_PWD, "" );
      preparedExpression.bindBoolean( USE_SSL, useSSL );

      resultSequence = preparedExpression.executeQuery();

      while ( resultSequence.next() ) {
      
        results.add( resultSequence.getItemAsString() );
      }        
      
    }
    catch ( XQException ex ) {
    }
    finally {
      
      close( null, null, preparedExpression, resultSequence );
      closeConnection(connection);
    }

    return results;
  }

  /**
   * Binds the connection settings, the operation's account and decrypted password, the AQL file
   * and adiList, and returns the server's concatenated output.
   */
  public String listADIs( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionInfo, WebServiceOperationDescriptor operation, AqlDescriptor aql, String adiList ) throws XQException {
    
    String            host                 = connectionInfo.getHost();
    String            port                 = connectionInfo.getPort();
    boolean           useSSL               = connectionInfo.getUseSSL();
    String            user                 = connectionInfo.getUser();
    String            password             = decrypt( connectionInfo.getPassword() );

    String  opAccount = operation.getMvAccount();
    String  opAccountPwd = decrypt( operation.getMvAccountPassword());
    
    XQConnection      connection         = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;   
    m_resultsBuffer.setLength( 0 );

    
    try {
      
      connection = openConnection( provider );
      preparedExpression = connection.prepareExpression( LIST_ADIS );

      preparedExpression.bindString( HOST_NAME, host );
      preparedExpression.bindString( PORT,      port );
      preparedExpression.bindBoolean( USE_SSL, useSSL );
      preparedExpression.bindString( USER_NAME, user );
      preparedExpression.bindString( USER_PWD,  password );
      preparedExpression.bindString( ACCOUNT_QNAME, opAccount );
      preparedExpression.bindString( ACCOUNT_PWD, opAccountPwd );
      preparedExpression.bindString( FILE_QNAME, aql.getFileName() );
      preparedExpression.bindString( ADI_LIST_QNAME, adiList );
      resultSequence = preparedExpression.executeQuery();

      while ( resultSequence.next() ) {
      
        m_resultsBuffer.append( resultSequence.getItemAsString() );
      }        
    }
    catch ( XQException ex ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", ex.getLocalizedMessage(), ex );
 
      throw ex;
    }
    finally {
      
      close( null, null, preparedExpression, resultSequence );
      closeConnection( connection );
    }
    
    return m_resultsBuffer.toString();    
  }

  /**
   * Returns the subroutine's precision and argument details joined by one space, as GET_SUB_INFO
   * produces them.
   */
  public String getSubInfo( WebServiceProviderDescriptor provider, MvConnectionDescriptor connectionParameters, WebServiceOperationDescriptor operation, String subName ) throws XQException {
    
    String host = connectionParameters.getHost();

    String port = connectionParameters.getPort();
    
    boolean useSSL = connectionParameters.getUseSSL();
    
    String user = connectionParameters.getUser();
    
    String password = decrypt(connectionParameters.getPassword());
    
    String  mvAccountName = operation.getMvAccount();
    
    String  mvAccountPassword = decrypt( operation.getMvAccountPassword());

    XQConnection connection = null;
    XQPreparedExpression preparedExpression = null;
    XQResultSequence resultSequence = null;
    m_resultsBuffer.setLength(0);

    try {
      connection = openConnection(provider);
      preparedExpression = connection.prepareExpression(GET_SUB_INFO);

      preparedExpression.bindString(HOST_NAME, host);

      preparedExpression.bindString(PORT, port);

      preparedExpression.bindBoolean(USE_SSL, useSSL);

      preparedExpression.bindString(USER_NAME, user);

      preparedExpression.bindString(USER_PWD, password);

      preparedExpression.bindString(ACCOUNT_QNAME, mvAccountName);

      preparedExpression.bindString(ACCOUNT_PWD, mvAccountPassword);

      preparedExpression.bindString(SUB_QNAME, subName);

      resultSequence = preparedExpression.executeQuery();

      while (resultSequence.next()) {
        m_resultsBuffer.append(resultSequence.getItemAsString());
      }
      
    }
    catch (XQException ex ) {
      LoggingUtil.logError( "com.soltanor.mv.tool", ex.getLocalizedMessage(), ex );
      
      throw ex;
    }
    finally {
      close( null, null, preparedExpression, resultSequence );
      closeConnection( connection );
    }
    
    return m_resultsBuffer.toString();
    
  }
  /**
   * On any failure the error is logged and the clear text is returned unchanged.
   */
  public static String encrypt( String clearText ) {

    String cypherText = clearText;  
        
    try{  
      cypherText = MVEncryption.encrypt( clearText );
    }
    catch ( Exception e ){
        
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
    }

    return cypherText;
  }
  
  /**
   * On any failure the error is logged and the input is returned unchanged.
   */
  public static String decrypt( String cypherText ) {
      
    String clearText = cypherText;
    
    try{
        
      clearText = MVEncryption.decrypt( cypherText );    
    }
    catch ( Exception e ){

      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
    }

    return clearText;
  }
  
  /**
   * For example <= becomes LE; operators not in the table are returned as given.
   */
  public String convertAQLOperatorToAlt(String operator) {
      
    String altOperator = m_AQLOperators.get(operator);
    
    if ( altOperator == null ) {
        
      altOperator = operator;
    }
    
    return altOperator;
  }
  
  /**
   * For example NE becomes #; unknown keywords come back unchanged.
   */
  public String convertAQLOperatorFromAlt(String altOperator) {
      
    String operator = m_AQLOperatorsAlt.get(altOperator);

    if ( operator == null ) {
        
      operator = altOperator;
    }
    
    return operator;
  }
  
  /**
   * Only the text before the first space is treated as a timestamp. An entry that starts with a
   * space, or has none, is returned as it is.
   */
  private String formatLogEntry(String entry) {
      
    String returnValue   = entry;
    
    int index = entry.indexOf( " " );
    
    if ( index > 0 ) {
        
     String timestamp = entry.substring( 0, index );
     
     timestamp = convertUTCTimestampToLocaltime( timestamp );
     
     returnValue = timestamp + entry.substring( index, entry.length() );
    }
  
    return returnValue;
  }

  /**
   * Takes the first 19 characters, the date and time to the second in the yyyy-MM-ddTHH:mm:ss
   * layout, appends UTC, parses them with TS_DATE_FORMAT and prints them again in the JVM default
   * zone. On a parse failure the timestamp is returned unchanged.
   */
  private String convertUTCTimestampToLocaltime(String utcTimestamp) {
    String localtimeTimestamp   = utcTimestamp;
    String utcTimestampToParse  = utcTimestamp.substring(0, 19) + " UTC";
    
    try {
      long time = TS_DATE_FORMAT.parse(utcTimestampToParse).getTime();
      localtimeTimestamp = LOG_DATE_FORMATTER.format(time);
    }
    catch (Exception e) {
      LoggingUtil.logError( "com.soltanor.mv.tool", e.getLocalizedMessage(), e );
    }
    
    return localtimeTimestamp;
  }
}
