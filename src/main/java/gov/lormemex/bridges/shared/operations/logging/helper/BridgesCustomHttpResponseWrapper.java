package gov.lormemex.bridges.shared.operations.logging.helper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.output.TeeOutputStream;

public class BridgesCustomHttpResponseWrapper extends HttpServletResponseWrapper {
	/**
	 * Collects a copy of every byte written through either getOutputStream or getWriter.
	 */
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private PrintStream printStream = new PrintStream(baos);
	private PrintWriter writer;

	public ByteArrayOutputStream getBaos() {
		// Text still in the writer's buffer goes out to the client and into baos first
		if (writer != null) {
			writer.flush();
		}
		return baos;
	}
	
	public BridgesCustomHttpResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Each call tees into the real response and printStream, so the client and baos get the
		// same bytes.
		return new BridgesDelegatingServletOutputStream(
				new TeeOutputStream(super.getOutputStream(), printStream));
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// One writer for the response, in its charset; writes go to the real response and are copied into baos
		if (writer == null) {
			writer = new PrintWriter(new OutputStreamWriter(
					new TeeOutputStream(super.getOutputStream(), printStream), getCharacterEncoding()));
		}
		return writer;
	}
}
