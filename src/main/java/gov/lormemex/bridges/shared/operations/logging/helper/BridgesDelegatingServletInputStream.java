/*
 * Wraps a plain InputStream as a blocking ServletInputStream so that request bytes can be read
 * again from another source. Each read goes straight to the source and also records whether the
 * end has been reached.
 */
package gov.lormemex.bridges.shared.operations.logging.helper;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * Passes every read through to the given stream.
 */
public class BridgesDelegatingServletInputStream extends ServletInputStream {
  private final InputStream sourceStream;
  /**
   * Set only by read(), so isFinished stays false until a read actually returns -1, even when the
   * source is empty.
   */
  private boolean finished;

  public BridgesDelegatingServletInputStream(InputStream sourceStream) {
    this.sourceStream = sourceStream;
  }

  @Override
  public int read() throws IOException {
    int data = sourceStream.read();
    finished = data == -1;
    return data;
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public boolean isReady() {
    // Only blocking reads are supported: isReady always says true, and registering a non-blocking
    // listener throws.
    return true;
  }

  @Override
  public void setReadListener(ReadListener readListener) {
    throw new UnsupportedOperationException();
  }
}
