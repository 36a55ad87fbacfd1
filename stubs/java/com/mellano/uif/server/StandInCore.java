/*
 * Stand-in for the UIF server (not part of the library): the request-processing core shared by
 * the HTTP, RMI and in-process front ends. It reads a RequestPayloadVo, checks the ticket, runs
 * the uif.* services and the demo services of the configured backends, and writes back one
 * ResponsePayloadVo. What the clients sent (log records, uploads, cookies, closed handles) is
 * kept here for tests to read.
 */
package com.mellano.uif.server;

import mellano.core.util.VoUtil;

import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.AuthenticatedSessionRequiredException;
import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.BackendNotAvailableException;
import com.mellano.uif.common.InvalidPatternMatchException;
import com.mellano.uif.common.LogRecordInfo;
import com.mellano.uif.common.MetadataRetriever;
import com.mellano.uif.common.PasswordChangeException;
import com.mellano.uif.common.PasswordExpiredException;
import com.mellano.uif.common.ServiceNotFoundException;
import com.mellano.uif.common.SessionTimedOutException;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.BackendInfoVo;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.RequestGroupVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.common.datatype.SvcParamDefVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.CRC32;

/**
 * Each call to process times itself and turns any failure, including one in deserializing the
 * request, into a ResponsePayloadVo carrying the error. The reply goes back in the same format as
 * the request, XML or binary. Tickets live in a static map keyed by the ticket.realm setting, so
 * every core built with the same realm shares them. A session expires when it is next looked up
 * after ticket.lifetime.secs of disuse. In a transaction-enabled group, the first failure stops
 * the group: every other item answers a rollback error, and any cursor handles those items opened
 * are dropped.
 */
public final class StandInCore
{
	private static final XdoFactory FACTORY = new XdoFactory() {};

	/** The demo services: name, description, input params, output params ("name:type,..."). */
	private static final String[][] DEMO_SERVICES = {
		{ "Echo", "Returns a copy of the input", "", "" },
		{ "Add", "Adds A and B", "A:java.lang.Number,B:java.lang.Number", "Sum:java.lang.Number" },
		{ "Upper", "Upper-cases Text", "Text:java.lang.String", "Text:java.lang.String" },
		{ "Sleep", "Sleeps Millis milliseconds", "Millis:java.lang.Long", "Slept:java.lang.Long" },
		{ "Fail", "Fails with Message", "Message:java.lang.String", "" },
		{ "OpenCursor", "Opens a cursor over Rows rows", "Rows:java.lang.Integer", "Rows:java.lang.Integer" },
		{ "UploadInfo", "Describes the uploaded attachments", "", "Count:java.lang.Integer,Uploads:com.mellano.uif.common.datatype.Xdo[]" },
		{ "Download", "Answers Text repeated Repeat times as the attachment FileName, of type MimeType",
			"Text:java.lang.String,Repeat:java.lang.Integer,FileName:java.lang.String,Name:java.lang.String,MimeType:java.lang.String", "" } };

	/** One reply: the serialized ResponsePayloadVo, or a download attachment instead. */
	static final class Reply
	{
		byte[] m_Body;
		AttachmentVo m_Attachment;
		long m_Nanos;
	}

	/** An uploaded attachment as the server received it. */
	public static final class Upload
	{
		public final String m_RequestId, m_Name, m_FileName, m_MimeType, m_Charset;
		public final long m_Length, m_Crc32;

		Upload(AttachmentVo att, long length, long crc)
		{
			m_RequestId = att.getRequestId_();
			m_Name = att.getName();
			m_FileName = att.getFileName();
			m_MimeType = att.getMimeType();
			m_Charset = att.getCharset();
			m_Length = length;
			m_Crc32 = crc;
		}
	}

	private static final class Session
	{
		final String m_Ticket, m_User;
		volatile long m_LastUse = System.currentTimeMillis();
		final Set<String> m_Disabled = ConcurrentHashMap.newKeySet();

		Session(String ticket, String user)
		{
			m_Ticket = ticket;
			m_User = user;
		}
	}

