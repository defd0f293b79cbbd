/*
 * Starts Main in a child JVM that uses this JVM's java binary and class path. The given JVM
 * options go before the main class, followed by the site root src/main/site (relative to the
 * working directory) and a free port on 127.0.0.1. The child's stdout and stderr both go to a temp
 * file. get and body send requests through one shared java.net.http client, and close stops the
 * process and deletes the file.
 */
package pt.sapo.travelapi.site;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the program started as the README starts it, in a process of its own on a free
 * port, its output kept in a file.
 */
class RunningService implements AutoCloseable
{
	private static final HttpClient client = HttpClient.newHttpClient();

	final Process process;

	final Path output;

	private final int port;

	RunningService(String... jvmOptions) throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is then closed so the child
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		output = Files.createTempFile("travel-api", ".log");
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(jvmOptions));
		command.addAll(Arrays.asList(Main.class.getName(), "-r", "src/main/site", "-h", "127.0.0.1", "-p", String.valueOf(port)));
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
		// Checks every 100 ms, up to 300 times (30 s in all), until "Server Started" appears in
		// the output or the process ends. The constructor returns in either case.
		for (int i = 0; i < 300 && process.isAlive() && !output().contains("Server Started"); i++)
		{
			Thread.sleep(100);
		}
	}

	String output() throws Exception
	{
		return new String(Files.readAllBytes(output), "UTF-8");
	}

	HttpResponse<byte[]> get(String path, String... headers) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
		// HttpRequest.Builder.headers rejects an empty array, so it is called only when pairs were
		// given. The pairs must come as name, value, name, value.
		if (headers.length > 0)
		{
			request.headers(headers);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	String body(String path, String... headers) throws Exception
	{
		return new String(get(path, headers).body(), "UTF-8");
	}

	@Override
	public void close() throws Exception
	{
		process.destroy();
		// Waits up to 10 s for the process to end before its log file is deleted.
		process.waitFor(10, TimeUnit.SECONDS);
		Files.delete(output);
	}
}
