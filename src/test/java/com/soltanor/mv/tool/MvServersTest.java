package com.soltanor.mv.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bramemex.mvapi.MVConnection;
import com.bramemex.mvapi.exceptions.MVException;
import com.soltanor.mv.tool.dataobjects.Account;
import com.soltanor.mv.tool.dataobjects.ArgumentDescriptor;
import com.soltanor.mv.tool.dataobjects.FileDescriptor;
import com.soltanor.mv.tool.dataobjects.FileParentDescriptor;
import com.soltanor.mv.tool.dataobjects.FileRecordDescriptor;
import com.soltanor.mv.tool.dataobjects.IModelObject;
import com.soltanor.mv.tool.dataobjects.MVADIDefinition;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WSConfiguration;
import com.soltanor.mv.tool.editor.FileRecordDocumentProvider;
import com.soltanor.mv.tool.editor.FileRecordEditorInput;
import com.soltanor.mv.tool.provider.WSConfigurationProvider;
import com.soltanor.mv.tool.utilities.MVServerUtility;
import com.soltanor.mv.tool.utilities.TLUtil;

/**
 * The jobs of the Servers view against the MV stand-in, then the rules they rest on.
 */
public class MvServersTest
{
	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.start();
	}

	/** The servers a new WSConfiguration reads from the same WSP.xml, as after a restart. */
	private static MvConnectionDescriptor afterRestart(String name)
	{
		WSConfiguration restarted = new WSConfiguration(WSConfigurationProvider.getInstance().getWSConfiguration().getFileName());
		for (MvConnectionDescriptor server : Collections.list(restarted.enumerateMvConnection()))
		{
			if (name.equals(server.getName()))
			{
				return server;
			}
		}
		return null;
	}

	private static MvConnectionDescriptor connected(String name) throws Exception
	{
		MvConnectionDescriptor server = StandIns.server(name);
		assertTrue(MVServerUtility.connectToMVServer(server, null));
		return server;
	}

	private static List<String> texts(Object[] nodes)
	{
		List<String> texts = new ArrayList<String>();
		for (Object node : nodes)
		{
			texts.add(((IModelObject) node).getText());
		}
		return texts;
	}

	/** An added server is in WSP.xml with all its settings when the program starts again. */
	@Test
	public void addedServerSurvivesRestart() throws Exception
	{
		MvConnectionDescriptor server = StandIns.server("added");
		server.setPassword(TLUtil.encrypt("secret"));
		WSConfigurationProvider.getInstance().getWSConfiguration().addMvConnection(server);

		MvConnectionDescriptor read = afterRestart("added");
		assertEquals(server, read);
		assertEquals("secret", TLUtil.decrypt(read.getPassword()));
	}

	/** Test Connection: a new MVConnection to the stand-in passes the MVSP version check. */
	@Test
	public void testConnectionPassesVersionCheck() throws Exception
	{
		MvConnectionDescriptor server = StandIns.server("test");
		MVConnection connection = new MVConnection(server.getHost(), Integer.parseInt(server.getPort()), server.getUser(),
				TLUtil.decrypt(server.getPassword()), server.getUseSSL(), false);
		TLUtil.getInstance().checkMVSPVersion(connection);
		connection.close();
	}

	/** Connecting lists the server's accounts, sorted, as its children. */
	@Test
	public void connectListsAccounts() throws Exception
	{
		MvConnectionDescriptor server = connected("connect");
		assertTrue(server.isConnected());
		assertEquals(List.of("HR", "SALES"), texts(server.getChildren()));
	}

	/**
	 * An account shows its files (a file with two data parts as "DICT,DATA") and its
	 * catalogued subroutines; a file lists its record ids.
	 */
	@Test
	public void browseAccountFilesSubroutinesAndRecords() throws Exception
	{
		Account sales = connected("browse").getAcount("SALES");
		Object[] groups = sales.getChildren();
		FileParentDescriptor files = (FileParentDescriptor) groups[0];
		FileParentDescriptor subroutines = (FileParentDescriptor) groups[1];

		assertEquals(List.of("CUSTOMERS", "ORDERS", "ORDERS,ORDERS.2023"), texts(files.getChildren()));
		assertEquals(List.of("ADDNUMBERS", "GETCUSTOMER", "ORDERTOTAL"), texts(subroutines.getChildren()));
		SubroutineDescriptor sub = (SubroutineDescriptor) subroutines.getChildren()[2];
		assertEquals("BP", sub.getFileName());
		assertEquals("SALES", sub.getAccountName());

		FileDescriptor orders = (FileDescriptor) files.getChildren()[2];
		assertEquals(List.of("O4001"), texts(orders.getRecords().toArray()));
		FileDescriptor customers = (FileDescriptor) files.getChildren()[0];
		assertEquals(List.of("C100", "C200", "C300", "C400"), texts(customers.getRecords().toArray()));
	}

	/**
	 * As the operation pages read it: the dictionary of a file as ADIs with their fields and
	 * types, and a subroutine's signature with its last argument as the output.
	 */
	@Test
	public void readFileDictionaryAndSubroutineSignature() throws Exception
	{
		MvConnectionDescriptor server = StandIns.server("dictionary");
		assertTrue(TLUtil.getInstance().listFiles(server, "SALES", "").length >= 3);

		List<MVADIDefinition> adis = TLUtil.getInstance().listMVADI(server, "SALES", "", "CUSTOMERS");
		MVADIDefinition balance = null;
		for (MVADIDefinition adi : adis)
		{
			if (adi.getId().equals("BALANCE"))
			{
				balance = adi;
			}
		}
		assertEquals(6, adis.size());
		assertEquals(3, balance.getAttribute());
		assertEquals("decimal", balance.getDataType());

		SubroutineDescriptor sub = TLUtil.getInstance().getSubroutineDescriptor(server, "HR", "hr2024", "RAISE");
		assertEquals("HR.BP", sub.getFileName());
		ArgumentDescriptor[] args = sub.getArgument();
		assertEquals(3, args.length);
		assertEquals("EMPID", args[0].getName());
		assertEquals("input", args[1].getUsage().toString());
		assertEquals("NEWSALARY", args[2].getName());
		assertEquals("output", args[2].getUsage().toString());
	}

	/** Disconnecting drops the accounts; connecting again lists each account once. */
	@Test
	public void disconnectDropsAccountsAndReconnects() throws Exception
	{
		MvConnectionDescriptor server = connected("disconnect");
		server.disconnect();
		assertFalse(server.isConnected());
		assertNull(server.getMvConnection());
		assertEquals(0, server.getChildren().length);

		assertTrue(MVServerUtility.connectToMVServer(server, null));
		assertEquals(List.of("HR", "SALES"), texts(server.getChildren()));
	}

	/** A deleted server is gone from WSP.xml after a restart. */
	@Test
	public void deletedServerIsGoneAfterRestart() throws Exception
	{
		WSConfigurationProvider.getInstance().getWSConfiguration().addMvConnection(StandIns.server("deleted"));
		MvConnectionDescriptor read = afterRestart("deleted");

		new WSConfiguration(WSConfigurationProvider.getInstance().getWSConfiguration().getFileName()).removeMvConnection(read);
		assertNull(afterRestart("deleted"));
	}

	/**
	 * A record opens with its attributes on lines, and the saved text is written back with
	 * its lines as attributes; here on a file whose data part is named apart from its dictionary.
	 */
	@Test
	public void editRecordAndSaveItBack() throws Exception
	{
		MvConnectionDescriptor server = connected("edit");
		FileParentDescriptor files = server.getAcount("SALES").getAccFilesContainer();
		FileDescriptor orders = (FileDescriptor) files.getChildren()[2];
		FileRecordEditorInput input = new FileRecordEditorInput(new FileRecordDescriptor(orders, "O4001"));

		FileRecordDocumentProvider provider = new FileRecordDocumentProvider();
		provider.connect(input);
		IDocument document = provider.getDocument(input);
		String original = document.get();
		assertTrue(original, original.startsWith("C300\r\n2023-11-18\r\n"));

		document.set(original.replaceFirst("LADDER", "STEP LADDER"));
		provider.saveDocument(null, input, document, true);
		provider.disconnect(input);

		MVConnection connection = new MVConnection(server.getHost(), Integer.parseInt(server.getPort()), "DM", "", false, false);
		String record = connection.fileRead("SALES,ORDERS,ORDERS.2023,", "O4001");
		connection.fileWrite("SALES,ORDERS,ORDERS.2023,", "O4001", original.replace("\r\n", "\u00fe"));
		connection.close();
		assertEquals(original.replaceFirst("LADDER", "STEP LADDER").replace("\r\n", "\u00fe"), record);
	}

	/** TLUtil.checkMVSPVersion: 1.5 with build 1 or later passes; minor 10 reads as 1.1. */
	@Test
	public void versionCheckRule() throws Exception
	{
		for (String passes : new String[] { "1.5.1", "1.6", "2.0.0" })
		{
			TLUtil.getInstance().checkMVSPVersion(passes);
		}
		for (String fails : new String[] { "1.5", "1.5.0", "1.10" })
		{
			try
			{
				TLUtil.getInstance().checkMVSPVersion(fails);
				fail(fails + " passed the version check");
			}
			catch (MVException e)
			{
				assertTrue(e.getErrorMessage(), e.getErrorMessage().contains(fails));
			}
		}
	}

	/** A wrong password and a port where nothing listens end in an MVException with a message. */
	@Test
	public void failedLoginEndsInMVException() throws Exception
	{
		int deadPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			deadPort = socket.getLocalPort();
		}
		String[][] logins = { { Integer.toString(StandIns.mvPort), "wrong" }, { Integer.toString(deadPort), "" } };
		for (String[] login : logins)
		{
			try
			{
				new MVConnection("localhost", Integer.parseInt(login[0]), "DM", login[1], false, false);
				fail("login on port " + login[0] + " succeeded");
			}
			catch (MVException e)
			{
				assertFalse(e.getErrorMessage().isEmpty());
			}
		}
	}

	/** TLUtil.logTo passes with the account's password only, and fails for an unknown account. */
	@Test
	public void logToNeedsAccountAndPassword() throws Exception
	{
		MvConnectionDescriptor server = StandIns.server("logto");
		assertArrayEquals(new boolean[] { true, false, false }, new boolean[] {
				TLUtil.getInstance().logTo(server, "HR", "hr2024"),
				TLUtil.getInstance().logTo(server, "HR", ""),
				TLUtil.getInstance().logTo(server, "NOSUCH", "") });
	}
}