	private final Properties m_Settings;
	private final SecureRandom m_Random = new SecureRandom();
	private final Map<String, String> m_Passwords = new ConcurrentHashMap<String, String>();
	private final Set<String> m_Expired = ConcurrentHashMap.newKeySet();
	/** Sessions by ticket, per ticket realm: the stand-ins of one realm accept each other's tickets. */
	private static final Map<String, Map<String, Session>> s_Realms = new ConcurrentHashMap<String, Map<String, Session>>();
	private final Map<String, Session> m_Sessions;
	private final Map<Long, String> m_OpenHandles = new ConcurrentHashMap<Long, String>();
	private final List<Long> m_ClosedHandles = new CopyOnWriteArrayList<Long>();
	private final List<LogRecordInfo> m_LogRecords = new CopyOnWriteArrayList<LogRecordInfo>();
	private final List<Upload> m_Uploads = new CopyOnWriteArrayList<Upload>();
	private final List<String> m_Cookies = new CopyOnWriteArrayList<String>();

	StandInCore(Properties settings)
	{
		m_Settings = settings;
		m_Sessions = s_Realms.computeIfAbsent(setting("ticket.realm", "uif"), r -> new ConcurrentHashMap<String, Session>());
		for (String user : list("users"))
		{
			m_Passwords.put(user, setting("user." + user + ".password", ""));
			if (Boolean.parseBoolean(setting("user." + user + ".expired", "false")))
				m_Expired.add(user);
		}
	}

	/** The LogRecordInfos received by uif.Log, in order. */
	public List<LogRecordInfo> getLogRecords()
	{
		return m_LogRecords;
	}

	/** The attachments received by UploadInfo, in order. */
	public List<Upload> getUploads()
	{
		return m_Uploads;
	}

	/** Every Cookie header the HTTP front ends received, in order. */
	public List<String> getReceivedCookies()
	{
		return m_Cookies;
	}

	/** The handles opened by OpenCursor and not closed yet, with what they belong to. */
	public Map<Long, String> getOpenHandles()
	{
		return m_OpenHandles;
	}

	/** The handles closed by uif.CloseOperationHandle, in order. */
	public List<Long> getClosedHandles()
	{
		return m_ClosedHandles;
	}

	/** The current password of a user, null for an unknown one. */
	public String getPassword(String user)
	{
		return user == null ? null : m_Passwords.get(user);
	}

	String setting(String key, String def)
	{
		String val = m_Settings.getProperty(key, "").trim();
		return val.length() > 0 ? val : def;
	}

	List<String> list(String key)
	{
		List<String> ret = new ArrayList<String>();
		for (String s : setting(key, "").split(","))
		{
			if (s.trim().length() > 0)
				ret.add(s.trim());
		}
		return ret;
	}

