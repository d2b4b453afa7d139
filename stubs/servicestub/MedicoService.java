// Stand-in for the doctors' app web service (the real .asmx SOAP service can't be had): a loopback HTTP server
// that reads the app's SOAP 1.1 envelopes, checks the auth header and answers each operation from the store.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MedicoService {
	static final String KEY = "MedicoDoctorsApp", PASSWORD = "Medico2014";
	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public final Store store = new Store();
	private final Ops ops = new Ops(store);
	private final HttpServer server;

	private MedicoService(int port) throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("medico.seed", "stubs/seed.txt"))) {
			store.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/service.asmx", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: a free port) with the seed file. */
	public static MedicoService start(int port) {
		try {
			return new MedicoService(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/service.asmx"; }

	public void stop() { server.stop(0); }

	public static void main(String[] args) {
		MedicoService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Service stand-in at " + s.url());
	}

	static class Fault extends RuntimeException {
		Fault(String message) { super(message); }
	}

	/** The body element of a request: its children's texts by name ("" when missing). */
	static class Req {
		final Element e;

		Req(Element e) { this.e = e; }

		boolean has(String tag) { return child(e, tag) != null; }

		String s(String tag) { Element c = child(e, tag); return c == null ? "" : c.getTextContent(); }

		int i(String tag) {
			try { return Integer.parseInt(s(tag).trim()); } catch (NumberFormatException x) { throw new Fault("Invalid " + tag); }
		}

		boolean b(String tag) { return Boolean.parseBoolean(s(tag).trim()); }
	}

	static Element child(Node n, String name) {
		for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && name.equals(c.getLocalName())) return (Element) c;
		return null;
	}

	private void handle(HttpExchange x) throws IOException {
		String ns = "", op = "", reply;
		int code = 200;
		try {
			Element body;
			try (InputStream in = x.getRequestBody()) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
				body = child(env, "Body");
				Node n = body == null ? null : body.getFirstChild();
				while (n != null && !(n instanceof Element)) n = n.getNextSibling();
				body = (Element) n;
				if (body == null) throw new Exception();
				op = body.getLocalName();
				ns = body.getNamespaceURI() == null ? "" : body.getNamespaceURI();
				Element auth = child(child(env, "Header"), "ServiceAuthHeader");
				String action = String.valueOf(x.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
				if (!action.endsWith("/" + op)) throw new Fault("SOAPAction does not match the operation " + op);
				if (auth == null || !KEY.equals(text(auth, "key")) || !PASSWORD.equals(text(auth, "password")))
					throw new Fault("Invalid service key or password");
			} catch (Fault e) {
				throw e;
			} catch (Exception e) {
				throw new Fault("Unreadable SOAP envelope");
			}
			String inner;
			synchronized (store) {
				inner = ops.call(op, new Req(body));
			}
			reply = "<" + op + "Response xmlns=\"" + Ops.esc(ns) + "\">"
					+ (inner == null ? "" : "<" + op + "Result>" + inner + "</" + op + "Result>") + "</" + op + "Response>";
		} catch (RuntimeException e) {
			code = 500;
			reply = "<soap:Fault><faultcode>soap:" + (e instanceof Fault ? "Client" : "Server") + "</faultcode><faultstring>"
					+ Ops.esc(e instanceof Fault ? e.getMessage() : "Server error: " + e) + "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(code, out.length);
		try (OutputStream o = x.getResponseBody()) { o.write(out); }
	}

	private static String text(Element e, String tag) { Element c = child(e, tag); return c == null ? null : c.getTextContent(); }
}
