/*
 * Wraps a plain OutputStream as a blocking ServletOutputStream, so that anything written to a
 * servlet response lands in that stream. Single-byte writes and flush go straight through to the
 * target.
 */
package gov.lormemex.bridges.shared.operations.logging.helper;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Passes every write and flush through to the given stream.
 */
public class BridgesDelegatingServletOutputStream extends ServletOutputStream {
	private final OutputStream targetStream;

	public BridgesDelegatingServletOutputStream(OutputStream targetStream) {
		this.targetStream = targetStream;
	}

	@Override
	public void write(int b) throws IOException {
		targetStream.write(b);
	}

	@Override
	public void flush() throws IOException {
		targetStream.flush();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		throw new UnsupportedOperationException();
	}
}
