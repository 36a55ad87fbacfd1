/*
 * Stand-in for the UIF server (not part of the library): the HTTP and HTTPS front end. HEAD
 * opens the connection (settings headers and a session cookie), POST carries a binary or XML
 * payload, gzipped or not, or a multipart upload; a Download answers an attachment. Moved
 * paths answer a Location header.
 */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StandInHttp implements HttpHandler
{
	private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

	private final StandInCore m_Core;
	private final HttpServer m_Server;
	private final ExecutorService m_Executor = Executors.newCachedThreadPool();

	/** Listens on host:port; with secure, as HTTPS with a self-signed certificate made now. */
	StandInHttp(StandInCore core, String host, int port, boolean secure) throws Exception
	{
		m_Core = core;
		InetSocketAddress addr = new InetSocketAddress(host, port);
		if (secure)
		{
			HttpsServer https = HttpsServer.create(addr, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(selfSigned(host)));
			m_Server = https;
		}
		else
			m_Server = HttpServer.create(addr, 0);
		m_Server.createContext("/", this);
		m_Server.setExecutor(m_Executor);
		m_Server.start();
	}

	void stop()
	{
		m_Server.stop(0);
		m_Executor.shutdownNow();
	}

	/** A key pair and self-signed certificate for host, made with the JDK's keytool. */
	private SSLContext selfSigned(String host) throws Exception
	{
		File ks = File.createTempFile("uif-standin", ".p12");
		ks.delete();
		char[] pwd = m_Core.randomToken().toCharArray();
		String san = (host.matches("[0-9.]+") || host.contains(":") ? "SAN=ip:" : "SAN=dns:") + host;
		try
		{
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
					+ "keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity",
					"7", "-dname", "CN=" + host, "-ext", san, "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", new String(pwd), "-keypass", new String(pwd)).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				throw new IOException("keytool failed: " + out);
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks))
			{
				store.load(in, pwd);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pwd);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		}
		finally
		{
			ks.delete();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			Headers in = ex.getRequestHeaders(), out = ex.getResponseHeaders();
			if (in.get("Cookie") != null)
				m_Core.getReceivedCookies().addAll(in.get("Cookie"));
			String path = ex.getRequestURI().getPath();
			String moved = m_Core.setting("moved." + path, null);
			if (moved != null)
			{
				out.set("Location", moved);
				ex.sendResponseHeaders(301, -1);
			}
			else if (!path.equals(m_Core.setting("http.path", "/uif")))
				ex.sendResponseHeaders(404, -1);
			else if ("HEAD".equals(ex.getRequestMethod()))
			{
				out.set("Encrypt-Pwd", m_Core.setting("encrypt.pwd", "false"));
				String timeout = m_Core.setting("timeout.secs", null);
				if (timeout != null)
					out.set("Timeout-Secs", timeout);
				if (Boolean.parseBoolean(m_Core.setting("xml.serialize", "false")))
				{
					out.set("XML-Serialize", "true");
					out.set("XML-Compare", m_Core.setting("xml.compare", "false"));
					out.set("XML-Print", m_Core.setting("xml.print", "false"));
				}
				out.add("Set-Cookie", m_Core.setting("cookie.name", "UIFSESSIONID") + "=" + m_Core.randomToken()
						+ "; Path=/");
				ex.sendResponseHeaders(200, -1);
			}
			else if ("POST".equals(ex.getRequestMethod()))
				post(ex);
			else
				ex.sendResponseHeaders(405, -1);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			ex.close();
		}
	}

	private void post(HttpExchange ex) throws IOException
	{
		Headers in = ex.getRequestHeaders(), out = ex.getResponseHeaders();
		byte[] body = ex.getRequestBody().readAllBytes();
		// the header is trusted: a body marked gzip is gunzipped, whatever its content type
		if ("gzip".equalsIgnoreCase(in.getFirst("Content-Encoding")))
			body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
		String ctype = in.getFirst("Content-Type") != null ? in.getFirst("Content-Type") : "";
		List<AttachmentVo> atts = new ArrayList<AttachmentVo>();
		Charset xml = null;
		if (ctype.toLowerCase().startsWith("multipart/form-data"))
		{
			byte[] all = body;
			body = null;
			for (Part part : parts(all, params(ctype).get("boundary")))
			{
				String name = params(part.header("content-disposition")).get("name");
				String pctype = part.header("content-type");
				if ("RequestPayload".equals(name) || "XmlRequestPayload".equals(name))
				{
					body = part.m_Data;
					xml = "XmlRequestPayload".equals(name) ? charset(pctype) : null;
				}
				else if (name != null)
					atts.add(attachment(part, AttachmentVo.decode(name), pctype));
			}
			if (body == null)
			{
				ex.sendResponseHeaders(400, -1);
				return;
			}
		}
		else if (ctype.toLowerCase().startsWith("text/xml"))
			xml = charset(ctype);
		StandInCore.Reply r = m_Core.process(body, xml, atts.toArray(new AttachmentVo[0]), true);
		out.set("ASCFServer-Elapsed-Nano", Long.toString(r.m_Nanos));
		if (r.m_Attachment != null)
		{
			AttachmentVo att = r.m_Attachment;
			out.set("Content-Disposition", "attachment; name=\"" + encode(att.getName()) + "\"; filename=\""
					+ encode(att.getFileName()) + "\"");
			// a text attachment names its charset, a binary one does not
			out.set("Content-Type", att.getMimeType()
					+ (att.getMimeType().startsWith("text/") ? "; charset=" + att.getCharset() : ""));
			ex.sendResponseHeaders(200, att.getLength() > 0 ? att.getLength() : -1);
			try (InputStream is = att.getInputStream(); OutputStream os = ex.getResponseBody())
			{
				is.transferTo(os);
			}
			return;
		}
		byte[] resp = r.m_Body;
		out.set("Content-Type", xml != null ? "text/xml; charset=UTF-8" : "application/octet-stream");
		String accept = in.getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip") && Boolean.parseBoolean(m_Core.setting("compress.response", "false")))
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos))
			{
				gz.write(resp);
			}
			resp = bos.toByteArray();
			out.set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, resp.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(resp);
		}
	}

	/** One part of a multipart body: its headers (names in lower case) and content. */
	private static final class Part
	{
		final Map<String, String> m_Headers = new HashMap<String, String>();
		byte[] m_Data;

		String header(String name)
		{
			return m_Headers.containsKey(name) ? m_Headers.get(name) : "";
		}
	}

	private static List<Part> parts(byte[] body, String boundary)
	{
		// ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body
		String text = new String(body, LATIN1), delim = "--" + boundary;
		List<Part> ret = new ArrayList<Part>();
		int pos = text.indexOf(delim);
		while (pos >= 0 && !text.startsWith("--", pos + delim.length()))
		{
			int start = text.indexOf("\r\n", pos) + 2, next = text.indexOf("\r\n" + delim, start);
			int hdrEnd = text.indexOf("\r\n\r\n", start - 2);
			if (start < 2 || next < 0 || hdrEnd < 0 || hdrEnd > next)
				break;
			Part part = new Part();
			for (String line : text.substring(start, Math.max(start, hdrEnd)).split("\r\n"))
			{
				int c = line.indexOf(':');
				if (c > 0)
					part.m_Headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
			}
			part.m_Data = text.substring(hdrEnd + 4, next).getBytes(LATIN1);
			ret.add(part);
			pos = next + 2;
		}
		return ret;
	}

	/** An uploaded part; its decoded name is "name=<attachment name>; id=<request item id>". */
	private static AttachmentVo attachment(Part part, String name, String ctype)
	{
		int id = name.lastIndexOf("; id=");
		String file = params(part.header("content-disposition")).get("filename");
		String cs = params(ctype).get("charset");
		AttachmentVo att = new AttachmentVo(file == null ? "" : AttachmentVo.decode(file),
				new ByteArrayInputStream(part.m_Data), part.m_Data.length,
				name.substring(name.startsWith("name=") ? 5 : 0, id < 0 ? name.length() : id),
				cs != null ? cs : AttachmentVo.DEF_CHARSET, ctype.length() > 0 ? ctype.split(";")[0].trim()
						: AttachmentVo.DEF_MIME_TYPE);
		att.setRequestId_(id < 0 ? null : name.substring(id + 5));
		return att;
	}

	private static String encode(String s)
	{
		return AttachmentVo.encode(AttachmentVo.encodeCommaSemiColon(s));
	}

	private static Charset charset(String ctype)
	{
		String cs = params(ctype).get("charset");
		return cs != null ? Charset.forName(cs) : Charset.defaultCharset();
	}

	/**
	 * The parameters of a header value such as Content-Type or Content-Disposition, keys in lower
	 * case. A quoted value may hold ';', ',' and spaces: it ends at the quote that is followed by
	 * the next parameter or the end.
	 */
	private static Map<String, String> params(String header)
	{
		Map<String, String> ret = new HashMap<String, String>();
		int i = header.indexOf(';');
		while (i >= 0)
		{
			int eq = header.indexOf('=', i);
			if (eq < 0)
				break;
			String key = header.substring(i + 1, eq).trim().toLowerCase();
			int p = eq + 1;
			while (p < header.length() && header.charAt(p) == ' ')
				p++;
			String val;
			if (p < header.length() && header.charAt(p) == '"')
			{
				int q = header.indexOf('"', p + 1);
				while (q >= 0 && !header.substring(q + 1).matches("(?s)\\s*(;\\s*[\\w-]+\\s*=.*)?"))
					q = header.indexOf('"', q + 1);
				if (q < 0)
					q = header.length();
				val = header.substring(p + 1, q);
				i = header.indexOf(';', Math.min(q, header.length()));
			}
			else
			{
				i = header.indexOf(';', p);
				val = header.substring(p, i < 0 ? header.length() : i).trim();
			}
			ret.put(key, val);
		}
		return ret;
	}
}
