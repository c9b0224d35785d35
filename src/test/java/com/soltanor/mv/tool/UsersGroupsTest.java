package com.soltanor.mv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.soltanor.mv.tool.dataobjects.WebServiceGroup;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceUser;
import com.soltanor.mv.tool.ui.URIAccessControl;
import com.soltanor.mv.tool.utilities.TLUtil;

/**
 * Users, groups and URI access control of a provider, written through TLUtil to the web
 * services stand-in and read back, then the rules they rest on.
 */
public class UsersGroupsTest
{
	private static final TLUtil TL = TLUtil.getInstance();
	private static WebServiceProviderDescriptor provider;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.start();
		provider = StandIns.provider("pv-users");
	}

	private static WebServiceUser user(String id, String name, String password, String... groups)
	{
		WebServiceUser user = new WebServiceUser();
		user.setId(id);
		user.setName(name);
		user.setPassword(password);
		for (String group : groups)
		{
			user.addGroup(group);
		}
		return user;
	}

	/** The users as the Manage Users editor lists them: "id=name[groups]". */
	private static List<String> users() throws Exception
	{
		List<String> users = new ArrayList<String>();
		for (WebServiceUser user : TL.listUsers(provider))
		{
			users.add(user.getId() + "=" + user.getName() + user.getGroups());
		}
		return users;
	}

	private static List<String> groups(boolean returnAdmin) throws Exception
	{
		List<String> groups = new ArrayList<String>();
		for (WebServiceGroup group : TL.listGroups(provider, returnAdmin))
		{
			groups.add(group.getId() + "=" + group.getDescription());
		}
		return groups;
	}

	/** Whether the stand-in lets the user log in with the password. */
	private static boolean logsIn(String id, String password)
	{
		WebServiceProviderDescriptor login = StandIns.provider("pv-login");
		login.setUser(id);
		login.setPassword(TLUtil.encrypt(password));
		try
		{
			TL.closeConnection(TL.openConnection(login));
			return true;
		}
		catch (XQException e)
		{
			return false;
		}
	}

	/** The password the program keeps for a user in its own collection. */
	private static String storedPassword(String id)
	{
		return TLUtil.decrypt(StandIns.ws.document("tig:///MVS/user/" + id).getDocumentElement().getTextContent());
	}

	/**
	 * As ManageUsersEditorPart sends it: two users added with their groups, one edited
	 * (name, password, groups), the other removed.
	 */
	@Test
	public void usersAddedEditedAndRemoved() throws Exception
	{
		TL.addGroup(provider, new WebServiceGroup("clerks", "Order clerks"));
		TL.addGroup(provider, new WebServiceGroup("buyers", "Buyers"));
		for (WebServiceUser added : new WebServiceUser[] { user("ann", "Ann Lee", "ann1", "clerks"), user("bob", "Bob Ray", "bob1", "buyers") })
		{
			TL.addUser(provider, added);
			TL.removeUserFromGroups(provider, new WebServiceUser());
			TL.addUserToGroups(provider, added);
		}
		WebServiceUser ann = user("ann", "Ann Smith", "ann2", "buyers");
		TL.alterUser(provider, ann);
		TL.removeUserFromGroups(provider, user("ann", "Ann Lee", "", "clerks"));
		TL.addUserToGroups(provider, ann);
		WebServiceUser bob = user("bob", "Bob Ray", "", "buyers");
		TL.removeUserFromGroups(provider, bob);
		TL.dropUser(provider, "bob");

		List<String> users = users();
		assertTrue(users.toString(), users.contains("ann=Ann Smith[buyers]"));
		assertEquals(-1, String.join(",", users).indexOf("bob"));
		assertEquals("ann2", storedPassword("ann"));
		assertEquals(List.of(true, false), List.of(logsIn("ann", "ann2"), logsIn("bob", "bob1")));
	}

	/**
	 * As ManageGroupsEditorPart sends it: two groups added, a description edited, one group
	 * removed, whose member loses it.
	 */
	@Test
	public void groupsAddedEditedAndRemoved() throws Exception
	{
		TL.addGroup(provider, new WebServiceGroup("north", "North region"));
		TL.addGroup(provider, new WebServiceGroup("south", "South region"));
		TL.addUser(provider, user("carl", "Carl", "carl1"));
		TL.addUserToGroups(provider, user("carl", "Carl", "", "north", "south"));
		TL.alterGroup(provider, new WebServiceGroup("south", "Southern region"));
		TL.dropGroup(provider, "north");

		List<String> groups = groups(true);
		assertEquals(-1, groups.indexOf("north=North region"));
		assertTrue(groups.toString(), groups.contains("south=Southern region"));
		assertTrue(users().toString(), users().contains("carl=Carl[south]"));
	}

	/**
	 * The access control of two URIs (methods and groups, one with none) is read back as
	 * written; writing again replaces the whole list.
	 */
	@Test
	public void uriAccessControlWrittenAndReadBack() throws Exception
	{
		URIAccessControl orders = new URIAccessControl();
		orders.setURI("/orders");
		orders.setHTTP_Get(true);
		orders.setHTTP_Post(true);
		orders.addGroup("admin");
		orders.addGroup("sales");
		URIAccessControl open = new URIAccessControl();
		open.setURI("/public");
		open.setHTTP_Delete(true);
		ArrayList<URIAccessControl> list = new ArrayList<URIAccessControl>(List.of(orders, open));
		TL.updateURIAccessControl(provider, list);
		assertEquals(List.of("/orders GET POST [admin, sales]", "/public DELETE []"), uris());

		list.remove(orders);
		TL.updateURIAccessControl(provider, list);
		assertEquals(List.of("/public DELETE []"), uris());
	}

	private static List<String> uris() throws Exception
	{
		List<String> uris = new ArrayList<String>();
		for (URIAccessControl uri : TL.readURIAccessControl(provider))
		{
			uris.add(uri.getURI() + (uri.isHTTP_Get() ? " GET" : "") + (uri.isHTTP_Put() ? " PUT" : "") + (uri.isHTTP_Post() ? " POST" : "")
					+ (uri.isHTTP_Delete() ? " DELETE" : "") + " " + uri.getGroups());
		}
		return uris;
	}

	/**
	 * The lists hide the anonymous user (created when a provider is first read), every user's
	 * default group, the default group itself, and the admin group when not asked for.
	 */
	@Test
	public void anonymousDefaultAndAdminAreHidden() throws Exception
	{
		WebServiceProviderConnectionDescriptor entry = new WebServiceProviderConnectionDescriptor();
		entry.setHost(provider.getHost());
		entry.setPort(provider.getPort());
		entry.setUser(provider.getUser());
		entry.setPassword(provider.getPassword());
		TL.readProvider(entry);
		assertNotNull(StandIns.ws.document("tig:///admin/user/anonymous"));

		String users = users().toString();
		assertEquals(users, -1, users.indexOf("anonymous"));
		assertTrue(users, users.contains("admin=Administrator[admin]"));
		assertTrue(groups(true).contains("admin=Administrators"));
		assertEquals(-1, groups(true).toString().indexOf("default"));
		assertEquals(-1, groups(false).toString().indexOf("admin"));
	}

	/** Editing a user with a blank password keeps the old one; a new one replaces it. */
	@Test
	public void blankPasswordKeepsTheOldOne() throws Exception
	{
		TL.addUser(provider, user("dora", "Dora", "dora1"));
		TL.alterUser(provider, user("dora", "Dora Lind", ""));
		assertEquals(List.of(true, "dora1"), List.of(logsIn("dora", "dora1"), storedPassword("dora")));

		TL.alterUser(provider, user("dora", "Dora Lind", "dora2"));
		assertEquals(List.of(false, true, "dora2"), List.of(logsIn("dora", "dora1"), logsIn("dora", "dora2"), storedPassword("dora")));
		assertTrue(users().toString(), users().contains("dora=Dora Lind[]"));
	}
}
