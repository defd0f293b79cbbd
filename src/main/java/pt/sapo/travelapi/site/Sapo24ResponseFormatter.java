/*
 * Writes the HTML body of error responses. The constructor renders the 404.html and 500.html
 * templates once, relative to the root directory AppRouter stored, and keeps the bytes in a static
 * map shared by all instances. formatResponse then appends either the matching page or, when full
 * error info is enabled, the error's message. Rendering uses a stub HttpJptProcessor whose only
 * working calls are include and getRequestPath, so a template sees a request path such as "/404";
 * its other methods return null, 0 or do nothing.
 */
package pt.sapo.travelapi.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;
import org.caudexorigo.http.netty4.reporting.MessageBody;
import org.caudexorigo.http.netty4.reporting.ResponseFormatter;
import org.caudexorigo.io.UnsynchronizedStringWriter;
import org.caudexorigo.jpt.JptInstance;
import org.caudexorigo.jpt.JptInstanceBuilder;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;
import org.caudexorigo.jpt.web.HttpJptProcessor;
import org.caudexorigo.jpt.web.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sapo24ResponseFormatter implements ResponseFormatter
{
	private static Logger log = LoggerFactory.getLogger(Sapo24ResponseFormatter.class);
	
	private final boolean showFullErrorInfo;
	
	/**
	 * Keyed by status, 404 and 500 only; each new formatter overwrites both entries.
	 */
	static Map<Integer, byte[]> mapHtml = new HashMap<Integer, byte[]>();
	
	
	/**
	 * Variant without an error; it delegates with a null error, which later shows as "N/A" when
	 * full info is on.
	 */
	@Override
	public void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		try {
			formatResponse(ctx, request, response, null);
		} catch (Throwable e) {			
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response, Throwable error)
	{
		try
		{
			int code = response.getStatus().code();
			// Statuses that MessageBody does not allow a body for get none; the finally block
			// still runs.
			if (!MessageBody.allow(code))
			{
				return;
			}
	
			try			
			{
				if(!showFullErrorInfo)
				{
					// Any status other than 404 gets the 500 page, so a 403 or 503 also shows the
					// generic error page.
					if(code == 404)
					{
						response.headers().set("Content-Type", "text/html");
						response.content().writeBytes(mapHtml.get(404));
											
					}
					else
					{
						response.headers().set("Content-Type", "text/html");
						response.content().writeBytes(mapHtml.get(500));
					}
				}
				else
				{
					// getStackTrace is called with fullInfo false, so only the error's message, or
					// "N/A", is written, never the stack trace.
					response.headers().set("Content-Type", "text/html");
					response.content().writeBytes(getStackTrace(error, false).getBytes());
				}
			}
			catch (Throwable t)
			{
				logError(t);
	
				return;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the early return, so a critical error can end the
			// process after the body is written.
			Shutdown.exitIfCritical(error);
		}
	}
	

	/**
	 * Renders a template to a string, or returns null if any step throws; the failure is logged by
	 * message only.
	 */
	private static String getHtmlFromTemplate(String code, String template)
	{
		String response = null;
		
		try
		{
			JptInstance jpt = JptInstanceBuilder.getJptInstance(AppRouter.getRoot_dir().resolve(template));

			// The controller class comes from the template's declared context object type and is
			// created through its no-argument constructor.
			HttpJptController page_controller = (HttpJptController) Class.forName(jpt.getCtxObjectType()).newInstance();
			
			HttpJptProcessor httpProcessor = new HttpJptProcessor() {

				private URI uri = null;

				@Override
				public void setStatus(int status) {
					// NOP
					
				}

				@Override
				public void setSessionValue(String name, Object value) {
					// NOP
					
				}

				@Override
				public void setHeader(String name, String value) {
					// NOP
					
				}

				@Override
				public void include(String path) {
					try {
						uri = new URI(path);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public Writer getWriter() throws IOException {
					// NOP
					return null;
				}

				@Override
				public int getStatus() {
					// NOP
					return 0;
				}

				@Override
				public Object getSessionValue(String name) {
					// NOP
					return null;
				}

				@Override
				public String getRequestPath() {	
					return uri.getPath();
				}

				@Override
				public List<String> getParameters(String name) {
					// NOP
					return null;
				}

				@Override
				public Map<String, List<String>> getParameters() {
					// NOP
					return null;
				}

				@Override
				public String getParameter(String name) {
					// NOP
					return null;
				}

				@Override
				public OutputStream getOutputStream() throws IOException {
					// NOP
					return null;
				}

				@Override
				public Method getMethod() {
					// NOP
					return null;
				}

				@Override
				public InputStream getInputStream() throws IOException {
					// NOP
					return null;
				}

				@Override
				public String getHeader(String name) {
					// NOP
					return null;
				}

				@Override
				public InetSocketAddress getClientRemoteAddress() {
					// NOP
					return null;
				}

				@Override
				public InetSocketAddress getClientLocalAddress() {
					// NOP
					return null;
				}

				@Override
				public void clearResponse() {
					// NOP
					
				}
				
			};
			
			// Sets the stub's URI so getRequestPath() returns "/404" or "/500" while the template
			// renders.
			httpProcessor.include(String.format("/%s", code));
			
			HttpJptContext httpContext = new HttpJptContext(httpProcessor, AppRouter.getRoot_dir().resolve(template));

			page_controller.setHttpContext(httpContext);	 

			page_controller.init();
	
			Writer writer = new StringWriter();

			// Templates reach the controller as "$this" and the JPT context as "$jpt".
			Map<String, Object> renderContext = new HashMap<String, Object>();

			renderContext.put("$this", page_controller);
			renderContext.put("$jpt", httpContext);

			jpt.render(renderContext, writer);
			response = writer.toString();
		}
		catch (Throwable t)
		{
			log.error(StringUtils.defaultString(t.getMessage(), "N/A"));
		}
		return response;
	}

	private void logError(Throwable t)
	{
		if (showFullErrorInfo)
		{
			log.error(getMsg(t), t);
		}
		else
		{
			log.error(getMsg(t));
		}
	}

	private String getMsg(Throwable error)
	{
		return StringUtils.defaultString(error.getMessage(), "N/A");
	}

	public Sapo24ResponseFormatter(boolean showFullErrorInfo)
	{
		this.showFullErrorInfo = showFullErrorInfo;
		mapHtml.put(404, getHtmlFromTemplate("404", "404.html").getBytes());
		mapHtml.put(500, getHtmlFromTemplate("500", "500.html").getBytes());
	}

	/**
	 * Returns the full printed stack trace only when fullInfo is true, otherwise the message or
	 * "N/A"; a null error always yields "N/A".
	 */
	public String getStackTrace(Throwable error, boolean fullInfo)
	{

		if (error != null)
		{
			if (fullInfo)
			{
				UnsynchronizedStringWriter sw = new UnsynchronizedStringWriter();
				PrintWriter pw = new PrintWriter(sw);
				error.printStackTrace(pw);
				pw.flush();
				return sw.toString();
			}
			else
			{
				return getMsg(error);
			}
		}
		else
		{
			return "N/A";
		}
	}
}
