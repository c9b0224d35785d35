package com.soltanor.mv.tool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;

import stubs.mvserver.MvServer;
import stubs.wsserver.WsServer;

/**
 * Test helper: starts the two stand-in servers once per test run, on free localhost ports, with a
 * copy of stubs/data/mv, and points the program's workspace (WSP.xml) at a new folder.
 */
public final class StandIns
{
	public static int mvPort;
	public static WsServer ws;

	public static synchronized void start() throws Exception
	{
		if (ws != null)
		{
			return;
		}
		Path data = Files.createTempDirectory("mvdata");
		Path source = new File("../stubs/data/mv").toPath();
		try (Stream<Path> files = Files.walk(source))
		{
			for (Path from : (Iterable<Path>) files::iterator)
			{
				Path to = data.resolve(source.relativize(from).toString());
				if (Files.isDirectory(from))
				{
					Files.createDirectories(to);
				}
				else
				{
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		mvPort = new MvServer(0, data.toFile()).start();
		ws = new WsServer(0, 0, "localhost", mvPort);
		ws.start();
		System.setProperty("osgi.instance.area", Files.createTempDirectory("workspace").toUri().toString());
	}

	/** An MV server connection to the MV stand-in, as the Create Server wizard makes it. */
	public static MvConnectionDescriptor server(String name) throws IOException
	{
		MvConnectionDescriptor server = new MvConnectionDescriptor();
		server.setDefaultValue();
		server.setName(name);
		server.setHost("localhost");
		server.setPort(Integer.toString(mvPort));
		return server;
	}

	/** A provider on the web services stand-in with its default login. */
	public static WebServiceProviderDescriptor provider(String name)
	{
		WebServiceProviderDescriptor provider = new WebServiceProviderDescriptor();
		provider.setDefaultValue();
		provider.setName(name);
		provider.setHost("localhost");
		provider.setPort(Integer.toString(ws.getXqjPort()));
		return provider;
	}
}
