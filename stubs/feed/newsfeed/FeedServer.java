/*
 * Stand-in for the news feed server and for Twitter's status-update call, which can't be had
 * here. The app reaches it through the JVM's proxy settings (http.proxyHost/http.proxyPort), so
 * its URLs stay as written. It serves, from a data file of articles:
 *   /news/android/NewsOut.asp  the section's items newer than timestamp, newest first, at most display
 *   /news/article.asp          an article's page, EUC-KR HTML in the shape the mail code reads
 *   /news/images/<num>.png     an article's image: <num>.png beside the data file
 *   /statuses/update.xml       a tweet: basic auth required; the account and status are recorded
 * The data file has a line per article, tab-separated: section code, article number, date
 * (yyyy-MM-dd HH:mm:ss), title, subtitle, body, and the parent's article number for a related
 * item. Lines starting with # are comments.
 * Run on its own: java stubs/feed/newsfeed/FeedServer.java PORT DATAFILE
 */
package newsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {
	public static final String HOST = "http://www.newsfeed.example";

	static class Article {
		String strSection, strArtNum, strDate, strTitle, strSub, strBody, strParent;
		List<Article> listRelated = new ArrayList<>();
	}

	private final HttpServer m_server;
	private final File m_dirImage;
	private final List<Article> m_listMain = new ArrayList<>();
	private final Map<String, Article> m_mapArticle = new HashMap<>();
	/** Each accepted tweet as {account, status}. */
	public final List<String[]> m_listTweet = Collections.synchronizedList(new ArrayList<>());

	public FeedServer(int nPort, File fData) throws IOException {
		m_dirImage = fData.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(fData.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t", -1);
			Article a = new Article();
			a.strSection = f[0]; a.strArtNum = f[1]; a.strDate = f[2]; a.strTitle = f[3];
			a.strSub = f[4]; a.strBody = f[5]; a.strParent = (f.length > 6) ? f[6] : "";
			m_mapArticle.put(a.strArtNum, a);
			if (a.strParent.isEmpty())
				m_listMain.add(a);
			else
				m_mapArticle.get(a.strParent).listRelated.add(a);
		}
		// newest first
		m_listMain.sort((a, b) -> b.strDate.compareTo(a.strDate));

		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
		m_server.createContext("/", this::fnHandle);
		m_server.start();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void fnHandle(HttpExchange ex) throws IOException {
		try {
			String strPath = ex.getRequestURI().getPath();
			Map<String, String> query = fnQuery(ex.getRequestURI().getRawQuery());
			if (strPath.endsWith("/NewsOut.asp"))
				fnSend(ex, 200, "text/xml; charset=utf-8", fnFeed(query).getBytes(StandardCharsets.UTF_8));
			else if (strPath.equals("/news/article.asp") && m_mapArticle.containsKey(query.get("article_num")))
				fnSend(ex, 200, "text/html; charset=euc-kr", fnPage(m_mapArticle.get(query.get("article_num"))).getBytes("EUC-KR"));
			else if (strPath.startsWith("/news/images/") && new File(m_dirImage, strPath.substring(13)).isFile())
				fnSend(ex, 200, "image/png", Files.readAllBytes(new File(m_dirImage, strPath.substring(13)).toPath()));
			else if (strPath.equals("/statuses/update.xml"))
				fnTweet(ex);
			else
				fnSend(ex, 404, "text/plain", "not found".getBytes());
		} finally {
			ex.close();
		}
	}

	private String fnFeed(Map<String, String> query) {
		String strSection = query.getOrDefault("section", "");
		String strTime = query.getOrDefault("timestamp", "");
		int nDisplay = Integer.parseInt(query.getOrDefault("display", "30"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss><channel>\n");
		int nCnt = 0;
		for (Article a : m_listMain) {
			if (nCnt >= nDisplay)
				break;
			if (!a.strSection.equals(strSection) || a.strDate.compareTo(strTime) <= 0)
				continue;
			nCnt++;
			sb.append("<item>").append(fnTag("article_num", a.strArtNum)).append(fnTag("title", a.strTitle))
				.append(fnTag("subTitle", a.strSub)).append(fnTag("pubDate", a.strDate))
				.append(fnTag("link", fnLink(a))).append(fnTag("image", fnImage(a))).append('\n');
			for (Article r : a.listRelated)
				sb.append("<r_item>").append(fnTag("r_article_num", r.strArtNum)).append(fnTag("r_title", r.strTitle))
					.append(fnTag("r_subTitle", r.strSub)).append(fnTag("r_link", fnLink(r)))
					.append(fnTag("r_image", fnImage(r))).append("</r_item>\n");
			sb.append("</item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	private static String fnLink(Article a) {
		return HOST + "/news/article.asp?article_num=" + a.strArtNum;
	}

	private String fnImage(Article a) {
		return new File(m_dirImage, a.strArtNum + ".png").isFile() ? HOST + "/news/images/" + a.strArtNum + ".png" : "";
	}

	private static String fnTag(String strTag, String strText) {
		String s = strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + strTag + ">" + s + "</" + strTag + ">";
	}

	private static String fnPage(Article a) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=euc-kr\">\n"
			+ "<title>" + a.strTitle + "</title></head><body>\n"
			+ "<div class=\"article\">\n"
			+ "<h1>" + a.strTitle + "</h1>\n"
			+ "<span class=\"date\">기사입력 " + a.strDate + "</span>\n"
			+ "<BR clear=\"all\"/>\n"
			+ a.strBody + "\n"
			+ "</div>\n"
			+ "</body></html>\n";
	}

	private void fnTweet(HttpExchange ex) throws IOException {
		String strAuth = ex.getRequestHeaders().getFirst("Authorization");
		String strAccount = "";
		if (strAuth != null && strAuth.startsWith("Basic "))
			strAccount = new String(Base64.getDecoder().decode(strAuth.substring(6).trim()), StandardCharsets.UTF_8);
		String strID = strAccount.contains(":") ? strAccount.substring(0, strAccount.indexOf(':')) : "";
		// Any Basic credentials with a non-empty name before the colon are accepted and the
		// password is never checked, unlike Twitter, which answered wrong credentials with 401.
		if (!"POST".equals(ex.getRequestMethod()) || strID.isEmpty()) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Twitter API\"");
			fnSend(ex, 401, "text/xml", "<hash><error>Could not authenticate you.</error></hash>".getBytes());
			return;
		}
		String strStatus = fnQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("status", "");
		m_listTweet.add(new String[] {strAccount, strStatus});
		String strXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status>" + fnTag("text", strStatus)
			+ "<user>" + fnTag("screen_name", strID) + "</user></status>\n";
		fnSend(ex, 200, "text/xml; charset=utf-8", strXml.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> fnQuery(String strQuery) {
		Map<String, String> map = new HashMap<>();
		if (strQuery != null)
			for (String p : strQuery.split("&")) {
				int n = p.indexOf('=');
				if (n > 0)
					map.put(p.substring(0, n), URLDecoder.decode(p.substring(n + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void fnSend(HttpExchange ex, int nCode, String strType, byte[] data) throws IOException {
		ex.getResponseHeaders().add("Content-Type", strType);
		ex.sendResponseHeaders(nCode, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		FeedServer server = new FeedServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("news feed stand-in on 127.0.0.1:" + server.getPort() + "; point http.proxyHost/http.proxyPort at it");
	}
}