	String randomToken()
	{
		byte[] b = new byte[18];
		m_Random.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	/**
	 * Handles one request: xml is the charset of an XML payload, null for a binary one. With
	 * canDownload false a Download answers an error instead of an attachment.
	 */
	Reply process(byte[] data, Charset xml, AttachmentVo[] attachments, boolean canDownload)
	{
		long start = System.nanoTime();
		Reply reply = new Reply();
		ResponsePayloadVo resp;
		try
		{
			if (xml != null)
				XStreamUtil.initXStream();
			RequestPayloadVo req = (RequestPayloadVo) (xml == null ? VoUtil.deserializeVo(data)
					: XStreamUtil.fromXML(new String(data, xml)));
			resp = process(req, attachments, canDownload, reply);
		}
		catch (Throwable t)
		{
			resp = new ResponsePayloadVo(t);
		}
		resp.setServerElapsedTime_((System.nanoTime() - start) / 1000000L);
		try
		{
			reply.m_Body = serialize(resp, xml != null);
		}
		catch (Throwable t)
		{
			reply.m_Body = serialize(new ResponsePayloadVo(t), xml != null);
		}
		reply.m_Nanos = System.nanoTime() - start;
		return reply;
	}

	private static byte[] serialize(ResponsePayloadVo resp, boolean xml)
	{
		try
		{
			return xml ? XStreamUtil.toXML(resp).getBytes(StandardCharsets.UTF_8) : VoUtil.serializeVo(resp);
		}
		catch (IOException e)
		{
			throw new UifRuntimeException(e);
		}
	}

	private ResponsePayloadVo process(RequestPayloadVo req, AttachmentVo[] atts, boolean canDownload, Reply reply)
	{
		Session session = null;
		// a login comes without a ticket; every other request needs a valid one
		if (!req.isLoginRequest_())
		{
			session = session(req.getTicket_());
			if (session == null)
				return new ResponsePayloadVo(new SessionTimedOutException());
		}
		List<ResponseItemVo> out = new ArrayList<ResponseItemVo>();
		RequestGroupVo[] groups = req.getRequestGroups();
		for (RequestGroupVo group : groups != null ? groups : new RequestGroupVo[0])
		{
			RequestItemVo[] items = group.getRequestItems();
			ResponseItemVo[] res = new ResponseItemVo[items.length];
			int failed = -1;
			for (int i = 0; i < items.length && failed < 0; i++)
			{
				long t0 = System.nanoTime();
				try
				{
					res[i] = execute(req, session, items[i], atts, canDownload, reply);
				}
				catch (Throwable t)
				{
					res[i] = new ResponseItemVo(items[i], t, (System.nanoTime() - t0) / 1000000L);
					if (group.isTransactionEnabled())
						failed = i;
				}
			}
			// a transaction is all-or-nothing: the rest of the group answers an error too
			for (int i = 0; failed >= 0 && i < items.length; i++)
			{
				if (i == failed)
					continue;
				if (res[i] != null && res[i].getOperationHandle() != null)
					m_OpenHandles.remove(res[i].getOperationHandle().getHandle());
				res[i] = new ResponseItemVo(items[i], new UifRuntimeException("Transaction rolled back: "
						+ items[failed].getServiceName() + " failed"), 0L);
			}
			out.addAll(Arrays.asList(res));
		}
		return new ResponsePayloadVo(out.toArray(new ResponseItemVo[out.size()]));
	}

	private Session session(String ticket)
	{
		Session s = ticket == null ? null : m_Sessions.get(ticket);
		if (s == null)
			return null;
		long now = System.currentTimeMillis();
		long life = Long.parseLong(setting("ticket.lifetime.secs", "0")) * 1000L;
		if (life > 0 && now - s.m_LastUse > life)
		{
			m_Sessions.remove(ticket);
			return null;
		}
		s.m_LastUse = now;
		return s;
	}

	private ResponseItemVo execute(RequestPayloadVo req, Session s, RequestItemVo item, AttachmentVo[] atts,
			boolean canDownload, Reply reply) throws Throwable
	{
		long t0 = System.nanoTime();
		String backend = item.getBackendId(), name = item.getServiceName();
		Xdo in = item.getValue();
		OperationHandleVo handle = null;
		Xdo data = null;
		if (s == null && !name.equals("uif.Login") && !name.equals("uif.LoginUsingTicket"))
			throw new AuthenticatedSessionRequiredException();
		if (RequestItemVo.BACKEND_UIF_SERVER.equals(backend))
			data = uif(req, s, item, in);
		else
		{
			checkService(s, backend, item.getServiceType(), name);
			switch (name)
			{
			case "Echo":
				data = in == null ? null : (Xdo) in.copyData();
				break;
			case "Add":
				Number a = (Number) in.getValue("A"), b = (Number) in.getValue("B");
				data = result("Sum", integral(a) && integral(b) ? (Object) (a.longValue() + b.longValue())
						: (Object) (a.doubleValue() + b.doubleValue()));
				break;
			case "Upper":
				data = result("Text", ((String) in.getValue("Text")).toUpperCase());
				break;
			case "Sleep":
				long ms = ((Number) in.getValue("Millis")).longValue();
				Thread.sleep(ms);
				data = result("Slept", ms);
				break;
			case "Fail":
				throw new UifRuntimeException(String.valueOf(in.getValue("Message")));
			case "OpenCursor":
				Integer rows = (Integer) in.getValue("Rows");
				handle = new OperationHandleVo(null);
				m_OpenHandles.put(handle.getHandle(), s.m_User + ": cursor over " + rows + " rows");
				data = result("Rows", rows);
				break;
			case "UploadInfo":
				data = uploadInfo(item, atts);
				break;
			case "Download":
				if (!canDownload)
					throw new UnsupportedOperationException("Download needs the HTTP or in-process transport");
				reply.m_Attachment = download(in);
				break;
			default:
				throw new ServiceNotFoundException(backend, name);
			}
		}
		Xdo.subsetXdo_(data, item.getResponseSubset());
		return new ResponseItemVo(item, data, handle, (System.nanoTime() - t0) / 1000000L);
	}

	private void checkService(Session s, String backend, String type, String name)
	{
		if (!list("backends").contains(backend))
			throw new ServiceNotFoundException(backend, name);
		if (s.m_Disabled.contains(backend))
			throw new BackendNotAvailableException(backend);
		for (String t : svcTypes(backend))
		{
			if ((type.length() == 0 || type.equals(t)) && list("backend." + backend + ".svc." + t).contains(name))
				return;
		}
		throw new ServiceNotFoundException(backend, name);
	}

	private static boolean integral(Number n)
	{
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	private static Xdo result(String field, Object val)
	{
		Xdo x = FACTORY.createXdo("");
		x.setValue(field, val);
		return x;
	}

	private Xdo uploadInfo(RequestItemVo item, AttachmentVo[] atts) throws IOException
	{
		List<Xdo> ret = new ArrayList<Xdo>();
		for (AttachmentVo att : atts != null ? atts : new AttachmentVo[0])
		{
			if (!item.getRequestId().equals(att.getRequestId_()))
				continue;
			CRC32 crc = new CRC32();
			long len = 0;
			byte[] buf = new byte[8192];
			InputStream is = att.getInputStream();
			for (int n; (n = is.read(buf)) > 0; len += n)
				crc.update(buf, 0, n);
			Upload up = new Upload(att, len, crc.getValue());
			m_Uploads.add(up);
			Xdo x = FACTORY.createXdo("");
			x.setValue("Name", up.m_Name);
			x.setValue("FileName", up.m_FileName);
			x.setValue("MimeType", up.m_MimeType);
			x.setValue("Charset", up.m_Charset);
			x.setValue("Length", len);
			x.setValue("Crc32", up.m_Crc32);
			ret.add(x);
		}
		Xdo data = result("Count", ret.size());
		data.setValue("Uploads", ret.toArray(new Xdo[ret.size()]));
		return data;
	}

	private static AttachmentVo download(Xdo in)
	{
		Object text = in.getValue("Text"), repeat = in.getValue("Repeat");
		StringBuilder buf = new StringBuilder();
		for (int i = repeat == null ? 1 : ((Number) repeat).intValue(); i > 0; i--)
			buf.append(text);
		byte[] content = buf.toString().getBytes(StandardCharsets.UTF_8);
		Object file = in.getValue("FileName"), name = in.getValue("Name"), mime = in.getValue("MimeType");
		return new AttachmentVo(file == null ? "download.txt" : (String) file, new ByteArrayInputStream(content),
				content.length, name == null ? "Download" : (String) name, "UTF-8", mime == null ? "text/plain" : (String) mime);
	}

	private Xdo uif(RequestPayloadVo req, Session s, RequestItemVo item, Xdo in) throws Throwable
	{
		String name = item.getServiceName();
		switch (name)
		{
		case "uif.Login":
			return login(in);
		case "uif.LoginUsingTicket":
			return loginUsingTicket(in);
		case "uif.Logout":
		case "uif.LogoutTicket":
			m_Sessions.remove(s.m_Ticket);
			return null;
		case "uif.ChangePassword":
			String user = (String) in.getValue("Name");
			String old = getPassword(user);
			if (old == null || !old.equals(password(in.getValue("OldPwd"))))
				throw new PasswordChangeException("wrong user name or old password");
			String pwd = password(in.getValue("NewPwd"));
			if (pwd == null || pwd.length() == 0)
				throw new PasswordChangeException("the new password is empty");
			m_Passwords.put(user, pwd);
			m_Expired.remove(user);
			return null;
		case "uif.EnumBackends":
			List<BackendInfoVo> bes = new ArrayList<BackendInfoVo>();
			for (String b : isThisServer(in) ? list("backends") : new ArrayList<String>())
				bes.add(new BackendInfoVo(b, setting("backend." + b + ".class", ""), null));
			return Xdo.fromObject(bes.toArray(new BackendInfoVo[bes.size()]), FACTORY);
		case "uif.EnumSvcTypes":
			return Xdo.fromObject(svcTypes(backend(in)).toArray(new String[0]), FACTORY);
		case "uif.EnumSvcNames":
			String b = backend(in), type = (String) in.getValue("SvcType");
			List<String> names = new ArrayList<String>();
			for (String t : svcTypes(b))
			{
				if (type == null || type.length() == 0 || type.equals(t))
					names.addAll(list("backend." + b + ".svc." + t));
			}
			return filter(names, in);
		case "uif.EnumTableNames":
			return filter(list("backend." + backend(in) + ".tables"), in);
		case "uif.EnumValueObjects":
			return filter(list("backend." + backend(in) + ".vos"), in);
		case "uif.FindService":
			return Xdo.fromObject(svcDef(backend(in), (String) in.getValue("ServiceType"),
					(String) in.getValue("ServiceName")), FACTORY);
		case "uif.FindMetaData":
			String vo = (String) in.getValue("MetadataName"), be = backend(in);
			return list("backend." + be + ".vos").contains(vo)
					? Xdo.fromObject(MetadataRetriever.getMetadata(be, vo), FACTORY) : null;
		case "uif.GetLicenseSpecs":
			// a licence source that always refuses: every service denied, no application licensed
			List<LicenseSpec> specs = new ArrayList<LicenseSpec>();
			for (String id : isThisServer(in) ? list("backends") : new ArrayList<String>())
			{
				List<String> all = new ArrayList<String>();
				for (String t : svcTypes(id))
					all.addAll(list("backend." + id + ".svc." + t));
				specs.add(new LicenseSpec(id, all.toArray(new String[0]), new String[0]));
			}
			return Xdo.fromObject(specs.toArray(new LicenseSpec[specs.size()]), FACTORY);
		case "uif.Log":
			for (Xdo x : (Xdo[]) in.getValue("LogRecordInfo"))
			{
				LogRecordInfo info = (LogRecordInfo) x.getValue_("$Return");
				m_LogRecords.add(info);
				System.out.println("[uif.Log] " + info.getLogRecord().getLocalizedString());
			}
			return null;
		case "uif.CloseOperationHandle":
			OperationHandleVo h = item.getOperationHandle();
			if (h == null || m_OpenHandles.remove(h.getHandle()) == null)
				throw new UifRuntimeException("No open operation handle " + (h == null ? null : h.getHandle()));
			m_ClosedHandles.add(h.getHandle());
			return null;
		case "uif.DisableBackend":
			String id = backend(in);
			if (Boolean.TRUE.equals(in.getValue("Disable")))
				s.m_Disabled.add(id);
			else
				s.m_Disabled.remove(id);
			return null;
		default:
			throw new ServiceNotFoundException(RequestItemVo.BACKEND_UIF_SERVER, name);
		}
	}

	private Xdo login(Xdo in)
	{
		String user = (String) in.getValue("LoginName");
		String pwd = getPassword(user);
		if (pwd == null || !pwd.equals(password(in.getValue("Password"))))
			throw new AuthenticationFailedException();
		String newPwd = password(in.getValue("NewPassword"));
		if (newPwd != null)
		{
			m_Passwords.put(user, newPwd);
			m_Expired.remove(user);
		}
		else if (m_Expired.contains(user))
			throw new PasswordExpiredException();
		Session s = newSession(user, in);
		Xdo ret = FACTORY.createXdo("");
		ret.setValue_("$Return", s.m_Ticket);
		ret.setValue_("LoginMap", loginMap(user, in));
		return ret;
	}

	private Xdo loginUsingTicket(Xdo in)
	{
		String user = (String) in.getValue("LoginName");
		if (session((String) in.getValue("Ticket")) == null || getPassword(user) == null)
			throw new AuthenticationFailedException();
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("NewTicket", newSession(user, in).m_Ticket);
		ret.put("LoginName", user);
		ret.put("LoginMap", loginMap(user, in));
		return Xdo.fromObject(ret, FACTORY);
	}

	private Session newSession(String user, Xdo in)
	{
		Session s = new Session(randomToken(), user);
		Object disabled = otherData(in).get("$$Uif_DisabledBEs");
		if (disabled instanceof String[])
			s.m_Disabled.addAll(Arrays.asList((String[]) disabled));
		m_Sessions.put(s.m_Ticket, s);
		return s;
	}

	private static Map<String, Object> otherData(Xdo in)
	{
		Object other = in.getValue("OtherData");
		Map<String, Object> map = new HashMap<String, Object>();
		if (other instanceof Xdo)
			map.putAll((Map<String, Object>) ((Xdo) other).toObject(HashMap.class));
		return map;
	}

	private HashMap<String, Object> loginMap(String user, Xdo in)
	{
		HashMap<String, Object> map = new HashMap<String, Object>(otherData(in));
		map.remove("$$Uif_DisabledBEs");
		map.put("UserName", user);
		map.put("ServerId", setting("server.id", ""));
		map.put("Backends", String.join(",", list("backends")));
		return map;
	}

	/** A password as the client sends it: Base64("DSS" + password), or the chars as Xdo[]. */
	private static String password(Object val)
	{
		if (val == null)
			return null;
		if (val instanceof Xdo[])
		{
			StringBuilder buf = new StringBuilder();
			for (Xdo x : (Xdo[]) val)
				buf.append(x.getValue_("$Return"));
			return buf.toString();
		}
		try
		{
			String s = new String(Base64.getDecoder().decode((String) val), Charset.defaultCharset());
			if (s.startsWith("DSS"))
				return s.substring(3);
		}
		catch (RuntimeException e)
		{
			// not the encoded form
		}
		throw new AuthenticationFailedException();
	}

	private boolean isThisServer(Xdo in)
	{
		Object id = in == null ? null : in.getValue("ServerId");
		return id == null || id.equals(setting("server.id", ""));
	}

	private String backend(Xdo in)
	{
		String id = (String) in.getValue("BackendId");
		if (!list("backends").contains(id))
			throw new BackendNotAvailableException(id);
		return id;
	}

	private List<String> svcTypes(String backend)
	{
		String prefix = "backend." + backend + ".svc.";
		Set<String> types = new TreeSet<String>();
		for (String key : m_Settings.stringPropertyNames())
		{
			if (key.startsWith(prefix))
				types.add(key.substring(prefix.length()));
		}
		return new ArrayList<String>(types);
	}

	private static Xdo filter(List<String> names, Xdo in)
	{
		String p = (String) in.getValue("Pattern");
		Pattern pattern;
		try
		{
			pattern = Pattern.compile(p == null ? ".*" : p);
		}
		catch (PatternSyntaxException e)
		{
			throw new InvalidPatternMatchException(p);
		}
		List<String> ret = new ArrayList<String>();
		for (String n : names)
		{
			if (pattern.matcher(n).matches())
				ret.add(n);
		}
		return Xdo.fromObject(ret.toArray(new String[ret.size()]), FACTORY);
	}

	private SvcDefVo svcDef(String backend, String type, String name)
	{
		for (String t : svcTypes(backend))
		{
			if (!(type == null || type.length() == 0 || type.equals(t)) || !list("backend." + backend + ".svc." + t).contains(name))
				continue;
			for (String[] def : DEMO_SERVICES)
			{
				if (def[0].equals(name))
					return new SvcDefVo(t, name, def[1], params(def[2]), params(def[3]));
			}
			return new SvcDefVo(t, name, null, new SvcParamDefVo[0], new SvcParamDefVo[0]);
		}
		return null;
	}

	private static SvcParamDefVo[] params(String spec)
	{
		List<SvcParamDefVo> ret = new ArrayList<SvcParamDefVo>();
		for (String p : spec.split(","))
		{
			if (p.length() > 0)
				ret.add(new SvcParamDefVo(p.substring(0, p.indexOf(':')), null, p.substring(p.indexOf(':') + 1)));
		}
		return ret.toArray(new SvcParamDefVo[ret.size()]);
	}
}
