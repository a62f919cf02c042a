package com.jalrorel.game.farmfrenzy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the news service's feed and picture server (YCNetworkService, YCNetworkDownloader):
 * answers GET /NAME?... with the file NAME of the folder it is given (the news XML, pictures),
 * 404 for any other. Runs point the feed at it with -Dyc.news.url=URL/NAME.xml, e.g.
 * java -cp target/classes com.jalrorel.game.farmfrenzy.NewsFeedServer DIR [PORT [SECONDS]]
 */
public class NewsFeedServer extends LoopbackHttpServer {

	private final File dir;

	public NewsFeedServer(File dir, int port) throws IOException {
		super(port);
		this.dir = dir;
	}

	protected byte[] answer(String method, String path, byte[] body) {
		String name = path.split("\\?")[0].substring(1);
		File f = new File(dir, name);
		try {
			return (method.equals("GET") && !name.contains("..") && f.isFile()) ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		serveFor(new NewsFeedServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0), args, 2);
	}
}
