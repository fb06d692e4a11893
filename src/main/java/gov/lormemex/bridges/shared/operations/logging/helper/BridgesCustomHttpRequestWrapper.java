/*
 * Reads the whole request body into memory once, then gives each getInputStream or getReader call
 * a fresh stream over that copy. This lets the body be read more than once, for example for
 * logging and then by the handler.
 */
package gov.lormemex.bridges.shared.operations.logging.helper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

public class BridgesCustomHttpRequestWrapper extends HttpServletRequestWrapper {
  private byte[] byteArray;

  public BridgesCustomHttpRequestWrapper(HttpServletRequest request) throws IOException {
    super(request);
    // Uses up the wrapped stream, so the wrapper must be built before anything else reads the
    // body.
    byteArray = IOUtils.toByteArray(request.getInputStream());
  }

  @Override
  public ServletInputStream getInputStream() throws IOException {
    return new BridgesDelegatingServletInputStream(new ByteArrayInputStream(byteArray));
  }

  @Override
  public BufferedReader getReader() throws IOException {
    // Reads the same copy, in the request's charset or else the servlet default ISO-8859-1.
    return new BufferedReader(new InputStreamReader(getInputStream(),
        Objects.toString(getCharacterEncoding(), "ISO-8859-1")));
  }

  public byte[] getByteArray() {
    return byteArray;
  }
}
