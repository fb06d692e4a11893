package gov.lormemex.bridges.shared.operations.logging.helper;

import java.io.IOException;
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

	public ByteArrayOutputStream getBaos() {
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
				new TeeOutputStream((super.getOutputStream()), printStream));
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		// Writes go to the real response and are copied into baos
		return new PrintWriter(new TeeOutputStream((super.getOutputStream()), printStream));
	}
}
